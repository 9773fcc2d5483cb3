/*
 * An instance is itself a suspend function of a CoroutineScope, so it can be launched as a
 * coroutine block. invoke ignores the scope it is given and hands the callback to viewModel.
 */
package app.links.list

import app.data.LinksTableItem
import kotlinx.coroutines.CoroutineScope

/**
 * Pull-to-refresh work: looks up one unfetched link and hands it (or null) to the callback on Main.
 */
class RefreshLinksCoroutine(
    private val viewModel: LinksViewModel,
    private val callback: (LinksTableItem?) -> Unit,
    unused: Any? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = viewModel.CheckIncompleteLinkCoroutine(callback)
}
