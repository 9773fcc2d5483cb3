package app.links.adapter;

import app.data.LinkAndTheirTags;

import h.t.b.n_2;

import java.util.List;

import k.k.b.g_2;

/**
 * Diffs the adapter's current links (old) against newList. It reads adapter.links directly, so
 * that list must not be replaced until the diff has been computed.
 */
public final class LinksDiffCallback extends n_2.b {
    public final LinksAdapter adapter;
    public final List newList;

    public LinksDiffCallback(LinksAdapter linksAdapter, List list) {
        this.adapter = linksAdapter;
        this.newList = list;
    }

    // Contents match when every link field and the tag list are equal
    @Override
    public boolean a(int oldPosition, int newPosition) {
        LinkAndTheirTags linkAndTheirTags = (LinkAndTheirTags) this.newList.get(newPosition);
        LinkAndTheirTags linkAndTheirTags2 = this.adapter.links.get(oldPosition);
        return g_2.a(linkAndTheirTags.getLink().getTitle(), linkAndTheirTags2.getLink().getTitle()) && g_2.a(linkAndTheirTags.getLink().getDescription(), linkAndTheirTags2.getLink().getDescription()) && linkAndTheirTags.getLink().getLink_id() == linkAndTheirTags2.getLink().getLink_id() && g_2.a(linkAndTheirTags.getLink().getDate_saved(), linkAndTheirTags2.getLink().getDate_saved()) && g_2.a(linkAndTheirTags.getLink().getImage_url(), linkAndTheirTags2.getLink().getImage_url()) && g_2.a(linkAndTheirTags.getLink().getWeb_url(), linkAndTheirTags2.getLink().getWeb_url()) && linkAndTheirTags.getLink().getFlags() == linkAndTheirTags2.getLink().getFlags() && g_2.a(linkAndTheirTags.getTags(), linkAndTheirTags2.getTags());
    }

    @Override
    public boolean b(int oldPosition, int newPosition) {
        // Compares whole objects, so the outcome rests entirely on LinkAndTheirTags equality.
        return g_2.a((LinkAndTheirTags) this.adapter.links.get(oldPosition), (LinkAndTheirTags) this.newList.get(newPosition));
    }

    @Override
    public int c() {
        return this.newList.size();
    }

    @Override
    public int d() {
        return this.adapter.links.size();
    }
}
