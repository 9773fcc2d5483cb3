package app.session;

import app.sync.AppGlobalFunctionsKt;

/**
 * Holds the state of insertLinkToDB across its suspension points. label records which point to
 * resume at.
 */
@k.i.k.a.e(
    c = "com.jalvetra.linkaive.utils.AppGlobalFunctionsKt",
    f = "AppGlobalFunctions.kt",
    l = {276, 303, 316, 324, 329, 335},
    m = "insertLinkToDB"
)
/* compiled from: AppGlobalFunctions.kt */
public final class InsertLinkToDbContinuation extends k.i.k.a.c {
    public boolean Z$0;
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public Object L$4;
    public Object L$5;
    public Object L$6;
    public Object L$7;
    public int label;
    public Object result;

    public InsertLinkToDbContinuation(k.i.d_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks a resume. The null arguments work because the function restores its
        // state from the saved fields.
        this.label |= Integer.MIN_VALUE;
        return AppGlobalFunctionsKt.insertLinkToDB(null, null, null, null, false, this);
    }
}
