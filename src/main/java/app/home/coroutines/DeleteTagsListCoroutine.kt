package app.home.coroutines

class DeleteTagsListCoroutine(
    private val viewModel: MainActivityViewModel,
    private val list: List<Any>,
) {
    suspend operator fun invoke() {
        // The list is passed on as given, with no check for empty or duplicate entries.
        viewModel.repository.deleteAllTags(list)
    }
}
