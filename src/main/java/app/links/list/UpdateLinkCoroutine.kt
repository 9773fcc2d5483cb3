package app.links.list

import app.data.LinksTableItem
import kotlinx.coroutines.CoroutineScope

suspend fun LinksViewModel.updateLinkCoroutine(link: LinksTableItem) {
    // Every field is written, so the item must carry current values, not just changed ones.
    repository.updateLink(link.link_id, link.title, link.description, link.web_url, link.image_url, link.date_saved, link.flags)
}

/**
 * Stores the given link row, as updateLinkCoroutine does, when launched as a coroutine block.
 */
class UpdateLinkCoroutine(
    private val viewModel: LinksViewModel,
    private val link: LinksTableItem,
    unused: Any? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = viewModel.updateLinkCoroutine(link)
}
