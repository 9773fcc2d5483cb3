/*
 * Runs the home screen and the share path end to end under Robolectric. Links come in two ways:
 * through the add-link dialog, which starts IntentHandlerStandaloneActivity, or through a shared
 * text. deliverShare then starts SaveLinksService as the system would, and the tests check the
 * repository, the toasts and the RecyclerView rows. saveLink seeds the database directly with a
 * back-dated save time, so the sort order is known. rows forces a layout so the list really
 * creates its child views. Saving and loading finish later, so results are polled with
 * TestState.waitFor and not asserted at once.
 */
package com.jalvetra.linkaive.views.home

import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.data.LinkAndTheirTags
import app.data.LinkTagRelationsTableItem
import app.sync.AppUtils
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.services.SaveLinksService
import com.jalvetra.linkaive.utils.FlowLayout
import com.jalvetra.linkaive.views.standalone.IntentHandlerStandaloneActivity
import com.jalvetra.saveme.R
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.Calendar
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class SaveLinksTest {
    /**
     * The same Application the activities and services use, so preferences and the repository are
     * shared between the test and the app.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        // Clears state left by an earlier test before anything reads it.
        TestState.reset()
        // MainActivity shows the sign-in prompt unless this flag is false, and the prompt would
        // cover the menu the tests click. commit() writes at once, so the value is stored before
        // the activity reads it.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("showSignInDialog", false).commit()
    }

    @After fun tearDown() = TestState.reset()

    /**
     * runBlocking makes the test thread wait for the query, so callers get a plain list.
     */
    private fun links(): List<LinkAndTheirTags> = runBlocking { AppUtils.getRepository(app).getAllLinkTagPairsNewestFirst() }

    /** Runs the activity that got [intent], then the SaveLinksService it starts, as the host would. */
    private fun deliverShare(intent: Intent) {
        // setup() drives create, start and resume. The handler must finish straight away after
        // handing the text on.
        val handler = Robolectric.buildActivity(IntentHandlerStandaloneActivity::class.java, intent).setup().get()
        assertTrue(handler.isFinishing)
        // Robolectric records a service start but does not run it. nextStartedService pops that
        // recorded intent, and the service is then created and given onStartCommand with flags 0
        // and startId 1.
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals(SaveLinksService::class.java.name, serviceIntent.component!!.className)
        Robolectric.buildService(SaveLinksService::class.java, serviceIntent).create().startCommand(0, 1)
    }

    private fun share(text: String) = deliverShare(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))

    /**
     * Gives every toast shown so far, in order. The text is read from ShadowToast's private "text"
     * field by reflection.
     */
    private fun toasts(): List<String> = shadowOf(app).shownToasts.map { toast ->
        ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(shadowOf(toast)).toString()
    }

    private fun urls(): List<String> = links().map { it.link.web_url }.sorted()

    /** Saves a link through the app's repository, [daysAgo] days old. */
    private fun saveLink(url: String, daysAgo: Int, title: String = "", image: String = "", tags: List<String> = listOf()): Long =
        runBlocking {
            val repo = AppUtils.getRepository(app)
            // Now minus daysAgo days, so a link saved with 3 is older than one saved with 1, and
            // newest-first lists it last.
            val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }
            val id = repo.insertLinkUrl(url, cal)
            // Fills in the title, an empty description, the URL, the image, the back-dated time
            // and a flags value of 1.
            repo.updateLink(id, title, "", url, image, cal, 1)
            // Each tag name is inserted to get its id, and that id is paired with the link. The
            // bulk insert is skipped when there are no tags.
            val relations = tags.map { LinkTagRelationsTableItem(id, repo.insertTag(it)) }
            if (relations.isNotEmpty()) repo.insertAllTagsTo(relations)
            id
        }

    /**
     * A RecyclerView creates no children until it is measured and laid out. Exact specs of
     * 1080×4000 force both steps. Only rows that fit in 4000 px become children.
     */
    private fun rows(activity: MainActivity): List<View> {
        val rv = activity.findViewById<RecyclerView>(R.id.recyclerViewMyList)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun rowTexts(activity: MainActivity): List<String> =
        rows(activity).map { it.findViewById<TextView>(R.id.textWebUrl).text.toString() }

    /**
     * Depth-first in child order. A hidden view drops its whole subtree. Any TextView subclass
     * counts, so chip labels are included.
     */
    private fun visibleTexts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> listOf()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { visibleTexts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Clicking the menu item commits the dialog fragment. The 300 ms wait never ends early because
     * its condition is always false, and it lets the fragment attach before the lookup. The cast
     * throws if no fragment has that tag.
     */
    private fun openDialog(main: MainActivity, menuId: Int, tag: String): AlertDialog {
        shadowOf(main).clickMenuItem(menuId)
        TestState.waitFor(300) { false }
        return (main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    }

    @Test
    fun addLinkByHandIsSavedAndListed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = openDialog(main, R.id.action_add_link, "AddLinkDialogFragment")
        assertEquals("Add New Link", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        val add = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // With the field empty, the add button starts out disabled.
        assertFalse(add.isEnabled)

        val field = dialog.findViewById<TextInputEditText>(R.id.textInputEditText_urlLink)!!
        field.setText("  example.com/page ")
        assertTrue(add.isEnabled)
        add.performClick()
        TestState.waitFor(500) { false }
        assertFalse(dialog.isShowing)

        // The add button does not save the link itself. It starts the share handler, which the
        // test then runs like a real share.
        val share = shadowOf(main).nextStartedActivity
        assertEquals(IntentHandlerStandaloneActivity::class.java.name, share.component!!.className)
        deliverShare(share)
        assertTrue(TestState.waitFor { ShadowToast.getTextOfLatestToast() == "Saved to Linkaive" })
        assertEquals(listOf("https://example.com/page"), links().map { it.link.web_url })
        assertTrue(TestState.waitFor { rowTexts(main) == listOf("https://example.com/page") })
        // The second line of the row shows only the host.
        assertEquals("example.com", rows(main)[0].findViewById<TextView>(R.id.textCanonicalUrl).text.toString())
    }

    @Test
    fun addDialogChecksTheUrlAndCancelCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = openDialog(main, R.id.action_add_link, "AddLinkDialogFragment")
        val add = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val field = dialog.findViewById<TextInputEditText>(R.id.textInputEditText_urlLink)!!
        val layout = dialog.findViewById<TextInputLayout>(R.id.textInputLayout_urlLink)!!
        // Each pair is an input and whether it should be accepted. Free text, a non-HTTP scheme
        // and a bare word are rejected. An uppercase scheme, a www host with no scheme and a query
        // string are accepted.
        for ((text, valid) in listOf("not a url" to false, "ftp://example.com/file" to false, "example" to false,
                "HTTP://Example.com/x" to true, "www.example.org" to true, "https://example.com/a?b=c" to true)) {
            field.setText(text)
            assertEquals(text, valid, add.isEnabled)
            // The "Invalid URL" error is shown only for rejected input and is cleared for valid
            // input.
            assertEquals(text, if (valid) null else "Invalid URL", layout.error?.toString())
        }
        // Blank input disables the button without showing an error.
        field.setText("   ")
        assertFalse(add.isEnabled)
        assertNull(layout.error)

        field.setText("no url")
        // Pressing the keyboard's Done key with invalid text must not close the dialog.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestState.waitFor(300) { false }
        assertFalse(dialog.isShowing)
        // Cancel must close the dialog without starting the share handler.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun sharedTextSavesEachUrlOnceWithResultToast() {
        share("Read http://example.com/a and www.test.org/b then example.com/a again, HTTP://Shop.example.net/Item")
        assertTrue(TestState.waitFor { toasts().size == 2 })
        // One toast for the saved count and one for the duplicates. A single duplicate gets the
        // singular wording.
        assertEquals(listOf("3 links saved to Linkaive", "Link Already Exist"), toasts())
        assertEquals(listOf("https://Shop.example.net/Item", "https://example.com/a", "https://www.test.org/b"), urls())

        // A text with no URL saves nothing and shows no toast. A missing toast can't be polled
        // for, so the test waits a fixed 1.5 s before counting.
        share("nothing to keep in this message")
        TestState.waitFor(1500) { false }
        assertEquals(2, toasts().size)
        assertEquals(3, urls().size)
    }

    @Test
    fun sharingAgainCountsExistingAndRestoresDeletedLinks() {
        // kept is two days old and gone is one day old.
        val kept = saveLink("https://kept.com/1", 2)
        val gone = saveLink("https://gone.com/2", 1)
        runBlocking {
            val repo = AppUtils.getRepository(app)
            val item = repo.getLinkItemFor(gone)!!
            // Rewrites only the flags of gone, to 3, and keeps its other fields.
            repo.updateLink(gone, item.title, item.description, item.web_url, item.image_url, item.date_saved, 3)
        }
        share("https://kept.com/1 https://gone.com/2")
        assertTrue(TestState.waitFor { toasts().size == 2 })
        // The restored link counts as one save, with the singular message. The link that is still
        // present counts as existing.
        assertEquals(listOf("Saved to Linkaive", "Link Already Exist"), toasts())
        val restored = runBlocking { AppUtils.getRepository(app).getLinkItemFor(gone)!! }
        // Restoring sets the flags to 0. The link that was still present keeps its 1, and no
        // duplicate row is added.
        assertEquals(0, restored.flags)
        assertEquals(1, runBlocking { AppUtils.getRepository(app).getLinkItemFor(kept)!! }.flags)
        assertEquals(2, urls().size)

        // Both links are present now, so the second share reports them with the plural "2 links
        // already exist".
        share("https://kept.com/1 and https://gone.com/2")
        assertTrue(TestState.waitFor { toasts().size == 3 })
        assertEquals("2 links already exist", toasts()[2])
    }

    @Test
    fun sortDialogSwitchesBetweenNewestAndOldestFirst() {
        // Saved 3, 2 and 1 days ago, so newest first is new, mid, old.
        saveLink("https://old.com/", 3); saveLink("https://mid.com/", 2); saveLink("https://new.com/", 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val newest = listOf("https://new.com/", "https://mid.com/", "https://old.com/")
        assertTrue(TestState.waitFor { rowTexts(main) == newest })

        var dialog = openDialog(main, R.id.action_sort, "SortLinksDialogFragment")
        val list: ListView = dialog.listView
        // Position 0 is newest first, the starting order. Position 1 gives the reversed list.
        assertEquals(0, list.checkedItemPosition)
        list.performItemClick(null, 1, 1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(TestState.waitFor { rowTexts(main) == newest.reversed() })
        // The choice is stored as 2. If nothing had been stored, the default argument 1 would come
        // back instead.
        assertEquals(2, app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getInt("defaultLinksSortOrder", 1))

        dialog = openDialog(main, R.id.action_sort, "SortLinksDialogFragment")
        // Reopening the dialog shows the stored choice.
        assertEquals(1, dialog.listView.checkedItemPosition)
        // Choosing position 0 and then cancelling must leave the oldest-first order in place.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestState.waitFor(500) { false }
        assertEquals(newest.reversed(), rowTexts(main))

        // a link saved while oldest first comes last, and a new start keeps the order
        share("https://newest.com/")
        assertTrue(TestState.waitFor { rowTexts(main).size == 4 })
        // An extra wait after the fourth row appears, so a late re-sort would still be caught.
        TestState.waitFor(500) { false }
        assertEquals(newest.reversed() + "https://newest.com/", rowTexts(main))
        // A fresh MainActivity reads the stored order, so the new link is still last.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(TestState.waitFor { rowTexts(again) == newest.reversed() + "https://newest.com/" })
    }

    @Test
    fun rowsShowTitleOrUrlHostImageAndTags() {
        // Synchronized because the server's handler thread adds to it while the test thread reads
        // it.
        val hits = Collections.synchronizedList(mutableListOf<String>())
        // Base64 flags of 0 mean DEFAULT. These bytes are served as the link's image, with the PNG
        // content type.
        val png = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)
        // Port 0 lets the OS choose a free port, which is read back when the image URL is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                hits.add(ex.requestURI.path)
                ex.responseHeaders.add("Content-Type", "image/png")
                // The exact body length is sent first, then the bytes are written and the stream
                // is closed, which completes the response.
                ex.sendResponseHeaders(200, png.size.toLong()); ex.responseBody.use { it.write(png) }
            }
            start()
        }
        try {
            val image = "http://127.0.0.1:${server.address.port}/pic.png"
            // The one link with a title, an image and two tags. Being older, it is the second row
            // in newest-first order, which the destructuring relies on.
            saveLink("https://www.kotlinlang.org/docs", 2, "Kotlin docs", image, listOf("dev", "kotlin"))
            saveLink("https://example.com/x", 1)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertTrue(TestState.waitFor { rows(main).size == 2 })
            val (plain, full) = rows(main)
            // With no title, the row shows the URL and its host. The image box and the tag area
            // are hidden, so visibleTexts skips them.
            assertEquals(listOf("https://example.com/x", "example.com"), visibleTexts(plain))
            assertEquals(View.GONE, plain.findViewById<RelativeLayout>(R.id.webImageContainer).visibility)
            assertEquals(View.GONE, plain.findViewById<FlowLayout>(R.id.flowLayoutTags).visibility)

            assertEquals(listOf("Kotlin docs", "kotlinlang.org", "dev", "kotlin"), visibleTexts(full))
            val chips = full.findViewById<FlowLayout>(R.id.flowLayoutTags)
            assertEquals(listOf("dev", "kotlin"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
            assertEquals(View.VISIBLE, full.findViewById<RelativeLayout>(R.id.webImageContainer).visibility)
            // First checks that the image was actually requested from the server, then that the
            // drawable was set once it loaded.
            assertTrue(TestState.waitFor { hits.contains("/pic.png") })
            assertTrue(TestState.waitFor { full.findViewById<ImageView>(R.id.webImage).drawable != null })
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun emptyListAndEmptySearchShowTheirMessages() {
        // Nothing is saved yet, so the list's empty title and message must appear.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = main.findViewById<ViewGroup>(R.id.rootLayoutMyListFL)
        assertTrue(TestState.waitFor { visibleTexts(root).contains(main.getString(R.string.empty_view_my_list_empty_title)) })
        assertTrue(visibleTexts(root).contains(main.getString(R.string.empty_view_my_list_empty_message)))
        // With search open and no results, the visible text must be exactly the search's empty
        // title and message. The list's empty message is hidden.
        main.findViewById<View>(R.id.fabSearch).performClick()
        TestState.waitFor(300) { false }
        assertEquals(listOf(main.getString(R.string.empty_view_search_empty_title),
            main.getString(R.string.empty_view_search_empty_message)), visibleTexts(root))
    }
}
