package app.links.adapter;

import android.view.View;

import app.data.TagsTableItem;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Sends a tag row click to the callback with the row view and its position, read on each click.
 */
public final class TagClickListener implements View.OnClickListener {
    public final TagsAdapter.TagViewHolder holder;
    public final Function2 itemClickListener;

    @Override
    public final void onClick(View view) {
        View itemView = this.holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        this.itemClickListener.invoke(itemView, Integer.valueOf(this.holder.getAdapterPosition()));
    }

    /**
     * A new instance is made on every bind and replaces the previous row's listener.
     */
    public TagClickListener(TagsAdapter.TagViewHolder tagViewHolder, TagsTableItem tagsTableItem, Function2 clickListener) {
        this.holder = tagViewHolder;
        this.itemClickListener = clickListener;
    }
}
