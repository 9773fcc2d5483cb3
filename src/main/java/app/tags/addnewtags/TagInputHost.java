/*
 * Holds one AddNewTagsActivity in a final field, set by the constructor and never replaced.
 */
package app.tags.addnewtags;

import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity;

/**
 * The add-tags screen whose input TagInputWatcher follows.
 */
public final class TagInputHost {
    public final AddNewTagsActivity activity;

    public TagInputHost(AddNewTagsActivity activity) {
        this.activity = activity;
    }
}
