/*
 * Runs a delete that can be undone from a snackbar. When the snackbar appears, the link is taken
 * out of the fragment's list. When it closes for any reason other than its action button, the link
 * is flagged as fetched and deleted and saved through the view model on the IO dispatcher.
 * Whichever way the snackbar closes, the item touch helper is attached to the list again and the
 * fragment's isDeleting flag is cleared.
 */
package app.links.list;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import app.data.LinkAndTheirTags;
import app.data.LinkFlags;
import app.data.LinksTableItem;
import com.jalvetra.saveme.R;

import kotlinx.coroutines.Dispatchers;

import common.coroutines.CoroutineHelpers;

public final class UndoDeleteCallback extends Snackbar.Callback {

    public final MyListFragment fragment;
    public final LinkAndTheirTags linkItem;
    public final Snackbar snackbar;

    public UndoDeleteCallback(final MyListFragment fragment, final LinkAndTheirTags linkItem, final Snackbar snackbar) {
        this.fragment = fragment;
        this.linkItem = linkItem;
        this.snackbar = snackbar;
    }

    @Override
    public void onShown(Snackbar snackbar) {
        // List.remove(Object) drops the first element equal to linkItem, so the equality of
        // LinkAndTheirTags decides which row disappears.
        this.fragment.links.remove(linkItem);
        MyListFragment.getLinksAdapter(this.fragment).notifyDataSetChanged();
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {

        // unless the user clicked undo, mark the link as fetched and deleted and store it
        if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {

            LinkFlags linkFlags = new LinkFlags();
            linkFlags.setFetched(true);
            linkFlags.setDeleted(true);
            // The combined flags are written onto the link before the launch, so the update
            // coroutine saves the link carrying them.
            final int flags = linkFlags.getFlags();
            linkItem.getLink().setFlags(flags);

            LinksViewModel viewModel = MyListFragment.getViewModel(this.fragment);
            LinksTableItem link = linkItem.getLink();
            CoroutineHelpers.launch(viewModel, Dispatchers.getIO(), null, new UpdateLinkCoroutine(viewModel, link, null), 2, null);
            // Detached only after a commit, so this callback receives no further events from this
            // snackbar.
            this.snackbar.removeCallback(this);
        }

        // Runs for every dismissal event, undo included.
        this.fragment.getItemTouchHelper().attachToRecyclerView(
                ((RecyclerView) this.fragment.findCachedView(R.id.recyclerViewMyList)));
        this.fragment.isDeleting = false;
    }
}
