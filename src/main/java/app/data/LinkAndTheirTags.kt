/*
 * Pairs one link record with the list of tag records attached to it.
 */
package app.data

data class LinkAndTheirTags(
    val link: LinksTableItem,
    val tags: List<TagsTableItem>
)
