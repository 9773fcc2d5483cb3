/*
 * Writes the given links and their tags as JSON to a timestamped .txt file in a folder named after
 * the app in external storage, then toasts where it went. invoke must run in a coroutine; the file
 * work runs on the caller's dispatcher and only the toast switches to Main. If the folder can't be
 * created or isn't writable, nothing is written and no message is shown.
 */
package app.settings.actions

import android.os.Environment
import app.data.LinkAndTheirTags
import app.data.LinkData
import app.sync.AppUtils
import com.google.gson.Gson
import com.jalvetra.linkaive.views.settings.SettingsFragment
import com.jalvetra.saveme.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportLinksCoroutine(
    private val fragment: SettingsFragment.LinksObserver,
    private val linkAndTheirTags: List<LinkAndTheirTags>
) {

    suspend operator fun invoke() {
        val parentFolder =
                File(Environment.getExternalStorageDirectory().absolutePath + File.separator + fragment.settingsFragment.getString(R.string.app_name))
        if (parentFolder.exists() || parentFolder.mkdirs()) {
            if (parentFolder.canWrite()) {
                // Keyed by web_url, so when two links share a URL only the last one in the list is
                // kept. Each value holds the tag names and the save time in epoch milliseconds.
                val exportedLinkMap = HashMap<String, LinkData>()
                linkAndTheirTags.forEach {
                    val tagList = mutableListOf<String>()
                    it.tags.forEach { tagList.add(it.tag) }
                    exportedLinkMap[it.link.web_url] = LinkData(tagList, it.link.date_saved.timeInMillis)
                }
                // Get Current TimeStamp
                val c = Calendar.getInstance()
                // Locale.US keeps the month abbreviation the same on every device; underscores
                // separate the time fields instead of colons.
                val dateFormat = SimpleDateFormat("dd-MMM-yyyy_HH_mm_ss", Locale.US)

                val timeStamp = dateFormat.format(c.time)
                val filePath = Environment.getExternalStorageDirectory().toString() +
                        File.separator + fragment.settingsFragment.getString(R.string.app_name) + File.separator + "linkaive_export_" + timeStamp + ".txt"
                val myFile = File(filePath)
                // A file with the same name only exists when an export already ran within the same
                // second.
                if (myFile.exists()) {
                    myFile.delete()
                }
                val gson = Gson()
                val linkJson = gson.toJson(exportedLinkMap)

                myFile.writeText(linkJson)
                // The toast touches UI, so it is posted on the main dispatcher.
                withContext(Dispatchers.Main) {
                    AppUtils.toastFragment(fragment.settingsFragment,
                        "Exported to: " + "Storage/" + fragment.settingsFragment.getString(R.string.app_name) + " folder")
                }

            }
        }
    }
}
