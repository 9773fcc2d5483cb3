/*
 * Saves the tags chosen on the add-tags screen when the save button is tapped. The button is
 * disabled first. The link id, the ids of the tags the link had, and the current tag names then go
 * to InsertTagsCoroutine, which is launched on the IO dispatcher in the view model's scope. When
 * that coroutine invokes the finish callback, a toast reports the result by tag count and the
 * activity closes.
 */
package app.tags.addnewtags;

import android.view.View;
import android.widget.Button;

import app.sync.AppUtils;

import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity;
import com.jalvetra.saveme.R;

import common.coroutines.CoroutineHelpers;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Dispatchers;

public final class SaveTagsClickListener implements View.OnClickListener {

    public final AddNewTagsActivity activity;

    public SaveTagsClickListener(AddNewTagsActivity activity) { this.activity = activity; }

    @Override public final void onClick(View view) {
        Button saveTagsToolbarBTN = (Button) activity.findViewCached(R.id.saveTagsToolbarBTN);
        // Disabled before the save so that a second tap cannot start a second insert; nothing in
        // this class enables it again, since the activity finishes afterwards.
        AppUtils.disableWithAlpha(saveTagsToolbarBTN);
        AddNewTagsViewModel viewModel = activity.viewModel;

        // viewModel is a late-initialised property: a tap before it is set throws Kotlin's
        // uninitialized-property exception, so the throw null line is never reached.
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAddNewTagsActivityViewModel");
            throw null;
        }

        long linkId = activity.linkId;
        List<Long> oldTagIds = activity.tagIds.getValue();
        List<String> tagNames = activity.getTagNames();

        /*
         * Callback handed to the save coroutine; shows a toast matching the final tag count and finishes this
         * activity
         */
        final class FinishCallback extends Lambda<Unit> implements Function0<Unit> {

            @Override public Unit invoke() {
                AddNewTagsActivity activity = SaveTagsClickListener.this.activity;

                // The names are counted again when the callback runs, not at tap time: 0 names
                // gives "Tags Removed", 1 gives "Tag Added", 3 gives "Tags Added".
                switch (activity.getTagNames()
                                .size()) {
                    case 0:
                        AppUtils.toastHere(SaveTagsClickListener.this.activity, "Tags Removed");
                        break;
                    case 1:
                        AppUtils.toastHere(SaveTagsClickListener.this.activity, "Tag Added");
                        break;
                    default:
                        AppUtils.toastHere(SaveTagsClickListener.this.activity, "Tags Added");
                }
                SaveTagsClickListener.this.activity.finish();
                return Unit.INSTANCE;
            }

            FinishCallback() {
                super(0);
            }
        }

        FinishCallback callback = new FinishCallback();
        CoroutineHelpers.launch(viewModel, Dispatchers.getIO(), null, new InsertTagsCoroutine(viewModel, oldTagIds, linkId, tagNames, callback, null), 2, null);
    }
}
