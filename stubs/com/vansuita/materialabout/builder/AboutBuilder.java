// Stand-in for MaterialAbout's AboutBuilder (com.github.jrvansuita:MaterialAbout, not served by any
// registry): collects the header (photo, cover, name, subtitle, brief), the links and the actions
// of an about screen, and builds the AboutView showing them.
package com.vansuita.materialabout.builder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.vansuita.materialabout.util.IconUtil;
import com.vansuita.materialabout.util.IntentUtil;
import com.vansuita.materialabout.views.AboutView;

import java.util.ArrayList;
import java.util.List;

public final class AboutBuilder {
    private final Context context;
    private final IntentUtil util;
    private String name;
    private String subTitle;
    private String brief;
    private Bitmap photo;
    private Bitmap cover;
    private boolean showAsCard;
    private boolean wrapScrollView;
    private final List<Item> links = new ArrayList<>();
    private final List<Item> actions = new ArrayList<>();

    private AboutBuilder(Context context) {
        this.context = context;
        this.util = new IntentUtil(context);
    }

    public static AboutBuilder with(Context context) {
        return new AboutBuilder(context);
    }

    public AboutBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public AboutBuilder setSubTitle(int subTitle) {
        this.subTitle = context.getString(subTitle);
        return this;
    }

    public AboutBuilder setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public AboutBuilder setBrief(int brief) {
        return setBrief(context.getString(brief));
    }

    public AboutBuilder setPhoto(int photo) {
        this.photo = IconUtil.getBitmap(context, photo);
        return this;
    }

    public AboutBuilder setCover(int cover) {
        this.cover = IconUtil.getBitmap(context, cover);
        return this;
    }

    public AboutBuilder setShowAsCard(boolean showAsCard) {
        this.showAsCard = showAsCard;
        return this;
    }

    public AboutBuilder setWrapScrollView(boolean wrapScrollView) {
        this.wrapScrollView = wrapScrollView;
        return this;
    }

    public AboutBuilder addLink(Bitmap icon, String label, View.OnClickListener onClickListener) {
        links.add(new Item(icon, label, onClickListener));
        return this;
    }

    public AboutBuilder addLink(int icon, int label, Intent intent) {
        return addLink(IconUtil.getBitmap(context, icon), context.getString(label), util.clickIntent(intent));
    }

    public AboutBuilder addAction(Bitmap icon, String label, View.OnClickListener onClickListener) {
        actions.add(new Item(icon, label, onClickListener));
        return this;
    }

    public AboutBuilder addAction(int icon, int label, Intent intent) {
        return addAction(IconUtil.getBitmap(context, icon), context.getString(label), util.clickIntent(intent));
    }

    public String getName() {
        return name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getBrief() {
        return brief;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public Bitmap getCover() {
        return cover;
    }

    public boolean isShowAsCard() {
        return showAsCard;
    }

    public boolean isWrapScrollView() {
        return wrapScrollView;
    }

    public List<Item> getLinks() {
        return links;
    }

    public List<Item> getActions() {
        return actions;
    }

    public AboutView build() {
        AboutView aboutView = new AboutView(context);
        aboutView.build(this);
        return aboutView;
    }
}
