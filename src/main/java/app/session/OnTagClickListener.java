/*
 * Called with the id of the tag that was clicked.
 */
package app.session;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface OnTagClickListener {
    void onTagClick(long tagId);
}
