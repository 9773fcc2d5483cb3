package app.home.coroutines;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.data.AppRepository;

import common.coroutines.CoroutineHelpers;

import kotlin.coroutines.CoroutineContext;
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

    @Override public void onCleared() {
        CoroutineHelpers.cancelJob(job, null, 1, null);
    }

    public MainViewModel(AppRepository appRepository) {
        super();
        repository = appRepository;
        job = CoroutineHelpers.newJob(null, 1);
    }
}
