package app.dialogs;

import android.view.View;

import app.session.OnTagClickListener;
import app.utils.Constants;

public final class TagsMenuClickListener implements View.OnClickListener {
    public final TagsBottomSheetFragment fragment;

    @Override
    public final void onClick(View view) {
        OnTagClickListener listener = this.fragment.tagClickListener;
        if (listener != null) {
            // The listener gets -1 before dismiss runs. With no listener set, only dismiss runs.
            listener.onTagClick(Constants.UNTAGGED_LINKS);
        }

        this.fragment.dismiss();
    }

    public TagsMenuClickListener(TagsBottomSheetFragment fragment) {
        this.fragment = fragment;
    }
}
