/*
 * Failure path of the user-document delete started by UserDataDeleter. It logs the error,
 * broadcasts false for the request code, and resumes the waiting coroutine with Unit, reading all
 * three from the shared UserDataDeleter.
 */
package app.sync;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.Unit;

import timber.log.Timber;

public final class UserDataDeleteFailureListener implements OnFailureListener {
    public final UserDataDeleter task;

    @Override
    public final void onFailure(Exception it) {
        Timber.e(it, "broadCastServiceResult " + AppUtils.getLogTag(task.service)
                + ": Error deleting userIdDocRef", new Object[0]);
        AppUtils.broadcastServiceResult(task.service, task.syncRequestCode, false);
        task.continuation.resumeWith(Unit.INSTANCE);
    }

    public UserDataDeleteFailureListener(UserDataDeleter task) {
        this.task = task;
    }

}
