/*
 * Success counterpart of UserDataDeleteFailureListener for the delete that UserDataDeleter starts.
 * It reads the service, request code and continuation from the same UserDataDeleter, so both paths
 * report to one caller.
 */
package app.sync;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.Unit;

import timber.log.Timber;

public final class UserDataDeleteSuccessListener<TResult> implements OnSuccessListener<TResult> {
    public final UserDataDeleter task;

    /**
     * Reports success for syncRequestCode, then resumes the suspended caller once from this path.
     */
    @Override
    public void onSuccess(Object result) {
        // Runs on the main thread, since UserDataDeleter registers it with
        // TaskExecutors.MAIN_THREAD.
        Timber.d("broadCastServiceResult " + AppUtils.getLogTag(task.service) + ": User data deleted.",
                new Object[0]);
        AppUtils.broadcastServiceResult(task.service, task.syncRequestCode, true);
        task.continuation.resumeWith(Unit.INSTANCE);
    }

    public UserDataDeleteSuccessListener(UserDataDeleter task) {
        this.task = task;
    }

}
