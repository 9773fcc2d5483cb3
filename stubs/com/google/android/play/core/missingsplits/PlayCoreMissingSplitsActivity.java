// Stand-in for Play Core's PlayCoreMissingSplitsActivity (com.google.android.play:core, not served
// by any registry): tells the user the installation is incomplete and offers the app's store page.
package com.google.android.play.core.missingsplits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PlayCoreMissingSplitsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle("Installation failed")
                .setMessage("The app is missing required components and must be reinstalled from the Google Play Store.")
                .setPositiveButton("Close", (dialog, which) -> openStorePage())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
                .setPackage("com.android.vending");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store on this device: nothing more can be offered
        }
        finish();
    }
}
