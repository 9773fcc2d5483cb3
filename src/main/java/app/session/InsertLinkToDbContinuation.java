/*
 * Holds the saved state of a suspended call to AppUtils.insertLinkToDb between its suspension
 * points, in the same shape as CheckAndInsertBulkContinuation.
 */
package app.session;

import app.sync.AppUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(
    c = "com.jalvetra.linkaive.utils.AppGlobalFunctionsKt",
    f = "AppGlobalFunctions.kt",
    l = {276, 303, 316, 324, 329, 335},
    m = "insertLinkToDB"
)
/* compiled from: AppGlobalFunctions.kt */
public final class InsertLinkToDbContinuation extends ContinuationImpl {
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

    public InsertLinkToDbContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit tells insertLinkToDb that this object is being resumed, so it reuses it
        // rather than starting over, with the resume point in label's lower bits.
        this.label |= Integer.MIN_VALUE;
        return AppUtils.insertLinkToDb(null, null, null, null, false, this);
    }
}
