/*
 * Passes the given tag list to the repository's deleteAllTags overload; with no callback, the
 * caller learns of completion only when invoke returns.
 */
package app.home.coroutines

import app.data.TagsTableItem
import kotlinx.coroutines.CoroutineScope

class DeleteTagsListCoroutine(
    private val viewModel: MainViewModel,
    private val list: List<TagsTableItem>,
    unused: Any? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        viewModel.repository.deleteAllTags(list)
    }
}
