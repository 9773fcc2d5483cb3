/*
 * Gives every RecyclerView item the same fixed margins, read from dimension resources.
 */
package app.session;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvetra.saveme.R;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    // top and bottom offset of each item
    public final int halfSpacing;

    // left and right offset of each item
    public final int spacing;

    public SpacingItemDecoration(Context context) {
        super();
        // getDimension returns pixels as a float and the cast truncates, so 7.5 becomes 7.
        halfSpacing = (int) context.getResources().getDimension(R.dimen.list_item_spacing_half);
        spacing = (int) context.getResources().getDimension(R.dimen.list_item_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adjacent items sit 2 × halfSpacing apart vertically, because each item adds halfSpacing
        // on its own side.
        outRect.set(spacing, halfSpacing, spacing, halfSpacing);
    }

}
