/*
 * Reacts to the end of an account deletion task on the settings screen. On success it resets the
 * sign-in prompt flag, the stored sync counters and the last sync time, then toasts and clears the
 * shown user info. On failure it logs the error and signs the user out. A successful sign-out
 * leaves a persistent snackbar carrying the error text and a Sign-in action; a failed sign-out
 * gets a retry toast.
 */
package app.settings.actions

import android.widget.TextView
import android.widget.Toast
import app.sync.AppUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.jalvetra.linkaive.views.settings.SettingsFragment
import com.jalvetra.saveme.R
import timber.log.Timber

class AccountDeleteListener(private val fragment: SettingsFragment) :
        OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        // Runs before the outcome check, so the delete setting becomes usable again whether the
        // task succeeds or fails.
        fragment.mSettingUserAccountDelete?.isEnabled = true
        if (task.isSuccessful) {

            AppUtils.putPreferenceValue(fragment.appPreferences, "showSignInDialog", true)
            AppUtils.putPreferenceValue(fragment.appPreferences, "lastSyncedLinksCount", 0)
            AppUtils.putPreferenceValue(fragment.appPreferences, "lastSyncedTagsCount", 0)
            AppUtils.putPreferenceValue(fragment.appPreferences, "lastSyncedLinkTagJoinCount", 0)

            // Written as 0L, a Long, while the counters above are written as Int zeros.
            AppUtils.putPreferenceValue(fragment.appPreferences, "localDataLastSyncTime", 0L)

            AppUtils.toastFragment(this.fragment, "Account Deleted")
            // Passing null shows the screen as signed out.
            fragment.updateUserInfo(null)
        } else {
            Timber.e(task.exception, AppUtils.getLogTag(fragment) + ": Account Delete Error")
            // Account deletion failed, so sign out instead
            fragment.signOut(false) { result: Task<Void> ->
                if (result.isSuccessful) {
                    fragment.updateUserInfo(null)
                    // LENGTH_INDEFINITE keeps the message up until it is dismissed or the Sign-in
                    // action, handled by AccountInfoClickListener, is tapped.
                    Snackbar.make(fragment.mView!!,
                            "Backup Deleted. Account Delete Error. (" + task.exception?.message + ")",
                            Snackbar.LENGTH_INDEFINITE).setAction("Sign-in", AccountInfoClickListener(fragment)).apply {
                        // The lookup uses the Material snackbar's internal text view id, so any
                        // failure is only logged and the snackbar is still shown with default
                        // styling.
                        try {
                            val snackbarTextView = this.view.findViewById<TextView>(R.id.snackbar_text)
                            val text = snackbarTextView.text
                            // More lines let the appended exception message show in full rather
                            // than be cut off.
                            if (text.startsWith("Backup Deleted")) snackbarTextView.maxLines = 5
                        } catch (e: Exception) {
                            Timber.e(e, AppUtils.getLogTag(fragment) + ": Snackbar customization error")
                        }
                    }.show()
                } else {
                    Timber.e(result.exception, AppUtils.getLogTag(fragment) + ": Sign-out Error")
                    AppUtils.toastFragment(fragment, "Please retry after sometime", Toast.LENGTH_LONG)
                }
            }
        }
    }
}
