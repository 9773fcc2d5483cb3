/*
 * Switches the tag bottom sheet between an empty-state message and its tag list each time the
 * observed list changes. A non-empty list is stored on the fragment, its size is saved as text,
 * and the list is handed to the fragment's TagsAdapter. The list view and the untagged-links
 * button are shown or hidden to match.
 */
package app.dialogs;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.links.adapter.TagsAdapter;
import app.sync.AppUtils;
import com.jalvetra.saveme.R;

import androidx.lifecycle.Observer;

import java.util.List;

public final class TagListObserver<T> implements Observer {
    public final TagsBottomSheetFragment fragment;

    @Override
    public void onChanged(Object value) {
        List list = (List) value;
        // A null value is handled the same as an empty list.
        if (list == null || list.isEmpty()) {
            String title = this.fragment.getString(R.string.empty_view_tag_list_empty_title);
            String message = this.fragment.getString(R.string.empty_view_tag_list_empty_message);
            FrameLayout rootLayout = (FrameLayout) this.fragment.findViewCached(R.id.rootLayoutTagsMenuFL);
            // Here tags and the adapter are left as they were, so they keep the last non-empty
            // list. Only the views change, and an empty view from an earlier empty list goes first.
            rootLayout.removeView(this.fragment.emptyView);
            // The field keeps the newly created view, so whichever update comes next can remove it
            // from rootLayout.
            this.fragment.emptyView = AppUtils.createEmptyView(title, message, rootLayout, 3);
            RecyclerView recyclerView = (RecyclerView) this.fragment.findViewCached(R.id.recyclerViewTagsMenuList);
            AppUtils.setGone(recyclerView);
            TextView untaggedButton = (TextView) this.fragment.findViewCached(R.id.btnUntaggedLinks);
            AppUtils.setGone(untaggedButton);
            ((FrameLayout) this.fragment.findViewCached(R.id.rootLayoutTagsMenuFL)).addView(this.fragment.emptyView);
        } else {
            TagsBottomSheetFragment tagsFragment = this.fragment;
            tagsFragment.tags = list;
            FrameLayout rootLayout = (FrameLayout) tagsFragment.findViewCached(R.id.rootLayoutTagsMenuFL);
            // Removing the empty view first means a list arriving after an empty one replaces the
            // message with the list.
            rootLayout.removeView(this.fragment.emptyView);
            RecyclerView recyclerView = (RecyclerView) this.fragment.findViewCached(R.id.recyclerViewTagsMenuList);
            AppUtils.setVisible(recyclerView);
            TextView untaggedButton = (TextView) this.fragment.findViewCached(R.id.btnUntaggedLinks);
            AppUtils.setVisible(untaggedButton);

            // For example, five tags store "5".
            this.fragment.totalTags = String.valueOf(this.fragment.tags.size());

            TagsAdapter adapter = this.fragment.mNewTagRvAdapter;
            adapter.setTags(this.fragment.tags);
        }
    }

    public TagListObserver(TagsBottomSheetFragment fragment) {
        this.fragment = fragment;
    }
}
