package app.links.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.TagsTableItem;
import app.sync.AppUtils;

import com.jalvetra.saveme.R;

import h.t.b.n_2;

import java.util.List;

import k.g_2;
import k.k.a.p;

/**
 * Shows tags in a RecyclerView. tag_id serves as the stable id, so tag ids must be unique within
 * the list.
 */
public final class TagsAdapter extends RecyclerView.Adapter {

    public final p<View, Integer, g_2> itemClickListener;

    public List<TagsTableItem> tags;

    public TagsAdapter(List<TagsTableItem> list, p<? super View, ? super Integer, g_2> clickListener) {
        k.k.b.g_2.e(list, "arrTagsTableItem");
        k.k.b.g_2.e(clickListener, "itemClickListener");
        this.tags = list;
        this.itemClickListener = (p<View, Integer, g_2>) clickListener;
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public long getItemId(int position) {
        return ((TagsTableItem) this.tags.get(position)).getTag_id();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) viewHolder;
        k.k.b.g_2.e(tagViewHolder, "holder");
        TagsTableItem tagsTableItem = (TagsTableItem) this.tags.get(position);
        p<View, Integer, g_2> clickListener = this.itemClickListener;
        k.k.b.g_2.e(tagsTableItem, "tagsTableItem");
        k.k.b.g_2.e(clickListener, "itemClickListener");
        TextView textView = (TextView) tagViewHolder.itemView.findViewById(R.id.tagNameTV);
        k.k.b.g_2.d(textView, "tagNameTV");
        textView.setText(tagsTableItem.getTag());
        View view = tagViewHolder.itemView;
        k.k.b.g_2.d(view, "itemView");
        view.setTag(tagsTableItem);
        tagViewHolder.itemView.setOnClickListener(new TagClickListener(tagViewHolder, tagsTableItem, clickListener));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        k.k.b.g_2.e(viewGroup, "parent");
        Context context = viewGroup.getContext();
        k.k.b.g_2.d(context, "parent.context");
        return new TagViewHolder(AppUtils.inflateLayout(context, R.layout.item_add_new_tag_list, viewGroup, false));
    }

    /**
     * Order matters. The diff is computed while tags still holds the old list. tags is replaced
     * before the result is sent, so rebinds triggered by the updates read the new data.
     */
    public final void updateList(List<TagsTableItem> list) {
        k.k.b.g_2.e(list, "tagsTableItems");
        n_2.c diffResult = n_2.a(new n_2.b() {
            @Override
            public boolean a(int oldPosition, int newPosition) {
                TagsTableItem newItem = (TagsTableItem) list.get(newPosition);
                TagsTableItem oldItem = TagsAdapter.this.tags.get(oldPosition);
                // a matches on id and name, b on id alone. A renamed tag with the same id counts
                // as the same item with changed contents, so its row rebinds in place and is not
                // removed and inserted.
                return newItem.getTag_id() == oldItem.getTag_id() && k.k.b.g_2.a(newItem.getTag(), oldItem.getTag());
            }

            @Override
            public boolean b(int oldPosition, int newPosition) {
                return TagsAdapter.this.tags.get(oldPosition).getTag_id() == ((TagsTableItem) list.get(newPosition)).getTag_id();
            }

            @Override
            public int c() {
                return list.size();
            }

            @Override
            public int d() {
                return TagsAdapter.this.tags.size();
            }
        });
        k.k.b.g_2.d(diffResult, "DiffUtil.calculateDiff(o\u2026\n            }\n        })");
        // Swapping this with the dispatch below would send updates while the adapter still reports
        // the old list.
        this.tags = list;
        diffResult.a(this);
    }

    public final class TagViewHolder extends RecyclerView.ViewHolder {
        public TagViewHolder(View view) {
            super(view);
            k.k.b.g_2.e(view, "itemView");
        }
    }
}
