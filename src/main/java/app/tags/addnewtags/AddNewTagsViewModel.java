package app.tags.addnewtags;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.data.AppRepository;
import app.data.LinksTableItem;
import app.data.TagsTableItem;

import common.coroutines.CoroutineHelpers;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

/**
 * Implementation of {@link ViewModel} for use by {@link com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity}
 */
public final class AddNewTagsViewModel extends ViewModel implements CoroutineScope {

    /**
     * Parent of every coroutine launched in this scope. onCleared cancels it, which stops pending
     * work once the view model is discarded.
     */
    public Job job;
    public final LiveData<LinksTableItem> result;
    public final MutableLiveData<LinksTableItem> mutableResult;
    public final AppRepository repository;

    @Override public CoroutineContext getCoroutineContext() {
        // Coroutines default to the main thread unless a launch passes another dispatcher, as the
        // IO launches do.
        return Dispatchers.getMain().plus(job);
    }

    /**
     * Factory for use to create {@link AddNewTagsViewModel} instances
     *
     * @param appRepository Instance of {@link AppRepository}
     */
    public static final class Factory implements ViewModelProvider.Factory {

        public final AppRepository repository;

        public Factory(AppRepository appRepository) {
            repository = appRepository;
        }

        @Override public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so this factory always builds an AddNewTagsViewModel. The
            // cast is unchecked and only holds when that class is requested.
            return (T)new AddNewTagsViewModel(repository);
        }
    }

    @Override public void onCleared() {
        CoroutineHelpers.cancelJob(job, null, 1, null);
    }

    /**
     * Returns a list of all tags when observed
     *
     * @return List of tags exposed as {@link LiveData}
     */
    public final LiveData<List<TagsTableItem>> getAllTags() {
        // Hands back the repository's LiveData for all tags.
        return repository.getAllTagsAsync();
    }

    public AddNewTagsViewModel(AppRepository appRepository) {
        super();
        repository = appRepository;
        job = CoroutineHelpers.newJob(null, 1);
        mutableResult = new MutableLiveData<>();
        // The same object as mutableResult, exposed as read-only LiveData.
        result = mutableResult;
    }
}
