/*
 * Deletes every tag through the view model's repository; it returns no result and takes no
 * callback.
 */
package app.home.coroutines

import kotlinx.coroutines.CoroutineScope

class DeleteAllTagsCoroutine(
    private val viewModel: MainViewModel,
    unused: Any? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        viewModel.repository.deleteAllTags()
    }
}
