package app.session;

public final class ResumeOnTextLinkCompleteListener<TResult> implements d.e.a.b.p.c<d.e.c.u.f_2> {
    public final k.i.d_2 continuation;

    /**
     * Passes the finished task itself to resumeWith; the resumed code must inspect it for the
     * result.
     */
    @Override
    public final void a(d.e.a.b.p.g_2<d.e.c.u.f_2> it) {
        continuation.resumeWith(it);
    }

    public ResumeOnTextLinkCompleteListener(k.i.d_2 continuation) {
        this.continuation = continuation;
    }

}
