/*
 * Tells DiffUtil how the adapter's current links differ from a new list. The old list is read live
 * from adapter.links, so the diff has to be computed while that field still holds the old list,
 * before it is replaced with newList.
 */
package app.links.adapter;

import app.data.LinkAndTheirTags;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LinksDiffCallback extends DiffUtil.Callback {
    public final LinksAdapter adapter;
    public final List newList;

    public LinksDiffCallback(LinksAdapter linksAdapter, List list) {
        this.adapter = linksAdapter;
        this.newList = list;
    }

    // Contents match when every link field and the tag list are equal
    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        LinkAndTheirTags linkAndTheirTags = (LinkAndTheirTags) this.newList.get(newPosition);
        LinkAndTheirTags linkAndTheirTags2 = this.adapter.links.get(oldPosition);
        // The && chain stops at the first differing field, so a changed title is detected without
        // comparing the tag lists.
        return Intrinsics.areEqual(linkAndTheirTags.getLink().getTitle(), linkAndTheirTags2.getLink().getTitle()) && Intrinsics.areEqual(linkAndTheirTags.getLink().getDescription(), linkAndTheirTags2.getLink().getDescription()) && linkAndTheirTags.getLink().getLink_id() == linkAndTheirTags2.getLink().getLink_id() && Intrinsics.areEqual(linkAndTheirTags.getLink().getDate_saved(), linkAndTheirTags2.getLink().getDate_saved()) && Intrinsics.areEqual(linkAndTheirTags.getLink().getImage_url(), linkAndTheirTags2.getLink().getImage_url()) && Intrinsics.areEqual(linkAndTheirTags.getLink().getWeb_url(), linkAndTheirTags2.getLink().getWeb_url()) && linkAndTheirTags.getLink().getFlags() == linkAndTheirTags2.getLink().getFlags() && Intrinsics.areEqual(linkAndTheirTags.getTags(), linkAndTheirTags2.getTags());
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Identity here is null-safe equality of the whole LinkAndTheirTags objects through
        // Intrinsics.areEqual, not the link id alone, so the result depends on that type's equals.
        return Intrinsics.areEqual((LinkAndTheirTags) this.adapter.links.get(oldPosition), (LinkAndTheirTags) this.newList.get(newPosition));
    }

    @Override
    public int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public int getOldListSize() {
        return this.adapter.links.size();
    }
}
