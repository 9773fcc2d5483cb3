/*
 * Second step of a deletion: when the earlier task succeeds, it deletes userIdDocRef and waits on
 * that delete. Its fields are shared with UserDataDeleteSuccessListener and
 * UserDataDeleteFailureListener, which report the outcome for syncRequestCode and resume
 * continuation.
 */
package app.sync;

import com.jalvetra.linkaive.services.DatabaseSyncService;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentReference;

import java.util.concurrent.Executor;

import kotlin.coroutines.Continuation;

public final class UserDataDeleter<TResult> implements OnSuccessListener<TResult> {
    public final Continuation continuation;
    public final DatabaseSyncService service;
    public final DocumentReference userIdDocRef;
    public final int syncRequestCode;

    @Override
    public void onSuccess(Object result) {
        // remove userIdDocRef document after webUrlsDocRef is removed
        Task<Void> deleteTask = userIdDocRef.delete();
        UserDataDeleteSuccessListener successListener = new UserDataDeleteSuccessListener<>(this);
        Executor executor = TaskExecutors.MAIN_THREAD;
        // A Task finishes once, as either success or failure, so exactly one of the two listeners
        // runs and the continuation is resumed once; both listeners run on the main thread.
        deleteTask.addOnSuccessListener(executor, successListener);
        deleteTask.addOnFailureListener(executor, new UserDataDeleteFailureListener(this));
    }

    public UserDataDeleter(Continuation continuation, DatabaseSyncService service, DocumentReference webUrlsDocRef,
                           DocumentReference userIdDocRef, int syncRequestCode) {
        this.continuation = continuation;
        this.service = service;
        this.userIdDocRef = userIdDocRef;
        this.syncRequestCode = syncRequestCode;
    }
}
