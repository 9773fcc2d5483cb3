/*
 * Robolectric tests drive the settings screen's import and export preferences end to end, from the
 * preference tap through the permission explanation, the system permission answer and the file
 * chooser, down to what the repository and the storage folder hold afterwards. Every helper that
 * taps something idles the main looper next, so dialogs, fragment transactions and started intents
 * posted by the tap exist before the test looks for them. Import runs from the chooser into
 * IntentHandlerStandaloneActivity, and from there into a SaveLinksService that the test creates
 * and starts itself, because Robolectric does not run started services. Export tests seed the
 * repository, tap export and parse the JSON file that is written. TestState.reset runs before and
 * after each test so stored links and waits do not leak between tests.
 */
package com.jalvetra.linkaive.views.settings

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import app.data.LinkData
import app.data.LinkTagRelationsTableItem
import app.sync.AppUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.services.LinkUpdateService
import com.jalvetra.linkaive.services.SaveLinksService
import com.jalvetra.linkaive.views.standalone.IntentHandlerStandaloneActivity
import com.jalvetra.saveme.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ImportExportTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks Environment again instead of keeping the directory from
     * construction time.
     */
    private val ext: File get() = Environment.getExternalStorageDirectory()

    @Before fun setUp() = TestState.reset()
    @After fun tearDown() = TestState.reset()

    /**
     * setup() carries SettingsActivity through create, start and resume, so the SettingsFragment
     * is attached before click looks it up.
     */
    private fun open(): ActivityController<SettingsActivity> =
        Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.newIntent(app)).setup()

    /**
     * The !! fails the test at once when no preference has this key; the idle lets the dialog or
     * activity start posted by performClick happen before the caller asserts on it.
     */
    private fun click(c: ActivityController<SettingsActivity>, key: String) {
        (c.get().supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment)
            .findPreference<Preference>(key)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The dialog is looked up by its fragment tag and returned after the press, so callers can
     * still read its views, such as the title.
     */
    private fun pressPositive(c: ActivityController<SettingsActivity>, tag: String): AlertDialog {
        val d = (c.get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return d
    }

    /** Answers the last system permission request of the activity the way the system screen does. */
    private fun answerPermission(c: ActivityController<SettingsActivity>, permission: String, granted: Boolean) {
        val request = shadowOf(c.get()).lastRequestedPermission
        // Exactly one permission must have been asked for, and it must be the expected one.
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The grant is recorded in the shadow before the result is delivered, so a permission
        // check made while handling the result agrees with the answer given here.
        if (granted) shadowOf(app).grantPermissions(permission)
        // These two extras are what Activity's hidden dispatchRequestPermissionsResult unpacks; it
        // is called by reflection with the request's own code, so the activity's result handler
        // matches it to its request.
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, c.get(), "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode), ClassParameter.from(Intent::class.java, data))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches the newest AlertDialog's view tree; the !! fails the test when that dialog holds no
     * list.
     */
    private fun chooserList(): ListView =
        ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.let { findList(it)!! }

    /**
     * Depth first in child order, so the first ListView found is returned.
     */
    private fun findList(v: android.view.View): ListView? = when (v) {
        is ListView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findList(v.getChildAt(it)) }
        else -> null
    }

    /**
     * Each entry is the adapter item's toString, which is how the chooser lists are compared with
     * file names.
     */
    private fun chooserEntries(): List<String> {
        val list = chooserList()
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    /** Runs the import activity and the SaveLinksService it starts, as the host would. */
    private fun runImport(intent: Intent) {
        Robolectric.buildActivity(IntentHandlerStandaloneActivity::class.java, intent).setup()
        // The activity only starts the service; the test takes that start, checks it targets
        // SaveLinksService with type "file/uri", then creates the service and delivers one start
        // command with flags 0 and start id 1.
        val service = shadowOf(app).nextStartedService
        assertEquals(SaveLinksService::class.java.name, service.component!!.className)
        assertEquals("file/uri", service.type)
        Robolectric.buildService(SaveLinksService::class.java, service).create().startCommand(0, 1)
    }

    private fun importFile(text: String): File {
        // The same file name is overwritten on every call; clearing toasts and started services
        // first means waitToast cannot match an earlier import's toast and runImport reads this
        // import's service start, not an older one.
        val file = File(ext, "import.txt").apply { writeText(text) }
        ShadowToast.reset()
        shadowOf(app).clearStartedServices()
        runImport(IntentHandlerStandaloneActivity.createShareIntent(app, file.absolutePath, "file/uri"))
        return file
    }

    /**
     * Maps each saved URL to its tag names, sorted so the comparison does not depend on stored
     * order, and its saved time in milliseconds.
     */
    private fun saved(): Map<String, Pair<List<String>, Long>> = runBlocking {
        AppUtils.getRepository(app).getAllLinkTagPairsNewestFirst()
    }.associate { it.link.web_url to (it.tags.map { t -> t.tag }.sorted() to it.link.date_saved.timeInMillis) }

    /**
     * Polls until the newest toast equals the text; on timeout the message shows which toast was
     * last seen.
     */
    private fun waitToast(text: String) =
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), TestState.waitFor { ShadowToast.getTextOfLatestToast() == text })

    @Test fun importChosenTextFile() {
        // With read permission already granted, the tap goes straight to the chooser and no
        // explanation dialog appears.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        File(ext, "links.txt").writeText("""{"https://a.example/":["news","kotlin"],"https://b.example/":[]}""")
        File(ext, "photo.png").writeText("x")
        val c = open()
        click(c, "settingImport")
        // The parent entry comes first and photo.png is left out, so only the text file is
        // offered.
        assertEquals(listOf("..", "links.txt"), chooserEntries())
        // Position 1 skips the ".." entry at position 0.
        chooserList().performItemClick(null, 1, 1)

        val handler = shadowOf(c.get()).nextStartedActivity
        assertEquals(IntentHandlerStandaloneActivity::class.java.name, handler.component!!.className)
        assertEquals(File(ext, "links.txt").absolutePath, handler.getStringExtra(Intent.EXTRA_TEXT))
        runImport(handler)
        waitToast("2 links saved to Linkaive")
        assertEquals(mapOf("https://a.example/" to listOf("kotlin", "news"), "https://b.example/" to listOf()),
            saved().mapValues { it.value.first })
        // Saving the links is expected to start LinkUpdateService next.
        assertEquals(LinkUpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    /**
     * Without permission the tap first shows the explanation dialog; its positive button makes the
     * request, a denial gives a toast, and a second round that grants it opens the chooser.
     */
    @Test fun importAsksForReadPermission() {
        val c = open()
        click(c, "settingImport")
        val explained = pressPositive(c, "NoticeInfoDialogFragmentForImport")
        assertEquals("Storage read permission", explained.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        answerPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE, false)
        assertEquals("Storage permission is required to import a file", ShadowToast.getTextOfLatestToast())

        click(c, "settingImport")
        pressPositive(c, "NoticeInfoDialogFragmentForImport")
        answerPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE, true)
        assertEquals(app.getString(R.string.title_choose_file),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test fun importReadsEachFileFormat() {
        // URL to LinkData, the export format: tags and saved date kept
        importFile("""{"https://c.example/p":{"tags":["music"],"savedDate":1000}}""")
        waitToast("Saved to Linkaive")
        assertEquals(listOf("music") to 1000L, saved()["https://c.example/p"])

        // plain text: every web link in it, http made https
        importFile("read http://d.example/page and e.example/x and https://c.example/p today")
        // The latest toast comes from the link stored by the first import, yet the key set shows
        // the two new links were saved as well, both with https.
        waitToast("Link Already Exist")
        assertEquals(setOf("https://c.example/p", "https://d.example/page", "https://e.example/x"), saved().keys)
    }

    @Test fun importOfUnreadableFileToastsAndSavesNothing() {
        // The file is never written, so reading it must fail before anything is stored.
        runImport(IntentHandlerStandaloneActivity.createShareIntent(app, File(ext, "gone.txt").absolutePath, "file/uri"))
        waitToast("File could not be read")
        assertEquals(emptyMap<String, Any>(), saved())
    }

    @Test fun exportWritesLinksToAppFolder() {
        val repo = AppUtils.getRepository(app)
        runBlocking {
            // Saved times 5000 and 7000 ms give fixed savedDate values to compare against the
            // exported file.
            val id = repo.insertLinkUrl("https://a.example/", Calendar.getInstance().apply { timeInMillis = 5000 })
            repo.insertAllTagsTo(listOf(LinkTagRelationsTableItem(id, repo.insertTag("news"))))
            repo.insertLinkUrl("https://b.example/", Calendar.getInstance().apply { timeInMillis = 7000 })
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val c = open()
        click(c, "settingExport")
        waitToast("Exported to: Storage/SaveMe folder")

        val files = File(ext, "SaveMe").listFiles()!!.toList()
        assertEquals(1, files.size)
        // Expected name: two-digit day, three-letter month, four-digit year, then hour, minute and
        // second joined by underscores.
        assertTrue(files[0].name, files[0].name.matches(Regex("linkaive_export_\\d\\d-\\w{3}-\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.txt")))
        val map: Map<String, LinkData> = Gson().fromJson(files[0].readText(), object : TypeToken<Map<String, LinkData>>() {}.type)
        assertEquals(mapOf("https://a.example/" to LinkData(listOf("news"), 5000), "https://b.example/" to LinkData(listOf(), 7000)), map)

        // one tap, one export: a later change of the links starts no other
        ShadowToast.reset()
        runBlocking { repo.insertLinkUrl("https://c.example/", Calendar.getInstance()) }
        // Waits up to one second for any toast; a count of zero shows the new link did not set off
        // another export.
        TestState.waitFor(1000) { ShadowToast.shownToastCount() > 0 }
        assertEquals(0, ShadowToast.shownToastCount())
    }

    /**
     * A denial gives a toast; after granting, an empty repository gives the "No Links Found" toast
     * and leaves the folder missing or empty.
     */
    @Test fun exportAsksForWritePermissionAndNeedsLinks() {
        val c = open()
        click(c, "settingExport")
        pressPositive(c, "NoticeInfoDialogFragmentForExport")
        answerPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        assertEquals("Storage permission is required to store file locally", ShadowToast.getTextOfLatestToast())

        click(c, "settingExport")
        pressPositive(c, "NoticeInfoDialogFragmentForExport")
        answerPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        waitToast("No Links Found")
        assertTrue(File(ext, "SaveMe").listFiles().isNullOrEmpty())
    }
}
