package app.links.adapter;

import android.view.View;

import app.data.LinkAndTheirTags;

import k.k.a.p;
import k.k.b.g_2;

/**
 * Sends a click on a link row to the adapter's click callback. The Integer comes from holder.e()
 * on each click, not from when this listener was made.
 */
public final class LinkClickListener implements View.OnClickListener {
    public final LinksAdapter.LinkViewHolder holder;
    public final p itemClickListener;
    public final p itemLongClickListener;

    @Override
    public final void onClick(View view) {
        View itemView = this.holder.itemView;
        g_2.d(itemView, "itemView");
        this.itemClickListener.c(itemView, Integer.valueOf(this.holder.e()));
    }

    /**
     * A new instance is made on every bind, so it always refers to the holder it was bound with.
     */
    public LinkClickListener(LinksAdapter.LinkViewHolder linkViewHolder, LinkAndTheirTags linkAndTheirTags, p clickListener, p longClickListener) {
        this.holder = linkViewHolder;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }
}
