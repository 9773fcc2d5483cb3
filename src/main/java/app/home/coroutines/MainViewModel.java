package app.home.coroutines;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.data.AppRepository;
import app.data.LinksTableItem;
import app.data.TagsTableItem;

import common.coroutines.CoroutineHelpers;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

/**
 * Implementation of {@link ViewModel} for use by {@link com.jalvetra.linkaive.views.home.MainActivity}
 */
public final class MainViewModel extends ViewModel implements CoroutineScope {

    /**
     * Parent of every coroutine launched in this scope. onCleared cancels it.
     */
    public Job job;
    public final AppRepository repository;

    @Override public CoroutineContext getCoroutineContext() {
        // Coroutines default to the main thread. Database work is launched with the IO dispatcher
        // explicitly.
        return Dispatchers.getMain().plus(job);
    }

    /**
     * Factory for use to create {@link app.home.coroutines.MainViewModel} instances
     *
     * @param appRepository Instance of {@link AppRepository}
     */
    public static final class Factory implements ViewModelProvider.Factory {

        public final AppRepository repository;

        public Factory(AppRepository appRepository) {
            repository = appRepository;
        }

        @Override public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so this factory always builds a MainViewModel. The cast is
            // unchecked.
            return (T)new MainViewModel(repository);
        }
    }

    /**
     * Looks up one link whose preview is not fetched yet, on IO, and hands it (or null) to the
     * callback on that same dispatcher.
     */
    public final void searchAndSetCheckInToIncompleteMyList(Function1<? super LinksTableItem, Unit> callback) {
        CoroutineHelpers.launch(this, Dispatchers.getIO(), null, new CheckInCompleteLinkCoroutine(this, callback), 2, null);
    }

    /**
     * Loads all tags on IO; the callback gets them on the main thread.
     */
    public final void getAllTags(Function1<? super List<TagsTableItem>, Unit> callback) {
        CoroutineHelpers.launch(this, Dispatchers.getIO(), null, new AllTagsCoroutine(this, callback), 2, null);
    }

    @Override public void onCleared() {
        CoroutineHelpers.cancelJob(job, null, 1, null);
    }

    public MainViewModel(AppRepository appRepository) {
        super();
        repository = appRepository;
        job = CoroutineHelpers.newJob(null, 1);
    }
}
