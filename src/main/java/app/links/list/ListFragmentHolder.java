/*
 * Wraps one MyListFragment in a final field that the constructor sets once.
 */
package app.links.list;

/**
 * Gives LinkListObserver the fragment whose list it fills.
 */
public final class ListFragmentHolder {

    public final MyListFragment fragment;

    public ListFragmentHolder(final MyListFragment fragment) {
        this.fragment = fragment;
    }
}
