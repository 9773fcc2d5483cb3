/*
 * Binds a list of links and their tags to recycled rows of a RecyclerView. onCreateViewHolder
 * inflates one row layout per holder. onBindViewHolder refills that row every time the holder is
 * reused: it shows or hides the title, address, host, image and tag chips according to what the
 * link holds, then attaches fresh click and long-click listeners. Item ids come from the link id.
 * The links field is public, and LinksDiffCallback reads it as the old list.
 */
package app.links.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.LinkAndTheirTags;
import app.data.TagsTableItem;
import app.session.AppGlideRequestManager;
import app.session.AppRequestBuilder;
import app.sync.AppUtils;

import com.google.android.material.chip.Chip;
import com.jalvetra.linkaive.utils.FlowLayout;
import com.jalvetra.saveme.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.net.URL;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LinksAdapter extends RecyclerView.Adapter {

    /**
     * Every position given to getItemId and onBindViewHolder indexes into this list, so it may
     * only be replaced together with a matching notify call or a diff dispatch.
     */
    public List<LinkAndTheirTags> links;

    public final Function2<View, Integer, Unit> itemClickListener;

    public final Function2<View, Integer, Boolean> itemLongClickListener;

    public LinksAdapter(List<LinkAndTheirTags> list, Function2<? super View, ? super Integer, Unit> clickListener, Function2<? super View, ? super Integer, Boolean> longClickListener) {
        Intrinsics.checkNotNullParameter(list, "arrLinksTableItem");
        Intrinsics.checkNotNullParameter(clickListener, "itemClickListener");
        Intrinsics.checkNotNullParameter(longClickListener, "itemLongClickListener");
        this.links = list;
        this.itemClickListener = (Function2<View, Integer, Unit>) clickListener;
        this.itemLongClickListener = (Function2<View, Integer, Boolean>) longClickListener;
        // Stable ids let RecyclerView match holders to items across data changes, which depends on
        // getItemId returning a distinct id for each link.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.links.size();
    }

    @Override
    public long getItemId(int position) {
        // The link's id is the item id, so a link with id 42 keeps item id 42 wherever it sits in
        // the list. Two entries with the same link id would break the stable-id contract.
        return ((LinkAndTheirTags) this.links.get(position)).getLink().getLink_id();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LinkViewHolder linkViewHolder = (LinkViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(linkViewHolder, "holder");
        LinkAndTheirTags linkAndTheirTags = (LinkAndTheirTags) this.links.get(position);
        Function2<View, Integer, Unit> clickListener = this.itemClickListener;
        Function2<View, Integer, Boolean> longClickListener = this.itemLongClickListener;
        Intrinsics.checkNotNullParameter(linkAndTheirTags, "linkAndTheirTags");
        Intrinsics.checkNotNullParameter(clickListener, "itemClickListener");
        Intrinsics.checkNotNullParameter(longClickListener, "itemLongClickListener");
        View view = linkViewHolder.itemView;
        // An empty title falls back to the web address: the title view is cleared and hidden and
        // the address is shown. Both branches set the text and visibility of both views, because a
        // recycled holder still carries the previous link's state.
        if (linkAndTheirTags.getLink().getTitle().length() == 0) {
            TextView titleText = (TextView) view.findViewById(R.id.textTitle);
            Intrinsics.checkNotNullExpressionValue(titleText, "textTitle");
            titleText.setText(null);
            TextView titleTextToHide = (TextView) view.findViewById(R.id.textTitle);
            Intrinsics.checkNotNullExpressionValue(titleTextToHide, "textTitle");
            AppUtils.setGone(titleTextToHide);
            TextView webUrlText = (TextView) view.findViewById(R.id.textWebUrl);
            Intrinsics.checkNotNullExpressionValue(webUrlText, "textWebUrl");
            webUrlText.setText(linkAndTheirTags.getLink().getWeb_url());
            TextView webUrlTextToShow = (TextView) view.findViewById(R.id.textWebUrl);
            Intrinsics.checkNotNullExpressionValue(webUrlTextToShow, "textWebUrl");
            AppUtils.setVisible(webUrlTextToShow);
        } else {
            TextView titleText = (TextView) view.findViewById(R.id.textTitle);
            Intrinsics.checkNotNullExpressionValue(titleText, "textTitle");
            titleText.setText(linkAndTheirTags.getLink().getTitle());
            TextView titleTextToShow = (TextView) view.findViewById(R.id.textTitle);
            Intrinsics.checkNotNullExpressionValue(titleTextToShow, "textTitle");
            AppUtils.setVisible(titleTextToShow);
            TextView webUrlText = (TextView) view.findViewById(R.id.textWebUrl);
            Intrinsics.checkNotNullExpressionValue(webUrlText, "textWebUrl");
            webUrlText.setText(null);
            TextView webUrlTextToHide = (TextView) view.findViewById(R.id.textWebUrl);
            Intrinsics.checkNotNullExpressionValue(webUrlTextToHide, "textWebUrl");
            AppUtils.setGone(webUrlTextToHide);
        }
        try {
            TextView canonicalUrlToShow = (TextView) view.findViewById(R.id.textCanonicalUrl);
            Intrinsics.checkNotNullExpressionValue(canonicalUrlToShow, "textCanonicalUrl");
            AppUtils.setVisible(canonicalUrlToShow);
            TextView canonicalUrlText = (TextView) view.findViewById(R.id.textCanonicalUrl);
            Intrinsics.checkNotNullExpressionValue(canonicalUrlText, "textCanonicalUrl");
            String host = new URL(linkAndTheirTags.getLink().getWeb_url()).getHost();
            Intrinsics.checkNotNullExpressionValue(host, "URL(linkAndTheirTags.link.web_url).host");
            canonicalUrlText.setText(host.replace("www.", ""));
        } catch (Exception ignored) {
            TextView canonicalUrlText = (TextView) view.findViewById(R.id.textCanonicalUrl);
            Intrinsics.checkNotNullExpressionValue(canonicalUrlText, "textCanonicalUrl");
            canonicalUrlText.setText(null);
            TextView canonicalUrlToHide = (TextView) view.findViewById(R.id.textCanonicalUrl);
            Intrinsics.checkNotNullExpressionValue(canonicalUrlToHide, "textCanonicalUrl");
            AppUtils.setGone(canonicalUrlToHide);
        }
        // An empty image address hides the whole image container. Otherwise Glide loads the image
        // with a center crop and corners rounded by 8 pixels.
        if (linkAndTheirTags.getLink().getImage_url().length() == 0) {
            RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.webImageContainer);
            Intrinsics.checkNotNullExpressionValue(imageContainer, "webImageContainer");
            AppUtils.setGone(imageContainer);
        } else {
            RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.webImageContainer);
            Intrinsics.checkNotNullExpressionValue(imageContainer, "webImageContainer");
            AppUtils.setVisible(imageContainer);
            RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(8));

            // Pick the request manager of the fragment or activity that hosts the image view
            View target = (ImageView) view.findViewById(R.id.webImage);
            RequestManager requestManager = Glide.with(target);

            // These casts, and the one to AppRequestBuilder below, assume the app's Glide setup
            // returns those subclasses; if it does not, they throw ClassCastException.
            AppGlideRequestManager glideRequests = (AppGlideRequestManager) requestManager;
            String imageUrl = linkAndTheirTags.getLink().getImage_url();
            RequestBuilder drawableRequest = glideRequests.asDrawable();
            drawableRequest = drawableRequest.load(imageUrl);
            AppRequestBuilder request = ((AppRequestBuilder) drawableRequest).applyRequestOptions(imageOptions);

            // Load into the image view, adjusting the options to its scale type
            ImageView webImage = (ImageView) view.findViewById(R.id.webImage);
            // into also cancels any earlier load still pending on this ImageView, so a recycled
            // row does not later receive the previous link's image.
            request.into(webImage);
        }
        Collection<TagsTableItem> tags = linkAndTheirTags.getTags();
        // A null tag collection and an empty one are treated alike: both hide the chip row.
        if (tags == null || tags.isEmpty()) {
            FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flowLayoutTags);
            Intrinsics.checkNotNullExpressionValue(flowLayout, "flowLayoutTags");
            AppUtils.setGone(flowLayout);
        } else {
            FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flowLayoutTags);
            Intrinsics.checkNotNullExpressionValue(flowLayout, "flowLayoutTags");
            AppUtils.setVisible(flowLayout);
            ((FlowLayout) view.findViewById(R.id.flowLayoutTags)).removeAllViews();
            for (TagsTableItem tagsTableItem : linkAndTheirTags.getTags()) {
                FlowLayout tagsLayout = (FlowLayout) view.findViewById(R.id.flowLayoutTags);
                Intrinsics.checkNotNullExpressionValue(tagsLayout, "flowLayoutTags");
                Context context = tagsLayout.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "flowLayoutTags.context");
                // Each tag gets a newly inflated chip that is not attached to any parent here;
                // addView below attaches it to the flow layout.
                Chip chip = (Chip) AppUtils.inflateLayoutDefault(context, R.layout.chip_view_non_closable, null, false, 8);
                // The chip id is the tag id narrowed to int.
                chip.setId((int) tagsTableItem.getTag_id());
                FlowLayout.LayoutParams flowLayoutParams = new FlowLayout.LayoutParams(8, 8);
                chip.setLayoutParams(flowLayoutParams);
                chip.setText((CharSequence) tagsTableItem.getTag());
                ((FlowLayout) view.findViewById(R.id.flowLayoutTags)).addView(chip);
            }
        }
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        // Stores the bound item on the row view, so code that holds only the view can read the
        // item back.
        view.setTag(linkAndTheirTags);
        // Listeners are rebuilt on every bind but read the holder's position only when clicked, so
        // they stay correct after items move without a rebind. getAdapterPosition returns -1
        // (NO_POSITION) while a removal is pending, and the callbacks receive that value
        // unchanged.
        linkViewHolder.itemView.setOnClickListener(new LinkClickListener(linkViewHolder, linkAndTheirTags, clickListener, longClickListener));
        linkViewHolder.itemView.setOnLongClickListener(new LinkLongClickListener(linkViewHolder, linkAndTheirTags, clickListener, longClickListener));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        Context context = viewGroup.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "parent.context");
        // The same layout serves every row; viewType is not consulted.
        return new LinkViewHolder(AppUtils.inflateLayout(context, R.layout.item_links_my_list, viewGroup, false));
    }

    /**
     * Wraps the inflated row only; each bind looks up the child views again with findViewById.
     */
    public final class LinkViewHolder extends RecyclerView.ViewHolder {
        public LinkViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
        }
    }
}
