/*
 * First step of pruning unused tags. Given the loaded tags, it launches LinksTagsRelationCoroutine
 * on the IO dispatcher in the main activity's MainViewModel scope. It passes along a
 * TagSyncCallback that holds this callback and the tags, so the relations can then be compared
 * against them.
 */
package app.home.coroutines;

import app.data.TagsTableItem;
import app.sync.AppUtils;

import com.jalvetra.linkaive.views.home.MainActivity;

import common.coroutines.CoroutineHelpers;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Dispatchers;

public final class TagsLoadCallback extends Lambda<Unit> implements Function1<List<? extends TagsTableItem>, Unit> {

    public final MainActivity activity;

    public TagsLoadCallback(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override public Unit invoke(List<? extends TagsTableItem> tags) {
        // A null or empty tag list leaves nothing to prune, so no relation query is started.
        if (AppUtils.isCollectionNotEmpty(tags)) {
            MainViewModel viewModel = MainActivity.getMainViewModel(activity);
            TagSyncCallback callback = new TagSyncCallback(this, tags);
            CoroutineHelpers.launch(viewModel, Dispatchers.getIO(), null, new LinksTagsRelationCoroutine(viewModel, callback, null), 2, null);
        }
        return Unit.INSTANCE;
    }
}
