package app.links.adapter;

import android.view.View;

import app.data.TagsTableItem;

import k.k.a.p;
import k.k.b.g_2;

/**
 * Sends a tag row click to the callback with the row view and holder.e(), read on each click.
 */
public final class TagClickListener implements View.OnClickListener {
    public final TagsAdapter.TagViewHolder holder;
    public final p itemClickListener;

    @Override
    public final void onClick(View view) {
        View itemView = this.holder.itemView;
        g_2.d(itemView, "itemView");
        this.itemClickListener.c(itemView, Integer.valueOf(this.holder.e()));
    }

    /**
     * A new instance is made on every bind and replaces the previous row's listener.
     */
    public TagClickListener(TagsAdapter.TagViewHolder tagViewHolder, TagsTableItem tagsTableItem, p clickListener) {
        this.holder = tagViewHolder;
        this.itemClickListener = clickListener;
    }
}
