package app.links.adapter;

import android.view.View;

import app.data.LinkAndTheirTags;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Sends a click on a link row to the adapter's click callback. The Integer is the adapter position
 * read on each click, not when this listener was made.
 */
public final class LinkClickListener implements View.OnClickListener {
    public final LinksAdapter.LinkViewHolder holder;
    public final Function2 itemClickListener;
    public final Function2 itemLongClickListener;

    @Override
    public final void onClick(View view) {
        View itemView = this.holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        this.itemClickListener.invoke(itemView, Integer.valueOf(this.holder.getAdapterPosition()));
    }

    /**
     * A new instance is made on every bind, so it always refers to the holder it was bound with.
     */
    public LinkClickListener(LinksAdapter.LinkViewHolder linkViewHolder, LinkAndTheirTags linkAndTheirTags, Function2 clickListener, Function2 longClickListener) {
        this.holder = linkViewHolder;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }
}
