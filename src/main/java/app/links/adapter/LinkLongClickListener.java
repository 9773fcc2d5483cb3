/*
 * Forwards a long press on a link row to the adapter's long-click callback, passing the row view
 * and the holder's adapter position as read at press time. The callback's Boolean becomes the
 * return value, so true consumes the press and Android then skips the ordinary click.
 */
package app.links.adapter;

import android.view.View;

import app.data.LinkAndTheirTags;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LinkLongClickListener implements View.OnLongClickListener {
    public final LinksAdapter.LinkViewHolder holder;
    public final Function2 itemClickListener;
    public final Function2 itemLongClickListener;

    @Override
    public final boolean onLongClick(View view) {
        View itemView = this.holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        // The unboxing cast requires the callback to return a non-null Boolean.
        return (Boolean) this.itemLongClickListener.invoke(itemView, Integer.valueOf(this.holder.getAdapterPosition()));
    }

    public LinkLongClickListener(LinksAdapter.LinkViewHolder linkViewHolder, LinkAndTheirTags linkAndTheirTags, Function2 clickListener, Function2 longClickListener) {
        this.holder = linkViewHolder;
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }
}
