package app.sync;

public final class UserDataDeleteSuccessListener<TResult> implements d.e.a.b.p.e {
    public final UserDataDeleter task;

    /**
     * Reports success for docType, then resumes the suspended caller exactly once from this path.
     */
    @Override
    public void b(Object result) {
        o.a.a.d_5.d("broadCastServiceResult " + AppGlobalFunctionsKt.getLogTag(task.service) + ": User data deleted.",
                new Object[0]);
        AppGlobalFunctionsKt.broadcastServiceResult(task.service, task.docType, true);
        task.continuation.resumeWith(k.g_2.a);
    }

    public UserDataDeleteSuccessListener(UserDataDeleter task) {
        this.task = task;
    }

}
