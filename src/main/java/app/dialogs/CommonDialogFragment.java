/*
 * Builds a notice dialog whose title and message sit in an inflated custom layout, with positive
 * and negative buttons and an optional neutral one, and reports clicks and the show event to an
 * ActionListener. The Factory writes every option into the fragment's argument bundle, and
 * onCreateDialog reads them back under the same keys, filling in default button texts for nulls.
 * Each button gets its own ButtonClickListener, and its id picks which listener method runs. The
 * listener lives only in a field, not in the bundle, so it has to be set on each instance; every
 * callback reads the field at the moment it fires.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.jalvetra.saveme.R;

import app.sync.AppUtils;
import kotlin.jvm.internal.Ref;

public final class CommonDialogFragment extends DialogFragment {
    /**
     * Single shared Factory, which the static three-argument newInstance passes to
     * newInstance$default.
     */
    public static final Factory Companion = new Factory();
    /**
     * When null, a button click does nothing beyond the dialog's own closing, and no show callback
     * is made.
     */
    public ActionListener actionListener;

    public interface ActionListener {
        void onPositiveClick();

        void onNegativeClick();

        void onAlertDialogShow(AlertDialog dialog);

        void onNeutralClick();
    }

    public static final class Factory {
        public Factory() {
        }

        // Each set bit in mask replaces the matching argument with its default.
        public static CommonDialogFragment newInstance$default(Factory factory, String title, CharSequence message,
                String positiveButton, String negativeButton, String neutralButton, boolean cancellable,
                boolean showThirdButton, int mask) {
            // Bit 4 covers the positive text, 8 the negative, 16 the neutral, 32 the cancellable
            // flag and 64 the third-button flag; bits 1 and 2 are never checked here, so title and
            // message always pass through as given.
            if ((mask & 4) != 0) {
                positiveButton = "OK";
            }

            if ((mask & 8) != 0) {
                negativeButton = "CANCEL";
            }

            if ((mask & 16) != 0) {
                // With bit 16 the stored text is "NEVER SHOW". Without it the passed text is kept, and
                // onCreateDialog turns a null one into "NEVER SHOW AGAIN".
                neutralButton = "NEVER SHOW";
            }

            if ((mask & 32) != 0) {
                cancellable = true;
            }

            if ((mask & 64) != 0) {
                showThirdButton = false;
            }

            return factory.newInstance(title, message, positiveButton, negativeButton, neutralButton, cancellable,
                    showThirdButton);
        }

        /**
         * Each argument goes into the bundle under a fixed key that onCreateDialog reads back. Null button
         * texts are stored as they are and get their defaults only when the dialog is built.
         */
        public final CommonDialogFragment newInstance(String title, CharSequence message, String positiveButton,
                String negativeButton, String neutralButton, boolean cancellable, boolean showThirdButton) {
            CommonDialogFragment fragment = new CommonDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("EXTRAS_COMMON_DIALOG_TITLE", title);
            bundle.putCharSequence("EXTRAS_COMMON_DIALOG_MESSAGE", message);
            bundle.putString("EXTRAS_COMMON_DIALOG_POSITIVE_BUTTON", positiveButton);
            bundle.putString("EXTRAS_COMMON_DIALOG_NEGATIVE_BUTTON", negativeButton);
            bundle.putString("EXTRAS_COMMON_DIALOG_NEUTRAL_THIRD_BUTTON", neutralButton);
            bundle.putBoolean("EXTRAS_COMMON_DIALOG_CANCELLABLE", cancellable);
            bundle.putBoolean("EXTRAS_COMMON_DIALOG_SHOW_THIRD_BUTTON", showThirdButton);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Static 3-argument form: the other buttons, the cancellable flag and the third-button flag
     * keep the defaults of newInstance$default.
     */
    public static CommonDialogFragment newInstance(String title, CharSequence message, String positiveButton) {
        // Mask 120 is 8 + 16 + 32 + 64, so the result keeps the given positive text and gets
        // "CANCEL", "NEVER SHOW", cancellable true and no third button; the null and false values
        // passed for those are replaced.
        return Factory.newInstance$default(Companion, title, message, positiveButton, null, null, false, false, 120);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(requireContext());
        // A mutable holder starts at true, so a fragment with no arguments builds an empty but
        // cancellable dialog; the same holder object is handed to every ButtonClickListener.
        Ref.BooleanRef cancellable = new Ref.BooleanRef();
        cancellable.element = true;
        Bundle args = getArguments();
        // Without arguments no view, text or button is set, and only the bare dialog with its show
        // listener is returned.
        if (args != null) {
            String title = args.getString("EXTRAS_COMMON_DIALOG_TITLE");
            CharSequence message = args.getCharSequence("EXTRAS_COMMON_DIALOG_MESSAGE");
            String positiveButton = args.getString("EXTRAS_COMMON_DIALOG_POSITIVE_BUTTON");

            if ((positiveButton == null)) {
                positiveButton = "OK";
            }

            String negativeButton = args.getString("EXTRAS_COMMON_DIALOG_NEGATIVE_BUTTON");
            if ((negativeButton == null)) {
                negativeButton = "CANCEL";
            }

            String neutralButton = args.getString("EXTRAS_COMMON_DIALOG_NEUTRAL_THIRD_BUTTON");
            if ((neutralButton == null)) {
                neutralButton = "NEVER SHOW AGAIN";
            }

            // A missing key reads as false, but newInstance always writes both flags.
            boolean cancellableDialog = args.getBoolean("EXTRAS_COMMON_DIALOG_CANCELLABLE");
            cancellable.element = cancellableDialog;
            boolean useThirdButtons = args.getBoolean("EXTRAS_COMMON_DIALOG_SHOW_THIRD_BUTTON");
            Context context = requireContext();
            // The custom layout supplies tvTitle and tvMessage, so title and message are not set
            // through the builder.
            View dialogView = AppUtils.inflateLayoutDefault(context, R.layout.dialog_notice_info, null, false, 12);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
            tvMessage.setText(message);
            alertDialogBuilder.setView(dialogView);

            // Set here on the builder and again on the created dialog below, where outside-touch
            // cancelling is tied to the same value.
            alertDialogBuilder.setCancelable(cancellable.element);

            // Ids 0, 1 and 2 select positive, negative and neutral handling in
            // ButtonClickListener.onClick; the other arguments are the values already read above.
            ButtonClickListener positiveButtonClickListener = new ButtonClickListener(0, dialogView,
                    positiveButton, negativeButton, neutralButton, this,
                    cancellable, alertDialogBuilder, useThirdButtons);

            alertDialogBuilder.setPositiveButton(positiveButton, positiveButtonClickListener);

            ButtonClickListener negativeButtonClickListener = new ButtonClickListener(1, dialogView,
                    positiveButton, negativeButton, neutralButton, this,
                    cancellable, alertDialogBuilder, useThirdButtons);

            alertDialogBuilder.setNegativeButton(negativeButton, negativeButtonClickListener);
            // With the flag off, no neutral button is added even though its text was resolved.
            if (useThirdButtons) {
                ButtonClickListener neutralButtonClickListener = new ButtonClickListener(2, dialogView,
                        positiveButton, negativeButton, neutralButton, this,
                        cancellable, alertDialogBuilder, useThirdButtons);

                alertDialogBuilder.setNeutralButton(neutralButton, neutralButtonClickListener);
            }
        }

        AlertDialog dialog = alertDialogBuilder.create();
        // The flags on the created dialog are what apply from here on, so back-press cancel and
        // outside-touch cancel both follow the stored argument.
        dialog.setCancelable(cancellable.element);
        dialog.setCanceledOnTouchOutside(cancellable.element);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                // The listener is looked up at show time, so one set after onCreateDialog still receives the
                // shown dialog.
                ActionListener listener = CommonDialogFragment.this.actionListener;
                if (listener != null) {
                    listener.onAlertDialogShow(dialog);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Set this, or call setActionListener, before the dialog is shown to receive
     * onAlertDialogShow; click callbacks read the field only when a button is pressed, so a later
     * change still reaches them.
     */
    public final void setOnActionListener(ActionListener onActionListener) {
        this.actionListener = onActionListener;
    }

    /**
     * Same effect as setOnActionListener.
     */
    public final void setActionListener(ActionListener actionListener) {
        setOnActionListener(actionListener);
    }

    /**
     * One instance per dialog button; the constructor captures the values built in onCreateDialog,
     * while onClick dispatches only on id and the fragment's current actionListener.
     */
    public static final class ButtonClickListener implements DialogInterface.OnClickListener {
        /**
         * 0 for the positive, 1 for the negative and 2 for the neutral button.
         */
        public final int id;
        public final Object dialogView;
        public final Object positiveButton;
        public final Object negativeButton;
        public final Object neutralButton;
        public final Object fragment;
        /**
         * The shared Ref.BooleanRef from onCreateDialog, held as Object.
         */
        public final Object cancellable;
        public final Object alertDialogBuilder;
        public final boolean useThirdButtons;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (id) {
                case 0: {
                    ActionListener listener = ((CommonDialogFragment) fragment).actionListener;
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                    break;
                }
                case 1: {
                    ActionListener listener = ((CommonDialogFragment) fragment).actionListener;
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                    break;
                }
                case 2: {
                    ActionListener listener = ((CommonDialogFragment) fragment).actionListener;
                    if (listener != null) {
                        listener.onNeutralClick();
                    }
                    break;
                }
                // onCreateDialog builds only ids 0 to 2, so this branch is reached only when a
                // listener is constructed elsewhere with another id.
                default:
                    throw new NullPointerException();
            }
        }

        public ButtonClickListener(int id, Object dialogView, Object positiveButton, Object negativeButton,
                Object neutralButton, Object fragment, Object cancellable, Object alertDialogBuilder,
                boolean useThirdButtons) {
            this.id = id;
            this.dialogView = dialogView;
            this.positiveButton = positiveButton;
            this.negativeButton = negativeButton;
            this.neutralButton = neutralButton;
            this.fragment = fragment;
            this.cancellable = cancellable;
            this.alertDialogBuilder = alertDialogBuilder;
            this.useThirdButtons = useThirdButtons;
        }
    }
}
