// Stand-in for MaterialAbout's AboutView (com.github.jrvansuita:MaterialAbout, not served by any
// registry): built in code from an AboutBuilder, a vertical list with the cover and photo images,
// the name, subtitle and brief, then one row (icon and label) per link and per action; a row's
// click runs its listener. Optionally on a card and inside a ScrollView.
package com.vansuita.materialabout.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.vansuita.materialabout.builder.AboutBuilder;
import com.vansuita.materialabout.builder.Item;

public final class AboutView extends FrameLayout {

    public AboutView(Context context) {
        super(context);
    }

    public void build(AboutBuilder builder) {
        removeAllViews();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        if (builder.getCover() != null) {
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setImageBitmap(builder.getCover());
            content.addView(cover, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(140)));
        }
        if (builder.getPhoto() != null) {
            ImageView photo = new ImageView(getContext());
            photo.setImageBitmap(builder.getPhoto());
            content.addView(photo, new LinearLayout.LayoutParams(dp(96), dp(96)));
        }
        addText(content, builder.getName(), 20, Typeface.BOLD);
        addText(content, builder.getSubTitle(), 16, Typeface.NORMAL);
        addText(content, builder.getBrief(), 14, Typeface.NORMAL);
        for (Item item : builder.getLinks()) {
            addRow(content, item);
        }
        for (Item item : builder.getActions()) {
            addRow(content, item);
        }

        ViewGroup holder = content;
        if (builder.isShowAsCard()) {
            CardView card = new CardView(getContext());
            card.setCardElevation(dp(4));
            card.addView(content);
            holder = card;
        }
        if (builder.isWrapScrollView()) {
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(holder);
            holder = scroll;
        }
        addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addText(LinearLayout content, String text, int sizeSp, int style) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTypeface(null, style);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(dp(16), dp(4), dp(16), dp(4));
        content.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addRow(LinearLayout content, Item item) {
        TextView row = new TextView(getContext());
        row.setText(item.getLabel());
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        row.setCompoundDrawablePadding(dp(16));
        if (item.getIcon() != null) {
            Drawable icon = new BitmapDrawable(getResources(), item.getIcon());
            icon.setBounds(0, 0, dp(32), dp(32));
            row.setCompoundDrawables(icon, null, null, null);
        }
        row.setOnClickListener(item.getOnClick());
        content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
