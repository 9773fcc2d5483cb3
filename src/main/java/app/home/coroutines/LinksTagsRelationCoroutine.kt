package app.home.coroutines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LinksTagsRelationCoroutine(
    private val viewModel: MainActivityViewModel,
    private val callback: (List<Any>) -> Unit,
) {
    suspend operator fun invoke() {
        // This fetch runs on the caller's dispatcher, and only the callback moves to Main.
        val relationList = viewModel.repository.getAllLinksTagsRelation()
        // Deliver the result on the main thread
        withContext(Dispatchers.Main) {
            callback(relationList)
        }
    }
}
