/*
 * Shows a list of tags, one text row each, and reports row clicks with the row view and its
 * position. Tag ids serve as stable item ids. setTags swaps in a new list by diffing it against
 * the current one with DiffUtil, then assigning the field and dispatching the computed removals,
 * insertions, moves and changes, so only the affected rows animate or rebind.
 */
package app.links.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.TagsTableItem;
import app.sync.AppUtils;

import com.jalvetra.saveme.R;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TagsAdapter extends RecyclerView.Adapter {

    public final Function2<View, Integer, Unit> itemClickListener;

    public List<TagsTableItem> tags;

    public TagsAdapter(List<TagsTableItem> list, Function2<? super View, ? super Integer, Unit> clickListener) {
        Intrinsics.checkNotNullParameter(list, "arrTagsTableItem");
        Intrinsics.checkNotNullParameter(clickListener, "itemClickListener");
        this.tags = list;
        this.itemClickListener = (Function2<View, Integer, Unit>) clickListener;
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public long getItemId(int position) {
        // The tag id is the item id, so a tag with id 7 keeps id 7 after a reorder and
        // RecyclerView can keep its holder. Duplicate tag ids in the list would break stable ids.
        return ((TagsTableItem) this.tags.get(position)).getTag_id();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(tagViewHolder, "holder");
        TagsTableItem tagsTableItem = (TagsTableItem) this.tags.get(position);
        Function2<View, Integer, Unit> clickListener = this.itemClickListener;
        Intrinsics.checkNotNullParameter(tagsTableItem, "tagsTableItem");
        Intrinsics.checkNotNullParameter(clickListener, "itemClickListener");
        TextView textView = (TextView) tagViewHolder.itemView.findViewById(R.id.tagNameTV);
        Intrinsics.checkNotNullExpressionValue(textView, "tagNameTV");
        textView.setText(tagsTableItem.getTag());
        View view = tagViewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        // The bound tag is kept on the row view; the click listener itself reads only the
        // position, and only when clicked.
        view.setTag(tagsTableItem);
        tagViewHolder.itemView.setOnClickListener(new TagClickListener(tagViewHolder, tagsTableItem, clickListener));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        Context context = viewGroup.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "parent.context");
        return new TagViewHolder(AppUtils.inflateLayout(context, R.layout.item_add_new_tag_list, viewGroup, false));
    }

    /**
     * Order matters here. The callback reads TagsAdapter.this.tags as the old list, so the diff
     * must run before the field is replaced. Assigning first would diff the new list against
     * itself and dispatch nothing.
     */
    public final void setTags(List<TagsTableItem> list) {
        Intrinsics.checkNotNullParameter(list, "tagsTableItems");
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                TagsTableItem newItem = (TagsTableItem) list.get(newPosition);
                TagsTableItem oldItem = TagsAdapter.this.tags.get(oldPosition);
                // Items match on id, contents on id and name. A renamed tag with the same id counts
                // as the same item with changed contents, so its row rebinds in place and is not
                // removed and inserted.
                return newItem.getTag_id() == oldItem.getTag_id() && Intrinsics.areEqual(newItem.getTag(), oldItem.getTag());
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // Example: old [1 a, 2 b] against new [2 b, 3 c] pairs the two rows with id 2,
                // removes id 1 and inserts id 3.
                return TagsAdapter.this.tags.get(oldPosition).getTag_id() == ((TagsTableItem) list.get(newPosition)).getTag_id();
            }

            @Override
            public int getNewListSize() {
                return list.size();
            }

            @Override
            public int getOldListSize() {
                return TagsAdapter.this.tags.size();
            }
        });
        Intrinsics.checkNotNullExpressionValue(diffResult, "DiffUtil.calculateDiff(o\u2026\n            }\n        })");
        this.tags = list;
        // Dispatch comes after the assignment so that when RecyclerView rebinds, getItemCount and
        // onBindViewHolder already see the new list.
        diffResult.dispatchUpdatesTo(this);
    }

    public final class TagViewHolder extends RecyclerView.ViewHolder {
        public TagViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
        }
    }
}
