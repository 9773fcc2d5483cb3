/*
 * Gives the links screen its repository and the repository's newest-first LiveData of links with
 * their tags. It also acts as a coroutine scope whose context is the main dispatcher plus a job
 * created in the constructor. Coroutines launched in this scope are children of that job, so
 * cancelling it in onCleared stops them when the view model is discarded. The nested factory
 * exists because the constructor needs the repository, which the default provider cannot supply.
 */
package app.links.list;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.data.AppRepository;
import app.data.LinkAndTheirTags;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import common.coroutines.CoroutineHelpers;

/**
 * This class acts as a bridge between UI(View) and Logic(A.K.A AppRepository).
 */
public final class LinksViewModel extends ViewModel implements CoroutineScope {

    /**
     * Parent job for every coroutine launched in this scope; it is cancelled in onCleared.
     */
    public Job job;
    public final AppRepository appRepository;

    public LinksViewModel(final AppRepository appRepository) {
        this.appRepository = appRepository;
        job = CoroutineHelpers.newJob(null, 1);
    }

    @Override
    public void onCleared() {
        CoroutineHelpers.cancelJob(this.job, null, 1, null);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Launches that pass another dispatcher, such as the IO launches in the refresh and delete
        // callbacks, replace the main dispatcher but keep this job as parent.
        return Dispatchers.getMain().plus(job);
    }

    public final AppRepository getRepository() {
        return this.appRepository;
    }

    public final LiveData<List<LinkAndTheirTags>> getLinkTagPairs() {
        return this.appRepository.getAllLinkTagPairsNewestFirstAsync();
    }

    /**
     * In order to instantiate LinksViewModel, AppRepository is required, hence ViewModel
     * provider must be used.
     */
    public static final class LinksViewModelFactory implements ViewModelProvider.Factory {

        public final AppRepository repository;

        public LinksViewModelFactory(final AppRepository repository) {
            this.repository = repository;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The requested modelClass is not checked: a LinksViewModel is returned whatever class
            // is asked for, so asking for another type fails with ClassCastException at the
            // caller.
            T viewmodel = (T) new LinksViewModel(this.repository);
            return viewmodel;
        }
    }
}
