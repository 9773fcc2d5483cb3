/*
 * Holds one MyListFragment, fixed at construction; the class stores and does nothing else.
 */
package app.links.list;

/**
 * Gives SearchTextWatcher the fragment whose search field it watches.
 */
public final class SearchFragmentHolder {

    public final MyListFragment fragment;

    public SearchFragmentHolder(final MyListFragment fragment) {
        this.fragment = fragment;
    }
}
