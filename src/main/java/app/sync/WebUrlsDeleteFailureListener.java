package app.sync;

import com.jalvetra.linkaive.services.DatabaseSyncService;

public final class WebUrlsDeleteFailureListener implements d.e.a.b.p.d_2 {
    public final k.i.d_2 continuation;
    public final DatabaseSyncService service;
    public final int docType;

    /**
     * Ends the deletion at this failure by broadcasting false for docType and resuming the caller,
     * so the caller does not wait forever.
     */
    @Override
    public final void c(Exception it) {
        o.a.a.d_5.j(it, "broadCastServiceResult " + AppGlobalFunctionsKt.getLogTag(service)
                + ": Error deleting webUrlsDocNumRef", new Object[0]);
        AppGlobalFunctionsKt.broadcastServiceResult(service, docType, false);
        continuation.resumeWith(k.g_2.a);
    }

    public WebUrlsDeleteFailureListener(k.i.d_2 continuation, DatabaseSyncService service,
                                        d.e.c.u.e webUrlsDocRef, d.e.c.u.e userIdDocRef, int docType) {
        this.continuation = continuation;
        this.service = service;
        this.docType = docType;
    }

}
