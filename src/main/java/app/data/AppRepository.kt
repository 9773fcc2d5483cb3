/*
 * Serves as one shared access point that passes link, tag and link-tag relation work straight to
 * three DAOs, adding logic only in a few reads. Methods returning LiveData are observed and
 * deliver updates as the tables change, while suspend methods must be called from a coroutine. The
 * search, the lookup by id list and the untagged-links query run their results through notDeleted,
 * so links flagged as deleted are dropped there; the other reads return DAO results unchanged.
 */
package app.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import java.util.Calendar

class AppRepository private constructor(
    private val linksDAO: LinkDao,
    private val tagsDAO: TagDao,
    private val linkTagRelationDAO: LinkTagDao
) {
    companion object {
        /**
         * Volatile so that a thread reading instance outside the lock sees a write made by another
         * thread inside it.
         */
        @Volatile
        private var instance: AppRepository? = null

        /**
         * Double-checked locking: the unlocked check is the fast path, and the second check inside
         * synchronized stops two racing threads from each building a repository. Once an instance
         * exists, the DAOs passed to later calls are ignored.
         */
        fun getInstance(linksDAO: LinkDao, tagsDAO: TagDao, linkTagRelationDAO: LinkTagDao) =
            instance
                ?: synchronized(this) {
                    instance
                        ?: AppRepository(linksDAO, tagsDAO, linkTagRelationDAO).also {
                            instance = it
                        }
                }
    }

    /**
     * Link Table Interactions
     * */
    suspend fun insertLinkUrl(link: String, date: Calendar) =
        linksDAO.insertLink(LinksTableItem(link, date))

    fun getLinkTagPairsForAsync(linkId: Long): LiveData<List<LinkAndTheirTags>> =
        linksDAO.getLinkTagPairsForAsync(linkId)

    suspend fun getLinkItemFor(linkId: Long) = linksDAO.getLinkItemFor(linkId)
    suspend fun getLinkItemForUrl(linkUrl: String) = linksDAO.getLinkItemForUrl(linkUrl)

    suspend fun deleteLink(linkData: LinksTableItem) = linksDAO.deleteLink(linkData)

    fun getAllLinkTagPairsNewestFirstAsync() = linksDAO.getAllLinkTagPairsNewestFirstAsync()

    suspend fun getAllLinkTagPairsNewestFirst() = linksDAO.getAllLinkTagPairsNewestFirst()

    fun getAllLinkTagPairsOldestFirstAsync() = linksDAO.getAllLinkTagPairsOldestFirstAsync()

    /**
     * Transformations.map applies the filter again on every emission of the DAO's LiveData, so
     * flagged links stay out of live search results as the table changes.
     */
    fun searchLinksLikeAsync(searchString: String): LiveData<List<LinkAndTheirTags>> =
        Transformations.map(linksDAO.searchLinksLikeAsync(searchString)) { it.notDeleted() }

    fun getAllLinkIdsForTagId(id: Long) = linkTagRelationDAO.getAllLinkIdsForTagId(id)
    /**
     * Same filtering as the search, applied to the links whose ids were passed in, for example ids
     * gathered through getAllLinkIdsForTagId.
     */
    fun getAllLinkAndTheirTags(linkIds: List<Long>) = Transformations.map(linksDAO.getAllLinkAndTheirTags(linkIds)) { it.notDeleted() }

    suspend fun getInCompleteLink(flags: Int): LinksTableItem? = linksDAO.getInCompleteLink(flags)

    /**
     * Untagged means having no relation row at all, for example rows (1,a), (1,b) and (3,a) give
     * ids [1,1,3], distinct turns that into [1,3], and every link other than 1 and 3 is returned,
     * minus those flagged deleted.
     */
    suspend fun getAllUntaggedLinks(): List<LinkAndTheirTags> {
        // A link shows up once per tag here, so the list is deduplicated before being handed to
        // the exclusion query.
        val allLinkIdsInRelation = linkTagRelationDAO.getAllLinkIds()
        return linksDAO.getAllLinksExceptThese(allLinkIdsInRelation.distinct()).notDeleted()
    }

    suspend fun deleteAllMarkedLinks() = linksDAO.deleteAllMarkedLinks()

    // Links marked deleted wait for deleteAllMarkedLinks; until then they stay out of every list.
    private fun List<LinkAndTheirTags>.notDeleted() = filter { !LinkFlags(it.link.flags).isDeleted }

    suspend fun getAllInCompleteLinksNewestFirst(flags: Int) = linksDAO.getAllInCompleteLinksNewestFirst(flags)
    suspend fun getAllInCompleteLinksOldestFirst(flags: Int) = linksDAO.getAllInCompleteLinksOldestFirst(flags)

    suspend fun updateLink(id: Long, title: String?, description: String?, webUrl: String?, imageUrl: String?, dateSaved: Calendar, flags: Int) =
        linksDAO.updateLink(id, title, description, webUrl, imageUrl, dateSaved, flags)


    /**
     * Tags Table Interactions
     * */
    suspend fun insertTag(tag: String) =
        tagsDAO.insertTag(TagsTableItem(tag))

    suspend fun getTagItemForTag(tag: String) = tagsDAO.getTagItemForTag(tag)

    fun getTagForIdAsync(tagId: Long) = tagsDAO.getTagForId(tagId)

    fun getAllTagsAsync() = tagsDAO.getAllTags()
    suspend fun getAllTags() = tagsDAO.getAllTagsSync()

    suspend fun getTagsRowCount() = tagsDAO.getTagsRowCount()
    suspend fun deleteAllTags() = tagsDAO.deleteAllTags()

    /**
     * Overload that deletes only the given tag rows, unlike the no-argument version above.
     */
    suspend fun deleteAllTags(tags: List<TagsTableItem>) = tagsDAO.deleteAllTags(tags)


    /**
     * Links Tags Relation Table Interactions
     * */
    suspend fun insertAllTagsTo(
        entries: List<LinkTagRelationsTableItem>
    ) = linkTagRelationDAO.insertAllTagsTo(entries)

    /**
     * Removes the given link-tag pairs from the relation table; the link and tag rows themselves
     * are not touched here.
     */
    suspend fun deleteAllTagsFor(entries: List<LinkTagRelationsTableItem>) =
        linkTagRelationDAO.deleteAllTagsFor(entries)

    suspend fun getAllLinksTagsRelation() = linkTagRelationDAO.getAllLinksTagsRelation()

}
