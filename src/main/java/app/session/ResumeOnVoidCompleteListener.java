package app.session;

public final class ResumeOnVoidCompleteListener<TResult> implements d.e.a.b.p.c<Void> {
    public final k.i.d_2 continuation;

    /**
     * Resumes with the task object itself; the resumed code checks its outcome.
     */
    @Override
    public final void a(d.e.a.b.p.g_2<Void> it) {
        continuation.resumeWith(it);
    }

    public ResumeOnVoidCompleteListener(k.i.d_2 continuation) {
        this.continuation = continuation;
    }

}
