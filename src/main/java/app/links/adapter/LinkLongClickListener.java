package app.links.adapter;

import android.view.View;

import app.data.LinkAndTheirTags;

import k.k.a.p;
import k.k.b.g_2;

/**
 * Sends a long press on a link row to the adapter's long-click callback and returns that
 * callback's answer to the view.
 */
public final class LinkLongClickListener implements View.OnLongClickListener {
    public final LinksAdapter.LinkViewHolder holder;
    public final p itemClickListener;
    public final p itemLongClickListener;

    @Override
    public final boolean onLongClick(View view) {
        View itemView = this.holder.itemView;
        g_2.d(itemView, "itemView");
        // Returning true consumes the long press, so no click follows. A null answer fails on
        // unboxing.
        return (Boolean) this.itemLongClickListener.c(itemView, Integer.valueOf(this.holder.e()));
    }

    /**
     * A new instance is made on every bind and replaces the one from the holder's previous item.
     */
    public LinkLongClickListener(LinksAdapter.LinkViewHolder linkViewHolder, LinkAndTheirTags linkAndTheirTags, p clickListener, p longClickListener) {
        this.holder = linkViewHolder;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }
}
