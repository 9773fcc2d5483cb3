package unnamed

import android.view.View
import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity
import app.data.LinkAndTheirTags
import app.links.list.MyListFragment
import app.links.list.MyListFragment.Companion.removeViewAnimated
import app.sync.AppUtils

/**
 * type picks the action: 0 opens tags, 1 copies, 2 shares, 3 deletes. The clicked view's tag must
 * be a LinkAndTheirTags, or the casts throw.
 */
class TagLinkClickListener(private val type: Int, val fragment: MyListFragment, val parentLayout: Any, val tag: Any)
    : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                // view all tags of link clicked
                removeViewAnimated(fragment);
                val clickedInfo = v.tag as LinkAndTheirTags
                fragment.startActivity(
                        AddNewTagsActivity.createIntent(fragment.requireContext(), clickedInfo.link.link_id, false))
                return
            }
            1 -> {
                // copy link clicked
                AppUtils.copyLinkToClipboard(fragment.requireContext(), (v.tag as LinkAndTheirTags).link.web_url);
                removeViewAnimated(fragment);
                return
            }
            2 -> {
                // share link clicked
                val clickedInfo = v.tag as LinkAndTheirTags
                AppUtils.shareLink(fragment.requireContext(), clickedInfo.link.web_url, clickedInfo.link.title)
                removeViewAnimated(fragment);
                return
            }
            3 -> {
                // delete link clicked
                fragment.deleteLink(v.tag as LinkAndTheirTags)
                removeViewAnimated(fragment);
                return
            }
            else -> throw NullPointerException()
        }
    }

    // One factory per row of the long-press menu, in type order.
    companion object {
        fun getTagsLLOnClickListener(fragment: MyListFragment, parentLayout: Any, tag: Any) =
            TagLinkClickListener(0, fragment, parentLayout, tag)

        fun getCopyLinkLLOnClickListener(fragment: MyListFragment, parentLayout: Any, tag: Any) =
            TagLinkClickListener(1, fragment, parentLayout, tag)

        fun getShareLinkLLOnClickListener(fragment: MyListFragment, parentLayout: Any, tag: Any) =
            TagLinkClickListener(2, fragment, parentLayout, tag)

        fun getDeleteLinkLLOnClickListener(fragment: MyListFragment, parentLayout: Any, tag: Any) =
            TagLinkClickListener(3, fragment, parentLayout, tag)
    }

}
