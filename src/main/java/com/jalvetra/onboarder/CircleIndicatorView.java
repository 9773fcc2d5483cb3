/*
 * The host calls setPageIndicators with the page count, which re-measures and redraws. It calls
 * setCurrentPage as pages change, which only redraws, because the size depends on the count alone.
 * Dots are dotSize across with a gap of one dotSize, so n dots span 2n-1 diameters. A current page
 * outside 0 to count-1 leaves every dot half transparent.
 */
package com.jalvetra.onboarder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per onboarding page; the dot of the current page is drawn opaque, the others
 * half transparent.
 */
public class CircleIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // dot diameter in px; dots are one diameter apart
    private final float dotSize;
    private int pageCount;
    private int currentPage;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to px: at density 2 a dot is 16 px across.
        dotSize = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setPageIndicators(int count) {
        pageCount = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 3 pages of 16 px dots the content is ceil(5 × 16) = 80 px wide, plus padding. Zero
        // pages clamp to 0, so only the padding remains. resolveSize then lets the parent's spec
        // cap or override the result.
        int width = (int) Math.ceil(Math.max(0, 2 * pageCount - 1) * dotSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first centre lies half the spare width plus one radius in. In a 100 px view holding
        // 80 px of dots, the centres fall at 10 + 8 = 18, then at 50 and 82, each 2 × dotSize
        // apart.
        float radius = dotSize / 2;
        // the row is centred in the view
        float x = (getWidth() - Math.max(0, 2 * pageCount - 1) * dotSize) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * 2 * dotSize, y, radius, paint);
        }
    }
}
