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

import d.c.a.i_2;
import d.c.a.i_2$a;
import d.c.a.j_2;
import d.c.a.n.k_2;
import d.c.a.n.o.b.u;
import d.c.a.o.l_2;

import h.s.m_2;

import java.net.URL;
import java.util.Collection;
import java.util.List;

import k.g_2;
import k.k.a.p;

/**
 * Binds each LinkAndTheirTags to a recycled row. Rows are reused, so every bind must overwrite all
 * state left by the previous item.
 */
public final class LinksAdapter extends RecyclerView.Adapter {

    public List<LinkAndTheirTags> links;

    public final p<View, Integer, g_2> itemClickListener;

    public final p<View, Integer, Boolean> itemLongClickListener;

    public LinksAdapter(List<LinkAndTheirTags> list, p<? super View, ? super Integer, g_2> clickListener, p<? super View, ? super Integer, Boolean> longClickListener) {
        k.k.b.g_2.e(list, "arrLinksTableItem");
        k.k.b.g_2.e(clickListener, "itemClickListener");
        k.k.b.g_2.e(longClickListener, "itemLongClickListener");
        this.links = list;
        this.itemClickListener = (p<View, Integer, g_2>) clickListener;
        this.itemLongClickListener = (p<View, Integer, Boolean>) longClickListener;
        // Stable ids need getItemId to give each item a unique, unchanging value. Two links with
        // the same link_id would break that.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.links.size();
    }

    @Override
    public long getItemId(int position) {
        return ((LinkAndTheirTags) this.links.get(position)).getLink().getLink_id();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LinkViewHolder linkViewHolder = (LinkViewHolder) viewHolder;
        k.k.b.g_2.e(linkViewHolder, "holder");
        LinkAndTheirTags linkAndTheirTags = (LinkAndTheirTags) this.links.get(position);
        p<View, Integer, g_2> clickListener = this.itemClickListener;
        p<View, Integer, Boolean> longClickListener = this.itemLongClickListener;
        k.k.b.g_2.e(linkAndTheirTags, "linkAndTheirTags");
        k.k.b.g_2.e(clickListener, "itemClickListener");
        k.k.b.g_2.e(longClickListener, "itemLongClickListener");
        View view = linkViewHolder.itemView;
        // Only one of title and web URL shows. An empty title falls back to the raw web URL. Each
        // branch sets both text and visibility on both views, so a recycled row keeps nothing from
        // its last item.
        if (linkAndTheirTags.getLink().getTitle().length() == 0) {
            TextView titleText = (TextView) view.findViewById(R.id.textTitle);
            k.k.b.g_2.d(titleText, "textTitle");
            titleText.setText(null);
            TextView titleTextToHide = (TextView) view.findViewById(R.id.textTitle);
            k.k.b.g_2.d(titleTextToHide, "textTitle");
            AppUtils.setGone(titleTextToHide);
            TextView webUrlText = (TextView) view.findViewById(R.id.textWebUrl);
            k.k.b.g_2.d(webUrlText, "textWebUrl");
            webUrlText.setText(linkAndTheirTags.getLink().getWeb_url());
            TextView webUrlTextToShow = (TextView) view.findViewById(R.id.textWebUrl);
            k.k.b.g_2.d(webUrlTextToShow, "textWebUrl");
            AppUtils.setVisible(webUrlTextToShow);
        } else {
            TextView titleText = (TextView) view.findViewById(R.id.textTitle);
            k.k.b.g_2.d(titleText, "textTitle");
            titleText.setText(linkAndTheirTags.getLink().getTitle());
            TextView titleTextToShow = (TextView) view.findViewById(R.id.textTitle);
            k.k.b.g_2.d(titleTextToShow, "textTitle");
            AppUtils.setVisible(titleTextToShow);
            TextView webUrlText = (TextView) view.findViewById(R.id.textWebUrl);
            k.k.b.g_2.d(webUrlText, "textWebUrl");
            webUrlText.setText(null);
            TextView webUrlTextToHide = (TextView) view.findViewById(R.id.textWebUrl);
            k.k.b.g_2.d(webUrlTextToHide, "textWebUrl");
            AppUtils.setGone(webUrlTextToHide);
        }
        // The host view is made visible before parsing, so the catch must clear and hide it again.
        // A null web URL, or one without a known protocol, throws here and ends in the catch.
        try {
            TextView canonicalUrlToShow = (TextView) view.findViewById(R.id.textCanonicalUrl);
            k.k.b.g_2.d(canonicalUrlToShow, "textCanonicalUrl");
            AppUtils.setVisible(canonicalUrlToShow);
            TextView canonicalUrlText = (TextView) view.findViewById(R.id.textCanonicalUrl);
            k.k.b.g_2.d(canonicalUrlText, "textCanonicalUrl");
            String host = new URL(linkAndTheirTags.getLink().getWeb_url()).getHost();
            k.k.b.g_2.d(host, "URL(linkAndTheirTags.link.web_url).host");
            canonicalUrlText.setText(k.p.d_2.j(host, "www.", "", false, 4));
        } catch (Exception ignored) {
            TextView canonicalUrlText = (TextView) view.findViewById(R.id.textCanonicalUrl);
            k.k.b.g_2.d(canonicalUrlText, "textCanonicalUrl");
            canonicalUrlText.setText(null);
            TextView canonicalUrlToHide = (TextView) view.findViewById(R.id.textCanonicalUrl);
            k.k.b.g_2.d(canonicalUrlToHide, "textCanonicalUrl");
            AppUtils.setGone(canonicalUrlToHide);
        }
        // With an empty image URL the container is hidden and no load is started.
        if (linkAndTheirTags.getLink().getImage_url().length() == 0) {
            RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.webImageContainer);
            k.k.b.g_2.d(imageContainer, "webImageContainer");
            AppUtils.setGone(imageContainer);
        } else {
            RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.webImageContainer);
            k.k.b.g_2.d(imageContainer, "webImageContainer");
            AppUtils.setVisible(imageContainer);
            d.c.a.r.a<d.c.a.r.e> requestOptions = new d.c.a.r.e();
            k_2[] transformations = {new d.c.a.n.o.b.g_2(), new u(8)};
            d.c.a.r.a transformedOptions = requestOptions.w(new d.c.a.n.f_2<>(transformations), true);
            k.k.b.g_2.d(transformedOptions, "requestOptions.transform\u2026rop(), RoundedCorners(8))");
            d.c.a.r.e imageOptions = (d.c.a.r.e) transformedOptions;

            // Pick the request manager of the fragment or activity that hosts the image view
            View target = (ImageView) view.findViewById(R.id.webImage);
            // Picks whose lifecycle the load follows. A fragment that owns the image view is
            // preferred, then the activity, then the application context.
            l_2 retriever = d.c.a.e.c(target.getContext());
            retriever.getClass();
            j_2 requestManager;
            if (d.c.a.t.j_2.g()) {
                requestManager = retriever.g(target.getContext().getApplicationContext());
            } else {
                m_2.c(target.getContext(), "Unable to obtain a request manager for a view without a Context");
                Activity activity = retriever.b(target.getContext());
                if (activity != null) {
                    if (activity instanceof h.l.b.e) {
                        h.l.b.e fragmentActivity = (h.l.b.e) activity;
                        // The map is cleared before filling and again after use, so it holds no
                        // views between binds.
                        retriever.f.clear();
                        l_2.d(fragmentActivity.S().N(), retriever.f);
                        View contentView = fragmentActivity.findViewById(android.R.id.content);
                        Fragment fragment = null;
                        // Walks up from the image view toward the activity's content view. It
                        // stops at the first view that is a key in the fragment map, or when the
                        // parent is no longer a View.
                        for (; !target.equals(contentView); target = (View) target.getParent()) {
                            fragment = retriever.f.getOrDefault(target, null);
                            if (fragment != null || !(target.getParent() instanceof View)) {
                                break;
                            }
                        }
                        retriever.f.clear();
                        requestManager = fragment != null ? retriever.h(fragment) : retriever.f(activity);
                    } else {
                        retriever.g.clear();
                        retriever.c(activity.getFragmentManager(), retriever.g);
                        View contentView = activity.findViewById(android.R.id.content);
                        android.app.Fragment fragment = null;
                        for (; !target.equals(contentView); target = (View) target.getParent()) {
                            fragment = retriever.g.getOrDefault(target, null);
                            if (fragment != null || !(target.getParent() instanceof View)) {
                                break;
                            }
                        }
                        retriever.g.clear();
                        if (fragment == null) {
                            requestManager = retriever.f(activity);
                        } else {
                            // A fragment found this way but not attached aborts the whole bind
                            // with an exception.
                            if (fragment.getActivity() == null) {
                                throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                            }
                            if (!d.c.a.t.j_2.g() && Build.VERSION.SDK_INT >= 17) {
                                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                                requestManager = retriever.e(fragment.getActivity(), childFragmentManager, fragment, fragment.isVisible());
                            } else {
                                // This branch ties the load to the application context, not to the
                                // fragment's lifecycle.
                                requestManager = retriever.g(fragment.getActivity().getApplicationContext());
                            }
                        }
                    }
                } else {
                    // With no activity behind the context, the load uses the application context.
                    requestManager = retriever.g(target.getContext().getApplicationContext());
                }
            }

            // The retriever must hand back this subclass. Any other type throws ClassCastException
            // here.
            AppGlideRequestManager glideRequests = (AppGlideRequestManager) requestManager;
            String imageUrl = linkAndTheirTags.getLink().getImage_url();
            i_2 drawableRequest = glideRequests.asDrawable();
            drawableRequest.G(imageUrl);
            AppRequestBuilder request = ((AppRequestBuilder) drawableRequest).applyRequestOptions(imageOptions);

            // Load into the image view, adjusting the options to its scale type
            ImageView webImage = (ImageView) view.findViewById(R.id.webImage);
            request.getClass();
            d.c.a.t.j_2.a();
            if (webImage == null) {
                throw new NullPointerException("Argument must not be null");
            }
            d.c.a.r.a scaledOptions;
            // With no scale type, or one with no case, the request's options are used unchanged.
            if (!d.c.a.r.a.i(request.f, 2048) && request.s && webImage.getScaleType() != null) {
                switch (i_2$a.$SwitchMap$android$widget$ImageView$ScaleType[webImage.getScaleType().ordinal()]) {
                    case 1:
                        scaledOptions = request.d_6().k();
                        break;
                    case 2:
                        scaledOptions = request.d_6().l();
                        break;
                    case 3:
                    case 4:
                    case 5:
                        scaledOptions = request.d_6().m();
                        break;
                    case 6:
                        scaledOptions = request.d_6().l();
                        break;
                    default:
                        scaledOptions = request;
                        break;
                }
            } else {
                scaledOptions = request;
            }
            d.c.a.g_2 glideContext = request.I;
            Class transcodeClass = request.H;
            glideContext.c.getClass();
            d.c.a.r.h.e imageTarget;
            // The target type follows the transcode class. Bitmap gets one kind, any Drawable
            // subclass another, and anything else throws. The request comes from asDrawable(), so
            // the Drawable branch is the one expected.
            if (Bitmap.class.equals(transcodeClass)) {
                imageTarget = new d.c.a.r.h.b(webImage);
            } else {
                if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                    throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                            + ", try .as*(Class).transcode(ResourceTranscoder)");
                }
                imageTarget = new d.c.a.r.h.d_2(webImage);
            }
            request.E(imageTarget, null, scaledOptions, d.c.a.t.e.a);
            k.k.b.g_2.d(imageTarget, "GlideApp.with(webImage).\u2026stOptions).into(webImage)");
        }
        // A null or empty tag collection hides the whole tag layout.
        Collection<TagsTableItem> tags = linkAndTheirTags.getTags();
        if (tags == null || tags.isEmpty()) {
            FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flowLayoutTags);
            k.k.b.g_2.d(flowLayout, "flowLayoutTags");
            AppUtils.setGone(flowLayout);
        } else {
            FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flowLayoutTags);
            k.k.b.g_2.d(flowLayout, "flowLayoutTags");
            AppUtils.setVisible(flowLayout);
            ((FlowLayout) view.findViewById(R.id.flowLayoutTags)).removeAllViews();
            for (TagsTableItem tagsTableItem : linkAndTheirTags.getTags()) {
                FlowLayout tagsLayout = (FlowLayout) view.findViewById(R.id.flowLayoutTags);
                k.k.b.g_2.d(tagsLayout, "flowLayoutTags");
                Context context = tagsLayout.getContext();
                k.k.b.g_2.d(context, "flowLayoutTags.context");
                // Each chip is a fresh view inflated with the layout's context. Chips are never
                // reused between binds.
                Chip chip = (Chip) AppUtils.inflateLayoutDefault(context, R.layout.chip_view_non_closable, null, false, 8);
                // Tag ids are longs cut down to int. Ids above Integer.MAX_VALUE wrap and may
                // clash.
                chip.setId((int) tagsTableItem.getTag_id());
                FlowLayout.FlowLayoutParams flowLayoutParams = new FlowLayout.FlowLayoutParams(8, 8);
                chip.setLayoutParams(flowLayoutParams);
                chip.setText((CharSequence) tagsTableItem.getTag());
                ((FlowLayout) view.findViewById(R.id.flowLayoutTags)).addView(chip);
            }
        }
        k.k.b.g_2.d(view, "itemView");
        // Stores the bound item on the row, so code holding only the view can get the item back.
        view.setTag(linkAndTheirTags);
        linkViewHolder.itemView.setOnClickListener(new LinkClickListener(linkViewHolder, linkAndTheirTags, clickListener, longClickListener));
        linkViewHolder.itemView.setOnLongClickListener(new LinkLongClickListener(linkViewHolder, linkAndTheirTags, clickListener, longClickListener));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        k.k.b.g_2.e(viewGroup, "parent");
        Context context = viewGroup.getContext();
        k.k.b.g_2.d(context, "parent.context");
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so layout params are applied.
        return new LinkViewHolder(AppUtils.inflateLayout(context, R.layout.item_links_my_list, viewGroup, false));
    }

    public final class LinkViewHolder extends RecyclerView.ViewHolder {
        public LinkViewHolder(View view) {
            super(view);
            k.k.b.g_2.e(view, "itemView");
        }
    }
}
