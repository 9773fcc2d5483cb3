// Stand-in for FirebaseUI's sign-in screen KickoffActivity (com.firebaseui:firebase-ui-auth; the
// served 7.x needs the unserved firebase-auth): built in code, an e-mail field and a "Sign in"
// button. Signing in makes that e-mail the FirebaseAuth stand-in's current user and returns
// RESULT_OK with an IdpResponse; without a network it returns an ErrorCodes.NO_NETWORK error; back
// returns RESULT_CANCELED with no response. The field is android.R.id.edit, the button
// android.R.id.button1. EXTRA_EMAIL_VERIFIED=false (a test's choice) signs in with an unverified
// e-mail.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class KickoffActivity extends Activity {
    static final String EXTRA_THEME = "extra_theme";
    static final String EXTRA_LOGO = "extra_logo";
    static final String EXTRA_TOS_URL = "extra_tos_url";
    static final String EXTRA_PRIVACY_POLICY_URL = "extra_privacy_policy_url";
    public static final String EXTRA_EMAIL_VERIFIED = "extra_email_verified";

    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        TextView title = new TextView(this);
        title.setText("Sign in with email");
        layout.addView(title);

        emailField = new EditText(this);
        emailField.setId(android.R.id.edit);
        emailField.setHint("Email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailField);

        Button signInButton = new Button(this);
        signInButton.setId(android.R.id.button1);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(v -> signIn());
        layout.addView(signInButton);

        String tosUrl = getIntent().getStringExtra(EXTRA_TOS_URL);
        String privacyPolicyUrl = getIntent().getStringExtra(EXTRA_PRIVACY_POLICY_URL);
        if (tosUrl != null && privacyPolicyUrl != null) {
            TextView terms = new TextView(this);
            terms.setText("By continuing, you agree to our Terms of Service " + tosUrl
                    + " and Privacy Policy " + privacyPolicyUrl);
            terms.setAutoLinkMask(Linkify.WEB_URLS);
            layout.addView(terms);
        }
        setContentView(layout);
    }

    private void signIn() {
        String email = emailField.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Enter a valid email address");
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            FirebaseUiException error = new FirebaseUiException(ErrorCodes.NO_NETWORK, "No internet connection");
            setResult(RESULT_CANCELED, new IdpResponse(null, null, error).toIntent());
            finish();
            return;
        }
        // No password is asked for or checked: any well-formed e-mail signs in at once, unlike
        // FirebaseUI's e-mail flow, which asks for a password or creates one for a new account.
        FirebaseAuth.getInstance().signInWithEmail(email, getIntent().getBooleanExtra(EXTRA_EMAIL_VERIFIED, true));
        setResult(RESULT_OK, new IdpResponse("password", email, null).toIntent());
        finish();
    }
}
