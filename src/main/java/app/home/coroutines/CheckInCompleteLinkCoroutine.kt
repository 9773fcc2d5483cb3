/*
 * Builds a flag value with fetched cleared, queries the repository for a link with it, and hands
 * the nullable result to the callback.
 */
package app.home.coroutines

import app.data.LinkFlags
import app.data.LinksTableItem
import kotlinx.coroutines.CoroutineScope

class CheckInCompleteLinkCoroutine(
    private val viewModel: MainViewModel,
    private val callback: (LinksTableItem?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        val lFlag = LinkFlags().apply { fetched = false }.flags
        val incompleteLink = viewModel.repository.getInCompleteLink(lFlag)
        // Runs in the caller's context, not on Dispatchers.Main.
        callback(incompleteLink)
    }
}
