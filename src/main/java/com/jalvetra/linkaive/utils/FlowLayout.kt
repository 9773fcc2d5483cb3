/*
 * Lays children out left to right and wraps to a new row when the next child would pass the right
 * edge. onMeasure measures each visible child, counts rows and stores the tallest child height
 * plus its vertical spacing in rowHeight. onLayout reads that value to step down each row, so it
 * depends on a measure pass having run first, and every row gets the same height. Children are
 * cast to FlowLayout.LayoutParams, whose spacings follow each child.
 */
package com.jalvetra.linkaive.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class FlowLayout(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    /**
     * Zero until the first onMeasure; onLayout steps rows by it.
     */
    var rowHeight = 0

    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return super.checkLayoutParams(p) && p is LayoutParams
    }

    /**
     * Gives children one pixel of spacing in both directions.
     */
    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return LayoutParams(1, 1)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = getChildCount()
        // Right edge of the content area in this view's own coordinates, compared with xpos, which
        // starts at the left padding.
        val width = r - l - paddingRight
        var xpos = paddingLeft
        var ypos = paddingTop
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                val childw = child.measuredWidth
                val childh = child.measuredHeight

                val lp = child.layoutParams as LayoutParams
                if (xpos + childw > width) {
                    xpos = paddingLeft
                    ypos += rowHeight
                }
                child.layout(xpos, ypos, xpos + childw, ypos + childh)
                // The spacing is added after each child, but it is not counted when the fit test
                // runs for the next child.
                xpos += childw + lp.horizontalSpacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An unspecified width gives no limit to wrap against, so it is rejected.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            throw AssertionError()
        }

        val maxw = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var maxh = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        val count = childCount
        var xpos = 0
        var rows = 1

        val childHeightMeasureSpec: Int
        // Under AT_MOST children are capped at the available height; otherwise their height is
        // left unconstrained.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxh, MeasureSpec.AT_MOST)
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        }

        var maxRowHeight = 0
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                val lp = child.layoutParams as LayoutParams
                child.measure(
                    MeasureSpec.makeMeasureSpec(
                        maxw,
                        MeasureSpec.AT_MOST
                    ), childHeightMeasureSpec
                )

                val childw = child.measuredWidth
                // This is the maximum over all children, not per row: onLayout advances every row
                // by it.
                maxRowHeight = Math.max(maxRowHeight, child.measuredHeight + lp.verticalSpacing)
                // For example, maxw 300, children 120 wide and spacing 10: x goes 0, 130, 260, and
                // the third child wraps because 260+120 > 300.
                if (xpos + childw > maxw) {
                    xpos = 0
                    rows++
                }
                xpos += childw + lp.horizontalSpacing
            }
        }
        rowHeight = maxRowHeight
        // With UNSPECIFIED, 3 rows of 40 give a height of 120; AT_MOST caps that at the available
        // height, and EXACTLY keeps the given size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxh = rows * maxRowHeight
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (rows * maxRowHeight < maxh) {
                maxh = rows * maxRowHeight
            }
        }
        // Width is always the full available width, whatever the children need; padding is added
        // back to both sides.
        setMeasuredDimension(maxw + paddingLeft + paddingRight, maxh + paddingTop + paddingBottom)
    }

    /**
     * The 0 by 0 base size is never read here, since onMeasure always measures children at most
     * the content width.
     */
    class LayoutParams(val horizontalSpacing: Int, val verticalSpacing: Int) :
        ViewGroup.LayoutParams(0, 0)

}
