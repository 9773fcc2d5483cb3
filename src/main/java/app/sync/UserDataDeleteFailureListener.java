package app.sync;

public final class UserDataDeleteFailureListener implements d.e.a.b.p.d_2 {
    public final UserDataDeleter task;

    /**
     * A failed delete still resumes the caller normally. The failure is visible only through the
     * false broadcast.
     */
    @Override
    public final void c(Exception it) {
        o.a.a.d_5.j(it, "broadCastServiceResult " + AppGlobalFunctionsKt.getLogTag(task.service)
                + ": Error deleting userIdDocRef", new Object[0]);
        AppGlobalFunctionsKt.broadcastServiceResult(task.service, task.docType, false);
        task.continuation.resumeWith(k.g_2.a);
    }

    public UserDataDeleteFailureListener(UserDataDeleter task) {
        this.task = task;
    }

}
