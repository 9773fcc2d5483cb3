package app.links.list

import app.data.LinksTableItem

suspend fun LinksViewModel.updateLinkCoroutine(link: LinksTableItem) {
    // Every field is written, so the item must carry current values, not just changed ones.
    repository.updateLink(link.link_id, link.title, link.description, link.web_url, link.image_url, link.date_saved, link.flags)
}
