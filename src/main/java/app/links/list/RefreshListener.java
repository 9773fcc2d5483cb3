/*
 * Handles a swipe-to-refresh by launching a refresh coroutine on the IO dispatcher in the links
 * view model's scope, passing a callback to run with the result. The callback stops the refresh
 * indicator if it is still spinning. When a link comes back, it starts the link update service, as
 * a foreground service on Android O and later. Because the launch belongs to the view model's
 * scope, clearing the view model cancels a refresh that is still running.
 */
package app.links.list;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.LinksTableItem;
import com.jalvetra.linkaive.services.LinkUpdateService;
import com.jalvetra.saveme.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Dispatchers;

import common.coroutines.CoroutineHelpers;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final MyListFragment fragment;

    public RefreshListener(final MyListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        LinksViewModel viewModel = MyListFragment.getViewModel(this.fragment);
        // Taken now: the user may leave the screen before the callback runs.
        final Context context = fragment.requireContext().getApplicationContext();
        // stops the refresh indicator and starts the update service when a link is returned
        final class RefreshCallback extends Lambda<Unit> implements Function1<LinksTableItem, Unit> {

            RefreshCallback() {
                // The arity 1 matches the single LinksTableItem parameter of Function1.
                super(1);
            }

            @Override
            public Unit invoke(LinksTableItem it) {
                SwipeRefreshLayout swipeRefreshRVMyList = (SwipeRefreshLayout) fragment.findCachedView(R.id.swipeRefreshRVMyList);
                // The indicator is stopped for every result, null included, while the view exists.
                if (swipeRefreshRVMyList != null && swipeRefreshRVMyList.isRefreshing()) {
                    SwipeRefreshLayout swipeRefreshRVMyList1 = (SwipeRefreshLayout) fragment.findCachedView(R.id.swipeRefreshRVMyList);
                    swipeRefreshRVMyList1.setRefreshing(false);
                }
                // A null result only stops the indicator; the update service is started only for a
                // non-null link.
                if (it != null) {
                    Intent intent = LinkUpdateService.createIntent(context);
                    // From API 26 an app started this way must use startForegroundService, and the
                    // service then has to call startForeground promptly or the system stops it;
                    // older versions use plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    }
                    else {
                        context.startService(intent);
                    }
                }

                // Unit.INSTANCE satisfies Function1's return type for the Kotlin side that invokes
                // this callback.
                return Unit.INSTANCE;
            }
        }
        Function1<LinksTableItem, Unit> unit = new RefreshCallback();
        CoroutineHelpers.launch(viewModel, Dispatchers.getIO(), null, new RefreshLinksCoroutine(viewModel, unit, null), 2, null);
    }

}
