/*
 * Builds an about screen entirely in code. onCreate sets up the action bar, fills a material-about
 * builder with photo, cover, name, version line, links and actions, then installs the built view
 * as full-size content. Social links probe the package manager to choose between an installed
 * app's URI and a website URL. The remaining entries open fixed web addresses, the Play Store or
 * the in-app open-source licenses screen. onOptionsItemSelected turns the toolbar up arrow into
 * back navigation.
 */
package com.jalvetra.linkaive.views.miscellaneous;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.jalvetra.saveme.R;
import com.vansuita.materialabout.builder.AboutBuilder;
import com.vansuita.materialabout.util.IconUtil;
import com.vansuita.materialabout.util.IntentUtil;
import com.vansuita.materialabout.views.AboutView;

import app.session.SlideTransitionActivity;

public final class AboutActivity extends SlideTransitionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so both calls are
        // guarded.
        ActionBar it = getSupportActionBar();
        if (it != null) {
            it.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar it2 = getSupportActionBar();
        if (it2 != null) {
            it2.setTitle("About");
        }
        // The about view fills the content area.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        AboutBuilder builder = AboutBuilder.with(this);
        IntentUtil intentUtil = new IntentUtil(this);
        builder.setPhoto(R.drawable.img_profile);
        builder.setCover(R.drawable.img_background);
        builder.setName("Alex Example");
        builder.setSubTitle(R.string.app_name);
        try {
            // The version resource is formatted with this package's own versionName; the checked
            // NameNotFoundException falls back to the error string resource.
            builder.setBrief(getString(R.string.version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            builder.setBrief(R.string.error);
        }
        builder.setShowAsCard(true);
        builder.setWrapScrollView(true);

        String packageName = getPackageName();
        // IntentUtil fills the uri_play_store_app resource with this app's package name, so the
        // update action targets its own listing.
        Intent intent = intentUtil.intent(R.string.uri_play_store_app, packageName);
        builder.addAction(R.mipmap.update, R.string.update_app, intent);

        // Opens the LinkedIn app when it is installed, otherwise the website.
        Intent linkedInIntent;
        try {
            // Only whether this throws matters; the returned info is discarded. Any exception, not
            // just a missing package, selects the website branch below.
            getPackageManager().getPackageInfo(getString(R.string.id_linkedin_app), 0);
            linkedInIntent = intentUtil.intent(R.string.uri_linkedin_app, "alex.example");
        } catch (Exception e) {
            linkedInIntent = intentUtil.intent(R.string.url_linkedin_website, "alex.example");
        }
        builder.addLink(R.mipmap.linkedin, R.string.linkedin, linkedInIntent);

        // Opens the Twitter app when it is installed, otherwise the website.
        Intent intent2;
        try {
            getPackageManager().getPackageInfo(getString(R.string.id_twitter_app), 0);
            intent2 = intentUtil.intent(R.string.uri_twitter_app, "alexexample");
        } catch (Exception e) {
            intent2 = intentUtil.intent(R.string.url_twitter_website, "alexexample");
        }
        builder.addLink(R.mipmap.twitter, R.string.twitter, intent2);

        // The cast further down requires ic_medium to resolve to a BitmapDrawable, because this
        // addLink overload takes a Bitmap plus a click listener instead of a resource id and
        // intent.
        Drawable mediumDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_medium);
        Uri parse = Uri.parse("https://medium.com/@alexexample");
        Intent mediumIntent = new Intent(Intent.ACTION_VIEW, parse);
        View.OnClickListener mediumListener = intentUtil.clickIntent(mediumIntent);
        Bitmap bitmap = ((BitmapDrawable) mediumDrawable).getBitmap();
        builder.addLink(bitmap, "Medium", mediumListener);

        // The GitHub address comes from the url_github resource formatted with the account name.
        Uri parse2 = Uri.parse(getString(R.string.url_github, "AlexExample"));
        Intent githubIntent = new Intent(Intent.ACTION_VIEW, parse2);
        builder.addLink(R.mipmap.github, R.string.github, githubIntent);

        Uri parse3 = Uri.parse("https://developer-blog.example");
        Intent websiteIntent = new Intent(Intent.ACTION_VIEW, parse3);
        builder.addLink(R.mipmap.website, R.string.website, websiteIntent);

        Intent moreAppsIntent = intentUtil.intent(R.string.uri_play_store_apps_list, "Alex Example");
        builder.addAction(R.mipmap.google_play_store, R.string.more_apps, moreAppsIntent);

        String string3 = getString(R.string.open_source_licenses);
        // The licenses screen is an activity inside this app, so it is wrapped in a click listener
        // for the Bitmap-based addAction overload.
        Intent licensesIntent = new Intent(this, OssLicensesMenuActivity.class);
        View.OnClickListener licensesListener = intentUtil.clickIntent(licensesIntent);
        Bitmap licenseBitmap = IconUtil.getBitmap(this, R.mipmap.license);
        builder.addAction(licenseBitmap, string3, licensesListener);

        Intent privacyIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://privacy-policy.example/app-privacy-policy"));
        builder.addAction(R.mipmap.privacy, R.string.privacy, privacyIntent);

        // build must come after every builder call; entries added later would not appear in the
        // view.
        AboutView aboutView = builder.build();
        setContentView(aboutView, layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; the item is still passed to super after going back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
