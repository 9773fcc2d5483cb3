/*
 * Fetches link-tag relations from the repository in the caller's context before the callback runs.
 */
package app.home.coroutines

import app.data.LinkTagRelationsTableItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LinksTagsRelationCoroutine(
    private val viewModel: MainViewModel,
    private val callback: (List<LinkTagRelationsTableItem>) -> Unit,
    unused: Any? = null,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Lets an instance stand in for a scope-taking suspend lambda; the scope argument is ignored.
     */
    override suspend fun invoke(p1: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        val relationList = viewModel.repository.getAllLinksTagsRelation()
        // Deliver the result on the main thread
        withContext(Dispatchers.Main) {
            callback(relationList)
        }
    }
}
