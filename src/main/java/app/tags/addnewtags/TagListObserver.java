package app.tags.addnewtags;

import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.data.TagsTableItem;
import app.sync.AppUtils;

import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity;
import com.jalvetra.saveme.R;

import java.util.List;

/**
 * Switches between the tag list and an empty view as the tags change.
 */
public final class TagListObserver implements Observer<List<TagsTableItem>> {

    public final AddNewTagsActivity activity;

    public TagListObserver(AddNewTagsActivity activity) { this.activity = activity; }

    @Override public void onChanged(List<TagsTableItem> tagsTableItems) {
        // A null list and an empty list are handled the same way.
        boolean it = tagsTableItems == null || tagsTableItems.isEmpty();

        if (it) {
            AddNewTagsActivity addNewTagsActivity = activity;
            String string = addNewTagsActivity.getString(R.string.empty_view_add_tags_empty_title);
            String string1 = activity.getString(R.string.empty_view_add_tags_empty_message);
            int i = 0;
            int i2 = 8;

            /*
             * Empty view shown in place of the tags list when there are no tags
             */
            FrameLayout layout = (FrameLayout) activity.findViewCached(R.id.rootLayoutAddNewTagFL);
            // Kept on the activity so that both this class and TagInputWatcher can later remove
            // the same view. tagPairs is left unchanged in this branch, so it still holds the
            // previous list. An empty view from an earlier empty list is removed first.
            layout.removeView(addNewTagsActivity.emptyView);
            addNewTagsActivity.emptyView = AppUtils.createEmptyViewDefault(string, string1, layout, i, i2);
            RecyclerView recyclerViewAddNewTagsList = (RecyclerView) activity.findViewCached(R.id.recyclerViewAddNewTagsList);
            AppUtils.setGone(recyclerViewAddNewTagsList);
            FrameLayout rootLayoutAddNewTagFL = (FrameLayout) activity.findViewCached(R.id.rootLayoutAddNewTagFL);
            rootLayoutAddNewTagFL.addView(activity.emptyView);
            return;
        }

        // tagPairs is what TagInputWatcher filters and restores from.
        activity.tagPairs = tagsTableItems;
        FrameLayout rootLayoutAddNewTagFL = (FrameLayout) activity.findViewCached(R.id.rootLayoutAddNewTagFL);
        // Removing a view that is not a child does nothing, so this also works when no empty view
        // was ever added.
        rootLayoutAddNewTagFL.removeView(activity.emptyView);
        RecyclerView recyclerViewAddNewTagsList = (RecyclerView) activity.findViewCached(R.id.recyclerViewAddNewTagsList);
        AppUtils.setVisible(recyclerViewAddNewTagsList);
        AddNewTagsActivity addNewTagsActivity = activity;
        AddNewTagsActivity.getNewTagRvAdapter(addNewTagsActivity)
                .setTags(addNewTagsActivity.tagPairs);
    }
}
