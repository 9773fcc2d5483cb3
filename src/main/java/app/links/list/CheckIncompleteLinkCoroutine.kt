/*
 * Fetches one incomplete link from the repository and hands it, possibly null, to the callback on
 * the main dispatcher.
 */
package app.links.list

import app.data.LinkFlags
import app.data.LinksTableItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LinksViewModel.CheckIncompleteLinkCoroutine(callback: (LinksTableItem?) -> Unit) {
    val flags = LinkFlags()
    flags.fetched = false

    var link: LinksTableItem? = repository.getInCompleteLink(flags.flags)

    withContext(Dispatchers.Main) {
        callback(link)
    }
}
