package app.tags.addnewtags

import app.data.LinkTagRelationsTableItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun insertTagsCoroutine(
    viewModel: AddNewTagsActivityViewModel,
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
