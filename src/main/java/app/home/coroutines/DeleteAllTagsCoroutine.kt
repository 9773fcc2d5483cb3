package app.home.coroutines

class DeleteAllTagsCoroutine(
    private val viewModel: MainActivityViewModel,
) {
    suspend operator fun invoke() {
        // There is no callback, so completion is known only when this call returns.
        viewModel.repository.deleteAllTags()
    }
}
