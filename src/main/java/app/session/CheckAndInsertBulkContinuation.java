/*
 * Holds the saved state of a suspended call to AppUtils.insertUrlsAndTags between its suspension
 * points, following Kotlin's coroutine continuation pattern. The annotation names the suspend
 * function for debugging.
 */
package app.session;

import app.sync.AppUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(
    c = "com.jalvetra.linkaive.utils.AppGlobalFunctionsKt",
    f = "AppGlobalFunctions.kt",
    l = {224, 240, 254, 266},
    m = "checkAndInsertBulkTextLinksOrHashMapToDB"
)
/* compiled from: AppGlobalFunctions.kt */
public final class CheckAndInsertBulkContinuation extends ContinuationImpl {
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

    public CheckAndInsertBulkContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit marks this object as being resumed, so the called function reuses
        // it and continues from the point kept in label's lower bits.
        this.label |= Integer.MIN_VALUE;
        return AppUtils.insertUrlsAndTags(null, null, null, null, false, null, this);
    }
}
