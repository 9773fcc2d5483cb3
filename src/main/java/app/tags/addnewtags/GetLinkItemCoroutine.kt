/*
 * Fetches the link item for linkId and stores it in mutableResult.
 */
package app.tags.addnewtags

suspend fun getLinkItemCoroutine(
    viewModel: AddNewTagsViewModel,
    linkId: Long
) {
    val result= viewModel.repository.getLinkItemFor(linkId)
    viewModel.mutableResult.value = result
}
