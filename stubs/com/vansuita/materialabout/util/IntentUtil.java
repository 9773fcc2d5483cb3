// Stand-in for MaterialAbout's IntentUtil (com.github.jrvansuita:MaterialAbout, not served by any
// registry): view intents for the about screen's links and click listeners that start them.
package com.vansuita.materialabout.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

public final class IntentUtil {
    private final Context context;

    public IntentUtil(Context context) {
        this.context = context;
    }

    /** ACTION_VIEW of the string resource uriRes filled with param. */
    public Intent intent(int uriRes, String param) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(uriRes, param)));
    }

    public View.OnClickListener clickIntent(final Intent intent) {
        return v -> {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("MaterialAbout", "No activity for " + intent, e);
            }
        };
    }
}
