package app.home.coroutines

import app.data.LinkFlags
import app.data.LinksTableItem

class CheckInCompleteLinkCoroutine(
    private val viewModel: MainActivityViewModel,
    private val callback: (LinksTableItem) -> Unit,
) {
    suspend operator fun invoke() {
        val lFlag = LinkFlags().apply { fetched = false }.flags
        val incompleteLink = viewModel.repository.getInCompleteLink(lFlag)
        // Unlike the tag coroutines, this callback runs on the caller's dispatcher, not Main.
        callback(incompleteLink)
    }
}
