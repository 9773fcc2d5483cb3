/*
 * Reacts to each new link list by hiding the progress overlay, then either loading the list into
 * the fragment and its adapter or choosing one of three empty states. The holder gives access to
 * the fragment, whose fields (links, totalLinksCount, isSearchMode, searchEditText) are read and
 * written here. A non-empty list goes through a DiffUtil pass so the adapter gets item-level
 * updates rather than a full refresh.
 */
package app.links.list;

import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;

import app.data.LinkAndTheirTags;
import app.links.adapter.LinksAdapter;
import app.links.adapter.LinksDiffCallback;
import app.sync.AppUtils;

import java.util.List;

public final class LinkListObserver<T> implements Observer<T> {

    public final ListFragmentHolder holder;

    public LinkListObserver(final ListFragmentHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(T t) {
        FrameLayout progressBarContainer = this.holder.fragment.progressBarContainer;
        if (progressBarContainer != null) {
            AppUtils.setInvisible(progressBarContainer);
        }
        // The cast is unchecked, so an emitted value that is not a List throws ClassCastException
        // here.
        final List links = (List) t;
        if (AppUtils.isCollectionNotEmpty(links)) {
            MyListFragment.updateEmptyState(this.holder.fragment, false, false, false,
                    false, 15);
            this.holder.fragment.links = links;
            // The count is kept as a string of the list size, for example "3" for three links.
            this.holder.fragment.totalLinksCount = String.valueOf(this.holder.fragment.links.size());
            LinksAdapter linksAdapter = MyListFragment.getLinksAdapter(this.holder.fragment);
            List<LinkAndTheirTags> linkTableItems = this.holder.fragment.links;
            // The diff is calculated while the adapter still holds the old list; the new list is
            // assigned only afterwards and then the updates are dispatched, so the notifications
            // match the data the adapter now holds.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new LinksDiffCallback(linksAdapter, linkTableItems));
            linksAdapter.links = linkTableItems;
            diffResult.dispatchUpdatesTo(linksAdapter);
        } else {
            // empty list: pick the empty state that fits the search mode and query
            if (this.holder.fragment.isSearchMode) {
                EditText searchEditText = this.holder.fragment.searchEditText;
                String text = String.valueOf(searchEditText != null ? searchEditText.getText() : null);
                // Only a non-blank query picks the state with the third flag set; whitespace-only
                // text counts as blank and picks the second-flag state.
                if (AppUtils.isNotEmpty(text.trim())) {
                    MyListFragment.updateEmptyState(this.holder.fragment, false, false, true,
                            false, 11);
                } else {
                    MyListFragment.updateEmptyState(this.holder.fragment, false, true, false,
                            false, 13);
                }
            } else {
                MyListFragment.updateEmptyState(this.holder.fragment, true, false, false,
                        false, 14);
            }
        }
    }

}
