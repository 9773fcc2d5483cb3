/*
 * Puts a removed link back at its former index in the fragment's list, refreshes the whole adapter
 * and scrolls the list to that index, so the item reappears where it was.
 */
package app.links.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.data.LinkAndTheirTags;
import com.jalvetra.saveme.R;

public final class LinkRestoreClickListener implements View.OnClickListener {

    public final MyListFragment fragment;
    public final int position;
    public final LinkAndTheirTags linkItem;

    public LinkRestoreClickListener(final MyListFragment fragment, final int position,
                                    final LinkAndTheirTags linkItem) {
        this.fragment = fragment;
        this.position = position;
        this.linkItem = linkItem;
    }

    @Override
    public final void onClick(final View v) {
        // The position must lie between 0 and the list's current size, or List.add throws
        // IndexOutOfBoundsException.
        this.fragment.links.add(position, linkItem);

        MyListFragment.getLinksAdapter(this.fragment).notifyDataSetChanged();
        ((RecyclerView) this.fragment.findCachedView(R.id.recyclerViewMyList)).scrollToPosition(position);
    }

}
