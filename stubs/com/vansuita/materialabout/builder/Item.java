// Stand-in for MaterialAbout's Item (com.github.jrvansuita:MaterialAbout, not served by any
// registry): one link or action of the about screen, an icon and a label with its click listener.
package com.vansuita.materialabout.builder;

import android.graphics.Bitmap;
import android.view.View;

public final class Item {
    private final Bitmap icon;
    private final String label;
    private final View.OnClickListener onClick;

    public Item(Bitmap icon, String label, View.OnClickListener onClick) {
        this.icon = icon;
        this.label = label;
        this.onClick = onClick;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }
}
