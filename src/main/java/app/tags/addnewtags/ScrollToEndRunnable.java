package app.tags.addnewtags;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.jalvetra.saveme.R;

/*
 * Scrolls the horizontal view that holds the selected tags to its end
 */
public final class ScrollToEndRunnable implements Runnable {

    public final ChipClickHandler owner;

    public ScrollToEndRunnable(ChipClickHandler owner) {
        this.owner = owner;
    }

    /**
     * FOCUS_RIGHT scrolls to the right edge so the last chip shows. The edge is measured from the
     * current layout.
     */
    @Override public final void run() {
        ((HorizontalScrollView)owner.activity.findViewCached(R.id.tagsChipGroupContainerSV))
                .fullScroll(View.FOCUS_RIGHT);
    }
}
