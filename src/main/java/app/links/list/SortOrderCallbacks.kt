package app.links.list

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.dialogs.SortOrderDialog

class SortOrderCallbacks(private val outer: MyListFragment) : FragmentManager.FragmentLifecycleCallbacks() {

    /**
     * Stays -1 until a SortOrderDialog attaches; stored orders default to 1.
     */
    private var lastSortOrder: Int = -1

    override fun onFragmentAttached(fragmentManager: FragmentManager, fragment: Fragment, context: Context) {
        if (fragment is SortOrderDialog) {
            val preferences = outer.preferences

            // Snapshot taken at attach, compared again when the dialog detaches.
            this@SortOrderCallbacks.lastSortOrder = preferences.getInt("defaultLinksSortOrder", 1)
        }
    }

    override fun onFragmentDetached(fragmentManager: FragmentManager, fragment: Fragment) {
        if (fragment is SortOrderDialog) {
            val preferences = outer.preferences

            val sortOrder: Int = preferences.getInt("defaultLinksSortOrder", 1)
            // Reloads only on a change, e.g. 1 at attach and 2 at detach reloads with 2.
            if (this@SortOrderCallbacks.lastSortOrder != sortOrder) {
                outer.loadLinks(sortOrder)
            }
        }
    }
}
