/*
 * Failure listener that reports a failed Firestore delete to DatabaseSyncService. It works like
 * UserDataDeleteFailureListener but holds its own continuation, service and request code rather
 * than reading them from a UserDataDeleter.
 */
package app.sync;

import com.jalvetra.linkaive.services.DatabaseSyncService;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.DocumentReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import timber.log.Timber;

public final class WebUrlsDeleteFailureListener implements OnFailureListener {
    public final Continuation continuation;
    public final DatabaseSyncService service;
    public final int syncRequestCode;

    /**
     * Ends the deletion at this failure by broadcasting false for syncRequestCode and resuming the
     * caller, so the caller does not wait forever.
     */
    @Override
    public final void onFailure(Exception it) {
        Timber.e(it, "broadCastServiceResult " + AppUtils.getLogTag(service)
                + ": Error deleting webUrlsDocNumRef", new Object[0]);
        AppUtils.broadcastServiceResult(service, syncRequestCode, false);
        // The caller resumes with Unit, as on the success paths, so the resume value alone does
        // not show that this delete failed.
        continuation.resumeWith(Unit.INSTANCE);
    }

    public WebUrlsDeleteFailureListener(Continuation continuation, DatabaseSyncService service,
                                        DocumentReference webUrlsDocRef, DocumentReference userIdDocRef, int syncRequestCode) {
        this.continuation = continuation;
        this.service = service;
        this.syncRequestCode = syncRequestCode;
    }

}
