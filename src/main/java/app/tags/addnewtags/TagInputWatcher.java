/*
 * Filters the add-tags list as the user types. Empty input clears and hides the add-new-tag label
 * and restores the full tagPairs list in the adapter. Otherwise the trimmed text is stored as the
 * label's view tag, and the label shows the tap-to-add prompt with the raw text. The empty view is
 * then removed, and the adapter receives only the tags whose name contains the typed text,
 * ignoring case.
 */
package app.tags.addnewtags;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.data.TagsTableItem;
import app.sync.AppUtils;

import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity;
import com.jalvetra.saveme.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class TagInputWatcher implements TextWatcher {

    public final TagInputHost owner;

    public TagInputWatcher(TagInputHost owner) {
        this.owner = owner;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void afterTextChanged(Editable s) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only null or zero-length text takes this path; blank text such as " " goes on below and
        // filters by the space.
        if (s == null || s.length() == 0) {
            TextView addNewTagTV = (TextView) owner.activity
                    .findViewCached(R.id.addNewTagTV);
            addNewTagTV.setText(null);

            addNewTagTV = (TextView) owner.activity
                    .findViewCached(R.id.addNewTagTV);
            addNewTagTV.setTag(null);

            addNewTagTV = (TextView) owner.activity
                    .findViewCached(R.id.addNewTagTV);
            AppUtils.setGone(addNewTagTV);
            AddNewTagsActivity activity = owner.activity;
            AddNewTagsActivity.getNewTagRvAdapter(activity)
                    .setTags(owner.activity.tagPairs);
            return;
        }

        TextView addNewTagTV = (TextView) owner.activity
                .findViewCached(R.id.addNewTagTV);

        // Strip characters up to and including the space from both ends of the typed text
        String text = s.toString();
        // Same as Kotlin's trim(): begin first moves past leading characters, then end moves back
        // past trailing ones. For example "  work " (length 7) gives begin 2 and end 5, so the
        // substring is "work". All-blank input ends with begin equal to end + 1, which gives an
        // empty tag.
        int end = text.length() - 1;
        int begin = 0;
        boolean beginFound = false;
        while (begin <= end) {
            // Comparing with <= ' ' counts every control character as whitespace, not only the
            // space.
            boolean isSpace = text.charAt(beginFound ? end : begin) <= ' ';
            if (!beginFound) {
                if (!isSpace) {
                    beginFound = true;
                } else {
                    begin++;
                }
            } else {
                if (!isSpace) {
                    break;
                }
                end--;
            }
        }
        // The trimmed name is kept on the view's tag, while the displayed prompt below uses the
        // untrimmed s.
        addNewTagTV.setTag(text.subSequence(begin, end + 1).toString());

        addNewTagTV = (TextView) owner.activity
                .findViewCached(R.id.addNewTagTV);
        addNewTagTV.setText(owner.activity
                .getString(R.string.tap_to_add_new_tag, s));

        addNewTagTV = (TextView) owner.activity
                .findViewCached(R.id.addNewTagTV);
        AppUtils.setVisible(addNewTagTV);

        FrameLayout rootLayoutAddNewTagFL = (FrameLayout) owner.activity
                .findViewCached(R.id.rootLayoutAddNewTagFL);
        // Removes the empty view that TagListObserver may have added for an empty tag list.
        rootLayoutAddNewTagFL.removeView(owner.activity.emptyView);

        List<TagsTableItem> filteredTagsList = new ArrayList<>();
        List<TagsTableItem> tagPairs = owner.activity.tagPairs;

        for (TagsTableItem tagsTableItem : tagPairs) {
            // indexOf with ignoreCase true from index 0 accepts a match anywhere, so typing "ja"
            // keeps "Java". It uses the untrimmed s, so a trailing space narrows the matches.
            if (StringsKt.indexOf(tagsTableItem.getTag(), s.toString(), 0, true) >= 0) {
                filteredTagsList.add(tagsTableItem);
            }
        }

        // Both branches update the adapter; an empty result is passed as Kotlin's shared emptyList
        // instead of the new list.
        if (filteredTagsList.isEmpty()) {
            AddNewTagsActivity activity = owner.activity;
            AddNewTagsActivity.getNewTagRvAdapter(activity)
                    .setTags(CollectionsKt.emptyList());
        } else {
            AddNewTagsActivity activity = owner.activity;
            AddNewTagsActivity.getNewTagRvAdapter(activity)
                    .setTags(filteredTagsList);
        }
    }
}
