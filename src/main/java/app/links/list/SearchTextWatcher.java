/*
 * Debounces search input. Every text change cancels the pending search runnable. Afterwards a
 * non-blank query shows the progress overlay and posts the runnable again with a 600 ms delay on
 * the fragment's main handler. A blank query cancels the search, hides the overlay and shows an
 * empty state that depends on search mode. Because onTextChanged runs before afterTextChanged for
 * each edit, each keystroke restarts the delay.
 */
package app.links.list;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.sync.AppUtils;

public final class SearchTextWatcher implements TextWatcher {

    public SearchTextWatcher(final SearchFragmentHolder holder) {
        this.holder = holder;
    }

    public final SearchFragmentHolder holder;

    @Override
    public void afterTextChanged(final Editable s) {
        EditText searchEditText = this.holder.fragment.searchEditText;
        // The whole text is trimmed, so whitespace-only input counts as blank, as in the list
        // observer.
        String text = String.valueOf(searchEditText != null ? searchEditText.getText() : null).trim();

        if (AppUtils.isNotEmpty(text)) {

            FrameLayout progressBarContainer = this.holder.fragment.progressBarContainer;
            if (progressBarContainer != null) {
                AppUtils.setVisible(progressBarContainer);
            }
            // Example: typing "a" and then "b" within 600 ms posts at "a", removes that post on
            // the "b" change, then posts again, so the search runs once, 600 ms after "b".
            this.holder.fragment.mainHandler.postDelayed(
                    this.holder.fragment.searchRunnable, 600L
            );
        } else {

            this.holder.fragment.mainHandler.removeCallbacks(this.holder.fragment.searchRunnable);
            FrameLayout progressBarContainer = this.holder.fragment.progressBarContainer;
            if (progressBarContainer != null) {
                AppUtils.setInvisible(progressBarContainer);
            }
            if (this.holder.fragment.isSearchMode) {
                // Uses the same flags as the list observer's blank-query and non-search branches,
                // so clearing the box looks the same as an empty result with no query.
                MyListFragment.updateEmptyState(this.holder.fragment, false, true, false,
                        false, 13);
            } else {
                MyListFragment.updateEmptyState(this.holder.fragment, true, false, false,
                        false, 14);
            }
        }

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
        // Cancels the pending search on every edit; afterTextChanged then decides whether to post
        // it again.
        this.holder.fragment.mainHandler.removeCallbacks(this.holder.fragment.searchRunnable);
    }

}
