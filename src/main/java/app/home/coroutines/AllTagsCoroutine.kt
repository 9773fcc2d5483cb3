/*
 * Loads the tag list from the view model's repository and passes it to the callback on the main
 * dispatcher. It can run as a scope-taking suspend lambda or be called directly.
 */
package app.home.coroutines

import app.data.TagsTableItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AllTagsCoroutine(
    private val viewModel: MainViewModel,
    private val callback: (List<TagsTableItem>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        val tagList = viewModel.repository.getAllTags()
        withContext(Dispatchers.Main) {
            callback(tagList)
        }
    }
}
