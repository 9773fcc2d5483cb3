package app.sync;

import com.jalvetra.linkaive.services.DatabaseSyncService;

import d.e.a.b.p.d0;
import d.e.a.b.p.i_2;

import java.util.concurrent.Executor;

/**
 * Runs after the first delete succeeds and then deletes the userId document. The success and
 * failure listeners both resume the continuation, so the caller is never left suspended.
 */
public final class UserDataDeleter<TResult> implements d.e.a.b.p.e {
    public final k.i.d_2 continuation;
    public final DatabaseSyncService service;
    public final d.e.c.u.e userIdDocRef;
    public final int docType;

    @Override
    public void b(Object result) {
        // remove userIdDocRef document after webUrlsDocRef is removed
        d.e.a.b.p.g_2<Void> deleteTask = userIdDocRef.a();
        UserDataDeleteSuccessListener successListener = new UserDataDeleteSuccessListener<>(this);
        d0 taskImpl = (d0) deleteTask;
        Executor executor = i_2.a;
        // Attach both outcomes to the same executor so that exactly one of them reports and
        // resumes.
        taskImpl.g(executor, successListener);
        taskImpl.e(executor, new UserDataDeleteFailureListener(this));
    }

    public UserDataDeleter(k.i.d_2 continuation, DatabaseSyncService service, d.e.c.u.e webUrlsDocRef,
                           d.e.c.u.e userIdDocRef, int docType) {
        this.continuation = continuation;
        this.service = service;
        this.userIdDocRef = userIdDocRef;
        this.docType = docType;
    }
}
