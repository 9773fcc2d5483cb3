/*
 * Handles a tap on a link row. It first clears any open row menu through
 * MyListFragment.removeViewAnimated, then reads a stored preference and either opens the link by
 * id in WebPageActivity or passes its web URL to another browser.
 */
package app.links.list

import android.content.Intent
import android.view.View
import androidx.preference.PreferenceManager
import app.data.LinkAndTheirTags
import app.sync.AppUtils
import com.jalvetra.linkaive.views.miscellaneous.WebPageActivity

class LinkItemClickHandler(
        private val fragment: MyListFragment
) : Function2<View, Int, Unit> {

    override fun invoke(view: View, position: Int) {
        MyListFragment.removeViewAnimated(fragment)

        val context = fragment.requireContext()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // The preference defaults to true, so the in-app page is used until the setting is turned
        // off.
        val isInternalBrowserEnabled: Boolean = preferences.getBoolean("isInternalBrowserEnabled", true)

        if (isInternalBrowserEnabled) {
            val context1 = fragment.requireContext()
            // Row views carry their LinkAndTheirTags in the view tag, and the cast throws if
            // anything else is stored there.
            val id = (view.tag as LinkAndTheirTags).link.link_id

            val intent = Intent(context1, WebPageActivity::class.java)
            intent.putExtra("EXTRAS_LINK_ID", id)
            fragment.startActivity(intent)
        } else {
            val context2 = fragment.requireContext()
            val url = (view.tag as LinkAndTheirTags).link.web_url

            AppUtils.openLinkInOtherBrowser(context2, url)
        }
    }
}
