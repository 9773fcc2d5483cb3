/*
 * Loads every untagged link from the repository and publishes the list through the given LiveData.
 */
package app.links.list

import androidx.lifecycle.MutableLiveData
import app.data.LinkAndTheirTags

suspend fun LinksViewModel.GetAllUntaggedLinksCoroutine(mutedLinksLiveData: MutableLiveData<List<LinkAndTheirTags>>) {
    mutedLinksLiveData.value = repository.getAllUntaggedLinks()
}
