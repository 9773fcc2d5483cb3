package app.home.coroutines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AllTagsCoroutine(
    private val viewModel: MainActivityViewModel,
    private val callback: (List<Any>) -> Unit,
) {
    suspend operator fun invoke() {
        val tagList = viewModel.repository.getAllTags()
        // The callback switches to Main, while getAllTags runs on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            callback(tagList)
        }
    }
}
