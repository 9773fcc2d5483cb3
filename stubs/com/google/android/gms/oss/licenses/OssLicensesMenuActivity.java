// Stand-in for Google's OssLicensesMenuActivity (com.google.android.gms:play-services-oss-licenses,
// not served by any registry): a screen listing the open source libraries the app is built with.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OssLicensesMenuActivity extends Activity {
    /**
     * A fixed list with no license texts, so tapping an entry does nothing, unlike the Play
     * services screen, which lists the licenses gathered at build time and opens the chosen one.
     */
    private static final String[] LIBRARIES = {
            "AndroidX (AppCompat, Core, Fragment, Lifecycle, Preference, RecyclerView, Room, ...)",
            "Material Components for Android",
            "Firebase (Analytics, Messaging)",
            "Glide",
            "Gson",
            "jsoup",
            "Kotlin Standard Library",
            "kotlinx.coroutines",
            "Timber",
            "Ahoy Onboarder",
            "OverlayHelper",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licenses");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(list);
    }
}
