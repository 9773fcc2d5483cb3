/*
 * Seeds the add-tags screen with the tags a link already has. The first LinkAndTheirTags entry is
 * stored on the activity, and each of its tags gets a chip. Each tag's id is also appended to the
 * activity's tagIds list, which SaveTagsClickListener later passes on as the old tag ids.
 */
package app.tags.addnewtags;

import androidx.lifecycle.Observer;

import app.data.LinkAndTheirTags;
import app.data.TagsTableItem;
import app.sync.AppUtils;

import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity;

import java.util.List;

public final class InitialTagsObserver implements Observer<List<? extends LinkAndTheirTags>> {

    public final AddNewTagsActivity activity;

    public InitialTagsObserver(AddNewTagsActivity activity) { this.activity = activity; }

    @Override public void onChanged(List<? extends LinkAndTheirTags> linkAndTheirTags) {
        if (AppUtils.isCollectionNotEmpty(linkAndTheirTags)) {
            // Only the first entry is used, and any further entries are ignored.
            activity.tagsHolder = linkAndTheirTags.get(0);
            LinkAndTheirTags holder = activity.tagsHolder;

            if (holder != null) {
                Iterable<TagsTableItem> tags = holder.getTags();

                if (tags != null) {
                    for (TagsTableItem tag : tags) {
                        String tag1 = tag.getTag();
                        AddNewTagsActivity.addTagChip(activity, tag1);
                        activity.tagIds.getValue().add(tag.getTag_id());
                    }
                }
            }
        }
    }
}
