/*
 * Resumes a suspended coroutine when a Firestore document fetch finishes, passing the finished
 * Task itself as the resume value. The caller gets it whether the fetch succeeded or failed and
 * must check the Task.
 */
package app.session;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import kotlin.coroutines.Continuation;

public final class ResumeOnTextLinkCompleteListener implements OnCompleteListener<DocumentSnapshot> {
    public final Continuation continuation;

    @Override
    public final void onComplete(Task<DocumentSnapshot> it) {
        continuation.resumeWith(it);
    }

    public ResumeOnTextLinkCompleteListener(Continuation continuation) {
        this.continuation = continuation;
    }

}
