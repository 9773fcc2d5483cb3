/*
 * Completion listener for a verification-email task on the main activity: a successful task shows
 * a toast asking the user to verify, and a failed one shows nothing.
 */
package app.home.coroutines;

import app.sync.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalvetra.linkaive.views.home.MainActivity;

public final class VerificationEmailListener implements OnCompleteListener<Void> {

    public final MainActivity activity;

    @Override public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            AppUtils.toastHere(activity, "Verification email sent, please verify");
        }
    }

    public VerificationEmailListener(MainActivity activity) { this.activity = activity; }
}
