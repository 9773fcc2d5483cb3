/*
 * Shows an inline action menu inside a link row. Each call first clears any earlier menu via
 * MyListFragment.removeViewAnimated and stores the row's rootMenuLayout on the fragment. It then
 * inflates the menu into that layout and wires the add-tags, copy, share and delete entries to
 * listeners from TagLinkClickListener, each built from the row's LinkAndTheirTags. The new menu
 * view is recorded in fragment.removingView.
 */
package app.links.list

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import app.data.LinkAndTheirTags
import app.sync.AppUtils
import com.jalvetra.saveme.R
import unnamed.TagLinkClickListener

class LinkItemMenuHandler(
        private val fragment: MyListFragment
) : Function2<View, Int, Boolean> {

    override fun invoke(view: View, position: Int): Boolean {
        MyListFragment.removeViewAnimated(fragment)
        fragment.parentLayout = view.findViewById(R.id.rootMenuLayout)

        val parentLayout = fragment.parentLayout
        // A row without a rootMenuLayout gets no menu, but the handler still returns true and
        // reports the event as consumed.
        if (null != parentLayout) {
            val tag = view.tag as LinkAndTheirTags

            // Holds the fragment's lock while the menu is inflated, attached and stored in
            // fragment.removingView.
            synchronized(fragment) {
                val context = fragment.requireContext()

                val childView = AppUtils.inflateLayoutDefault(context, R.layout.layout_my_list_link_item_menu, parentLayout)

                /*
                 *   Add Tag Click listener
                 */
                val addTagsLL = childView.findViewById<LinearLayout>(R.id.addTagsLL)
                // Each entry also keeps the link in its own tag, next to a listener built from the
                // same link and parent layout.
                addTagsLL.tag = tag
                addTagsLL.setOnClickListener(TagLinkClickListener.getTagsLLOnClickListener(fragment, parentLayout, tag))

                /*
                 *   Copy Link Click listener
                 */
                val copyLinkUrlLL = childView.findViewById<LinearLayout>(R.id.copyLinkUrlLL)
                copyLinkUrlLL.tag = tag
                copyLinkUrlLL.setOnClickListener(TagLinkClickListener.getCopyLinkLLOnClickListener(fragment, parentLayout, tag))

                /*
                 *   Share Link Click listener
                 */
                val shareLinkUrlLL = childView.findViewById<LinearLayout>(R.id.shareLinkUrlLL)
                shareLinkUrlLL.tag = tag
                shareLinkUrlLL.setOnClickListener(TagLinkClickListener.getShareLinkLLOnClickListener(fragment, parentLayout, tag))

                /*
                 *   Delete Link Click listener
                 */
                val deleteLinkLL = childView.findViewById<LinearLayout>(R.id.deleteLinkLL)
                deleteLinkLL.tag = tag
                deleteLinkLL.setOnClickListener(TagLinkClickListener.getDeleteLinkLLOnClickListener(fragment, parentLayout, tag))

                parentLayout.addView(childView)

                // The slide-in animation starts only after addView, once the menu is attached to
                // the row.
                childView.startAnimation(AnimationUtils.loadAnimation(parentLayout.context, R.anim.move_in_from_top))

                fragment.removingView = childView
            }
        }

        return true
    }
}
