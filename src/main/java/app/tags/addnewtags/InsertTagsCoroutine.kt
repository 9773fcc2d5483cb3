package app.tags.addnewtags

import app.data.LinkTagRelationsTableItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun insertTagsCoroutine(
    viewModel: AddNewTagsViewModel,
    oldTagsList: List<Long>,
    linkId: Long,
    tagNames: List<String>,
    whenDone: () -> Unit
){
    // Old relations are deleted before new ones are inserted, so the link ends up tied to exactly
    // the tags in tagNames.
    val repository= viewModel.repository
    /** Remove any previous tags that are attached to this link */
    oldTagsList.mapTo(mutableListOf()){
        LinkTagRelationsTableItem(linkId, it)
    }.apply {
        // Skips the delete call when the link had no previous tags.
        if (!this.isNullOrEmpty()){
            viewModel.repository.deleteAllTagsFor(this)
        }
    }
    /** Add & Fetch all the Selected Tags to/from TagsTable and fetch their respective ID Values */
    mutableListOf<Long>().apply {
        // Names already in the tags table reuse their id; new names are inserted and the returned
        // id is used.
        tagNames.forEach {
            repository.getTagItemForTag(it)?.let { tagItem-> add(tagItem.tag_id )}
                ?: run {
                add(repository.insertTag(it))}
        }
    }.mapTo(mutableListOf()){
        LinkTagRelationsTableItem(linkId, it)
    }.let{
        repository.insertAllTagsTo(it)
    }
    // Only the callback is moved to the main thread; the repository calls above run in the
    // caller's context.
    withContext(Dispatchers.Main){
        /* Notify the caller on the main thread */
        whenDone.invoke()
    }
}

/**
 * [insertTagsCoroutine] as a coroutine body that Java can hand to launch; the trailing
 * constructor argument is not used.
 */
class InsertTagsCoroutine(
    private val viewModel: AddNewTagsViewModel,
    private val oldTagsList: List<Long>,
    private val linkId: Long,
    private val tagNames: List<String>,
    private val whenDone: () -> Unit,
    @Suppress("UNUSED_PARAMETER") unused: Any? = null
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        insertTagsCoroutine(viewModel, oldTagsList, linkId, tagNames, whenDone)
}
