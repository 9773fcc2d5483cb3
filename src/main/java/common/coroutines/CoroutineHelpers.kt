/*
 * Each function forwards straight to the kotlinx.coroutines call of the same role. The Job
 * returned is the real one, so Java callers can keep it and later pass it to cancelJob.
 */
package common.coroutines

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Job, cancel and launch for Java callers. The int mask and trailing marker of each call are
 * ignored; a null argument takes the Kotlin default.
 */
object CoroutineHelpers {
    @JvmStatic
    fun newJob(parent: Job?, mask: Int): Job = Job(parent)

    @JvmStatic
    fun cancelJob(job: Job, cause: CancellationException?, mask: Int, marker: Any?) = job.cancel(cause)

    /**
     * The coroutine starts in scope combined with context, so the scope's Job becomes its parent
     * unless context brings a Job of its own.
     */
    @JvmStatic
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext,
        start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit,
        mask: Int,
        marker: Any?
    ): Job = scope.launch(context, start ?: CoroutineStart.DEFAULT, block)
}
