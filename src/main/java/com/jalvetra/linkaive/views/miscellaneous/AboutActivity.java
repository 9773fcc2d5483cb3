package com.jalvetra.linkaive.views.miscellaneous;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.jalvetra.saveme.R;

import app.session.SlideTransitionActivity;

public final class AboutActivity extends SlideTransitionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h.b.c.a it = X();
        if (it != null) {
            it.n(true);
        }
        h.b.c.a it2 = X();
        if (it2 != null) {
            it2.r("About");
        }
        // Both -1 values are MATCH_PARENT, so the about view fills the content area.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);

        d.h.b.b.a builder = new d.h.b.b.a(this);
        builder.f = d.h.b.a.r(builder.a_4, R.drawable.img_profile);
        builder.g = d.h.b.a.r(builder.a_4, R.drawable.img_background);
        builder.c = "Alex Example";
        builder.d_5 = builder.a_4.getString(R.string.app_name);
        // If the package lookup fails, the error text is shown instead so the header still has a
        // version line.
        try {
            Context context = builder.a_4;
            builder.e = context.getString(R.string.version,
                    context.getPackageManager().getPackageInfo(builder.a_4.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            builder.e = builder.a_4.getString(R.string.error);
        }
        builder.i = true;
        builder.h = true;

        String packageName = builder.a_4.getPackageName();
        // The store link is built from this app's own package name.
        Intent intent = builder.b.a(R.string.uri_play_store_app, packageName);
        builder.a(R.mipmap.update, R.string.update_app, new d.h.b.c.a(builder.b, intent));

        // Opens the LinkedIn app when it is installed, otherwise the website.
        Intent linkedInIntent;
        // getPackageInfo throws when the app is absent. Catching Exception also sends any other
        // lookup failure to the website.
        try {
            builder.b.a.getPackageManager().getPackageInfo(builder.b.a.getString(R.string.id_linkedin_app), 0);
            linkedInIntent = builder.b.a(R.string.uri_linkedin_app, "alex.example");
        } catch (Exception e) {
            linkedInIntent = builder.b.a(R.string.url_linkedin_website, "alex.example");
        }
        builder.b(R.mipmap.linkedin, R.string.linkedin, new d.h.b.c.a(builder.b, linkedInIntent));

        // Opens the Twitter app when it is installed, otherwise the website.
        Intent intent2;
        try {
            builder.b.a.getPackageManager().getPackageInfo(builder.b.a.getString(R.string.id_twitter_app), 0);
            intent2 = builder.b.a(R.string.uri_twitter_app, "alexexample");
        } catch (Exception e) {
            intent2 = builder.b.a(R.string.url_twitter_website, "alexexample");
        }
        builder.b(R.mipmap.twitter, R.string.twitter, new d.h.b.c.a(builder.b, intent2));

        Drawable mediumDrawable = h.b.d.a.a.b(this, R.drawable.ic_medium);
        Uri parse = Uri.parse("https://medium.com/@alexexample");
        Intent mediumIntent = new Intent("android.intent.action.VIEW", parse);
        d.h.b.c.a mediumListener = new d.h.b.c.a(builder.b, mediumIntent);
        // The cast requires ic_medium to decode to a BitmapDrawable. Any other drawable type
        // throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) mediumDrawable).getBitmap();
        builder.j.add(new d.h.b.b.b(bitmap, "Medium", mediumListener));

        Uri parse2 = Uri.parse(builder.b.a.getString(R.string.url_github, "AlexExample"));
        Intent githubIntent = new Intent("android.intent.action.VIEW", parse2);
        builder.b(R.mipmap.github, R.string.github, new d.h.b.c.a(builder.b, githubIntent));

        Uri parse3 = Uri.parse("https://developer-blog.example");
        Intent websiteIntent = new Intent("android.intent.action.VIEW", parse3);
        builder.b(R.mipmap.website, R.string.website, new d.h.b.c.a(builder.b, websiteIntent));

        Intent moreAppsIntent = builder.b.a(R.string.uri_play_store_apps_list, "Alex Example");
        builder.a(R.mipmap.google_play_store, R.string.more_apps, new d.h.b.c.a(builder.b, moreAppsIntent));

        String string3 = getString(R.string.open_source_licenses);
        Intent licensesIntent = new Intent(this, OssLicensesMenuActivity.class);
        d.h.b.c.a licensesListener = new d.h.b.c.a(builder.b, licensesIntent);
        Bitmap licenseBitmap = d.h.b.a.r(builder.a_4, R.mipmap.license);
        builder.k.add(new d.h.b.b.b(licenseBitmap, string3, licensesListener));

        Intent privacyIntent = new Intent("android.intent.action.VIEW",
                Uri.parse("https://privacy-policy.example/app-privacy-policy"));
        builder.a(R.mipmap.privacy, R.string.privacy, new d.h.b.c.a(builder.b, privacyIntent));

        // The view is built from the builder's state at this point, so every item must be added
        // before this call.
        d.h.b.d.b aboutView = new d.h.b.d.b(builder.a_4);
        aboutView.b(builder);
        W().c(aboutView, layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this item id goes back. It reuses onBackPressed so subclasses' result handling also
        // runs. Super still sees every item.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
