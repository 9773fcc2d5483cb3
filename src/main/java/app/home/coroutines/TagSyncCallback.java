package app.home.coroutines;

import app.data.LinkTagRelationsTableItem;
import app.data.TagsTableItem;
import app.sync.AppUtils;

import com.jalvetra.linkaive.views.home.MainActivity;

import common.coroutines.CoroutineHelpers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Dispatchers;

/*
 * Receives the link-tag relations for the loaded tags and deletes the tags that no relation references
 */
public final class TagSyncCallback extends Lambda<Unit> implements Function1<List<? extends LinkTagRelationsTableItem>, Unit> {

    public final TagsLoadCallback outer;
    public final List<? extends TagsTableItem> tags;

    public TagSyncCallback(TagsLoadCallback tagsLoadCallback, List<? extends TagsTableItem> list) {
        super(1);
        outer = tagsLoadCallback;
        tags = list;
    }

    @Override public Unit invoke(List<? extends LinkTagRelationsTableItem> relations) {
        // A null list does nothing. An empty list means no link uses any tag.
        if (relations != null) {
            if (relations.isEmpty()) {
                /*
                 * No relations at all, so none of the tags is used by a link
                 */
                MainViewModel viewModel = MainActivity.getMainViewModel(outer.activity);
                // Deletes every tag in the table, not only the entries of tags.
                CoroutineHelpers.launch(viewModel, Dispatchers.getIO(), null, new DeleteAllTagsCoroutine(viewModel, null), 2, null);
            } else {
                /*
                 * Collect the tag ids used by links in {@code linkedTagIds}, then keep the entries of {@code tags}
                 * that are not among them and delete those
                 */
                ArrayList<Long> linkedTagIds = new ArrayList<>();
                // Duplicate ids are harmless. contains() on an ArrayList is linear, so 100 tags
                // against 500 relations is up to 50,000 comparisons.
                for (LinkTagRelationsTableItem relation : relations) {
                    linkedTagIds.add(relation.getTag_id());
                }
                ArrayList<TagsTableItem> unlinkedTags;
                if (tags != null) {
                    unlinkedTags = new ArrayList<>();
                    for (TagsTableItem tag : tags) {
                        // Membership is tested with equals on the boxed Long ids.
                        if (!linkedTagIds.contains(tag.getTag_id())) {
                            unlinkedTags.add(tag);
                        }
                    }
                } else {
                    unlinkedTags = null;
                }

                // Nothing is launched when every tag is linked or tags is null.
                if (AppUtils.isCollectionNotEmpty(unlinkedTags)) {
                    MainViewModel viewModel = MainActivity.getMainViewModel(outer.activity);
                    // Cannot throw here because the check above already excluded null.
                    Intrinsics.checkNotNull(unlinkedTags);
                    CoroutineHelpers.launch(viewModel, Dispatchers.getIO(), null, new DeleteTagsListCoroutine(viewModel, unlinkedTags, null), 2, null);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
