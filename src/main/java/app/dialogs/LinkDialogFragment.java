/*
 * Shows an "Add New Link" dialog with a single URL field. Its ADD button stays enabled only while
 * the trimmed text passes a network-URL check, and ADD starts an activity with a plain-text share
 * intent carrying the trimmed URL, then closes the dialog. onCreateDialog creates the AlertDialog
 * and hands the same inflated view and dialog to the button listener, the text watcher and the
 * editor-action listener, which all find the field by id. ADD starts disabled when the dialog is
 * shown. UrlTextWatcher then enables or disables it after each edit, and the keyboard's Done key
 * clicks ADD only while it is enabled.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalvetra.linkaive.views.standalone.IntentHandlerStandaloneActivity;
import com.jalvetra.saveme.R;

import app.sync.AppUtils;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class LinkDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = this.requireContext();
        View view = AppUtils.inflateLayoutDefault(context, R.layout.fragment_add_link_dialog, null, false, 8);
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this.requireContext());
        dialogBuilder.setTitle("Add New Link");
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        // Id 0 handles ADD and id 1 handles CANCEL; both keep the fragment and the inflated view
        // so they can reach the URL field later.
        LinkButtonListener positiveButtonListener = new LinkButtonListener(0, this, view);
        dialogBuilder.setPositiveButton("ADD", positiveButtonListener);
        LinkButtonListener negativeButtonListener = new LinkButtonListener(1, this, view);

        dialogBuilder.setNegativeButton("CANCEL", negativeButtonListener);

        // Created here so that the watcher and the editor listener can hold this AlertDialog
        // instance and reach its buttons.
        AlertDialog alertDialog = dialogBuilder.create();
        TextInputEditText urlEditText = (TextInputEditText) view.findViewById(R.id.textInputEditText_urlLink);
        // The keyboard is asked to hide before the dialog is shown, and clearFocus below keeps the
        // field from taking focus at once.
        AppUtils.hideKeyboard(urlEditText);
        ((TextInputEditText) view.findViewById(R.id.textInputEditText_urlLink)).setHorizontallyScrolling(false);
        TextInputEditText urlInput = (TextInputEditText) view.findViewById(R.id.textInputEditText_urlLink);
        // With horizontal scrolling off, a long URL wraps onto up to 20 lines instead of scrolling
        // sideways in one line.
        urlInput.setMaxLines(20);
        UrlEditorActionListener editorActionListener = new UrlEditorActionListener(alertDialog);
        ((TextInputEditText) view.findViewById(R.id.textInputEditText_urlLink)).setOnEditorActionListener(editorActionListener);
        TextWatcher urlTextWatcher = new LinkDialogFragment.UrlTextWatcher(view, alertDialog);
        ((TextInputEditText) view.findViewById(R.id.textInputEditText_urlLink)).addTextChangedListener(urlTextWatcher);
        ((TextInputEditText) view.findViewById(R.id.textInputEditText_urlLink)).clearFocus();
        // The field starts empty and the watcher only runs after an edit, so ADD is disabled when
        // the dialog is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                // Looked up inside onShow because an AlertDialog sets up its buttons only when it
                // is first shown, so they may not exist right after create.
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                AppUtils.disableWithAlpha(positiveButton);
            }
        });
        // getWindow may return null, so the soft-input mode is set only when a window exists.
        Window alertDialogWindow = alertDialog.getWindow();
        if (alertDialogWindow != null) {
            // The window resizes above the keyboard instead of being covered by it.
            alertDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public LinkDialogFragment() {
    }

    /**
     * One listener class for both dialog buttons; id picks the branch, and fragment and view are
     * stored as Object and cast back on each click.
     */
    public static final class LinkButtonListener implements DialogInterface.OnClickListener {
        public final int id;
        public final Object fragment;
        public final Object view;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (id) {
                case 0: {
                    TextInputEditText urlEditText = (TextInputEditText) ((View) view).findViewById(R.id.textInputEditText_urlLink);
                    String url = String.valueOf(urlEditText.getText());

                    // Trims characters up to and including the space from both ends.
                    int startIndex = 0;
                    boolean startFound = false;
                    int endIndex = url.length() - 1;

                    // For example, "  a.com " has length 8: startIndex moves past indices 0 and 1
                    // to 2, then endIndex drops from 7 to 6, giving subSequence(2, 7) = "a.com".
                    // For empty or all-blank text, startIndex ends past endIndex and the result is
                    // "".
                    while (startIndex <= endIndex) {
                        boolean isBlank = url.charAt(!startFound ? startIndex : endIndex) <= ' ';

                        if (!startFound) {
                            if (!isBlank) {
                                startFound = true;
                            } else {
                                ++startIndex;
                            }
                        } else {
                            if (!isBlank) {
                                break;
                            }

                            --endIndex;
                        }
                    }

                    url = url.subSequence(startIndex, endIndex + 1).toString();

                    LinkDialogFragment linkDialogFragment = (LinkDialogFragment) this.fragment;
                    Context context = linkDialogFragment.requireContext();
                    linkDialogFragment.startActivity(IntentHandlerStandaloneActivity.createShareIntent(context, url, "text/plain"));
                    TextInputEditText editText = (TextInputEditText) ((View) this.view).findViewById(R.id.textInputEditText_urlLink);
                    // Both buttons hide the keyboard before dismiss is called.
                    AppUtils.hideKeyboard(editText);
                    ((LinkDialogFragment) this.fragment).dismiss();
                    break;
                }
                // CANCEL only hides the keyboard and closes; the typed text is dropped.
                case 1: {
                    TextInputEditText editText = (TextInputEditText) ((View) view).findViewById(R.id.textInputEditText_urlLink);
                    AppUtils.hideKeyboard(editText);
                    ((LinkDialogFragment) this.fragment).dismiss();
                    break;
                }
                default:
                    // Only ids 0 and 1 are constructed in onCreateDialog.
                    throw new NullPointerException();
            }

        }

        public LinkButtonListener(int id, Object fragment, Object view) {
            this.id = id;
            this.fragment = fragment;
            this.view = view;
        }
    }

    public static final class UrlTextWatcher implements TextWatcher {
        public final View view;
        public final AlertDialog dialog;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field is found through the stored view on every change, and the text gets the
            // same trim as in the ADD handler, so spaces alone never enable ADD.
            TextInputEditText urlEditText = (TextInputEditText) this.view.findViewById(R.id.textInputEditText_urlLink);
            String url = String.valueOf(urlEditText.getText());

            // Trims characters up to and including the space from both ends.
            int startIndex = 0;
            boolean startFound = false;
            int endIndex = url.length() - 1;

            while (startIndex <= endIndex) {
                boolean isBlank = url.charAt(!startFound ? startIndex : endIndex) <= ' ';

                if (!startFound) {
                    if (!isBlank) {
                        startFound = true;
                    } else {
                        ++startIndex;
                    }
                } else {
                    if (!isBlank) {
                        break;
                    }

                    --endIndex;
                }
            }

            url = url.subSequence(startIndex, endIndex + 1).toString();

            // There are three outcomes: empty text after trimming disables ADD with no error
            // shown, a valid URL clears the error and fully enables ADD, and an invalid one shows
            // "Invalid URL" and disables ADD.
            if (url.length() > 0) {
                // A link without a scheme is checked as an https link.
                if (AppUtils.isValidNetworkUrl(!kotlin.text.StringsKt.startsWith(url, "https://", true) && !kotlin.text.StringsKt.startsWith(url, "http://", true)
                        ? "https://" + url : url)) {
                    TextInputLayout urlLayout = (TextInputLayout) this.view.findViewById(R.id.textInputLayout_urlLink);
                    urlLayout.setError(null);
                    Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Both the enabled state and the alpha are set, so the button looks and acts
                    // active again.
                    positiveButton.setEnabled(true);
                    positiveButton.setAlpha(1.0F);
                } else {
                    TextInputLayout urlLayout = (TextInputLayout) this.view.findViewById(R.id.textInputLayout_urlLink);
                    urlLayout.setError("Invalid URL");
                    Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    AppUtils.disableWithAlpha(positiveButton);
                }
            } else {
                TextInputLayout urlLayout = (TextInputLayout) this.view.findViewById(R.id.textInputLayout_urlLink);
                urlLayout.setError(null);
                Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                AppUtils.disableWithAlpha(positiveButton);
            }

        }

        public UrlTextWatcher(View view, AlertDialog dialog) {
            this.view = view;
            this.dialog = dialog;
        }
    }

    /**
     * Lets the keyboard's Done action act as a press on ADD.
     */
    public static final class UrlEditorActionListener implements TextView.OnEditorActionListener {
        public final AlertDialog dialog;

        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Done is consumed even while ADD is disabled, so text that failed the check is never
            // submitted from the keyboard.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton.isEnabled()) {
                    // performClick goes through the dialog's normal button handling, so
                    // LinkButtonListener id 0 runs and the dialog is dismissed.
                    this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }

                return true;
            } else {
                // Other actions return false so the field handles them itself.
                return false;
            }
        }

        public UrlEditorActionListener(AlertDialog dialog) {
            this.dialog = dialog;
        }
    }
}
