/*
 * Resumes a suspended coroutine when a Task with no result finishes, handing over the finished
 * Task itself so the caller checks success or failure on it.
 */
package app.session;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.coroutines.Continuation;

public final class ResumeOnVoidCompleteListener implements OnCompleteListener<Void> {
    public final Continuation continuation;

    @Override
    public final void onComplete(Task<Void> it) {
        continuation.resumeWith(it);
    }

    public ResumeOnVoidCompleteListener(Continuation continuation) {
        this.continuation = continuation;
    }

}
