/*
 * Drives MainActivity under Robolectric, with links saved through the real repository, and checks
 * what a row does on tap, long press, swipe, undo and the later purge. start waits a fixed time so
 * that start-up loading is finished before any row is read. Deletion is checked through a link's
 * flags: 1 means fetched only, and 3 means fetched and marked deleted, matching the bits in
 * LinkFlagsTest.
 */
package app.links.list

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.sync.AppUtils
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.linkaive.views.miscellaneous.WebPageActivity
import com.jalvetra.saveme.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

// A phone as wide as a Pixel, tall enough for every row.
@Config(qualifiers = "w411dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class RowActionsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestState.reset()
        // Turns the showSignInDialog preference off before any activity starts, so no sign-in
        // dialog appears over the list.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putBoolean("showSignInDialog", false).commit()
    }

    @After fun tearDown() = TestState.reset()

    /** Saves a fetched link through the app's repository; the newest is listed first. */
    private fun saveLink(url: String, title: String, daysAgo: Int): Long = runBlocking {
        val repo = AppUtils.getRepository(app)
        // Backdating by daysAgo decides the order: a link saved with daysAgo 1 is listed above one
        // with daysAgo 2.
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }
        val id = repo.insertLinkUrl(url, cal)
        // Title and URL are filled in at once, so the link counts as fetched and reads back with
        // flags 1, as the undo test expects.
        repo.updateLink(id, title, "", url, "", cal, 1)
        id
    }

    /**
     * Null once the link's row is gone from the database, as after deleteAllMarkedLinks.
     */
    private fun flagsOf(id: Long): Int? = runBlocking { AppUtils.getRepository(app).getLinkItemFor(id)?.flags }

    private fun start(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The condition never holds, so this is a plain timed wait of 1500 ms.
        TestState.waitFor(1500) { false }   // start-up work settles, the list is shown
        return a
    }

    private fun rowViews(a: MainActivity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.recyclerViewMyList)
        // Rows with a non-zero translationX are mid-swipe or mid-animation, so only settled,
        // visible rows count.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.visibility == View.VISIBLE && it.translationX == 0f }
    }

    private fun rows(a: MainActivity) = rowViews(a).map { it.findViewById<TextView>(R.id.textTitle).text.toString() }

    private fun row(a: MainActivity, title: String) = rowViews(a).first { it.findViewById<TextView>(R.id.textTitle).text == title }

    /**
     * Collects the text of every visible TextView depth-first; a hidden group hides all of its
     * children's text.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search that returns the first view, the root included, that passes test, or null
     * when none does.
     */
    private fun find(v: View, test: (View) -> Boolean): View? =
        if (test(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    private fun snackbarTexts(a: MainActivity) = texts(a.findViewById(R.id.coordinatorForSnackBarMyList))

    /** A finger drags the row sideways across most of the list's width, as the host delivers touches. */
    private fun swipe(a: MainActivity, row: View, toRight: Boolean) {
        val rv = a.findViewById<RecyclerView>(R.id.recyclerViewMyList)
        val y = row.top + row.height / 2f
        // The finger starts 20 px inside the edge it moves away from.
        val x0 = if (toRight) 20f else rv.width - 20f
        val t0 = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x0, y, 0))
        for (i in 1..10) {
            // Ten moves 30 ms apart, each reaching 8% of the width further than the last. On a
            // 1000 px list a right swipe goes 20, 100, 180 … 820.
            val x = x0 + (if (toRight) 1 else -1) * rv.width * 0.08f * i
            rv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30L * i, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        // The finger lifts at the last move's position, 80% of the width from the start, 330 ms
        // after touching down.
        rv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 330, MotionEvent.ACTION_UP, x0 + (if (toRight) 1 else -1) * rv.width * 0.8f, y, 0))
    }

    @Test fun longPressMenuCopiesAndTapOpensTheInAppPage() {
        saveLink("https://example.com/one", "First", 2)
        val id = saveLink("https://example.com/two", "Second", 1)
        val a = start()

        row(a, "Second").performLongClick()
        val menu = row(a, "Second").findViewById<View>(R.id.copyLinkUrlLL)
        assertNotNull((menu.parent as View).animation)   // it moves in
        menu.performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://example.com/two", clip.getItemAt(0).text.toString())
        assertEquals("Link Copied", ShadowToast.getTextOfLatestToast())
        // Copying also closes the menu, so the row no longer contains the menu's views.
        assertNull(row(a, "Second").findViewById<View>(R.id.copyLinkUrlLL))

        row(a, "Second").performClick()
        // Robolectric records started activities instead of launching them; nextStartedActivity
        // takes the next one recorded.
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, opened.component?.className)
        // The row's link id travels in EXTRAS_LINK_ID, the extra WebPageActivity reads.
        assertEquals(id, opened.getLongExtra("EXTRAS_LINK_ID", -1))
    }

    @Test fun tapOpensAnotherBrowserWhenTheInAppPageIsOff() {
        saveLink("https://example.com/one", "First", 1)
        // With isInternalBrowserEnabled off, a tap sends an ACTION_VIEW intent for the link's URL
        // instead of opening WebPageActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isInternalBrowserEnabled", false).commit()
        val a = start()
        row(a, "First").performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/one", opened.dataString)
    }

    @Test fun menuTagsAndShareOpenTheirScreensAndAnotherTapRemovesTheMenu() {
        val id = saveLink("https://example.com/one", "First", 2)
        saveLink("https://example.com/two", "Second", 1)
        val a = start()

        row(a, "First").performLongClick()
        row(a, "First").findViewById<View>(R.id.addTagsLL).performClick()
        val tags = shadowOf(a).nextStartedActivity
        assertEquals(AddNewTagsActivity::class.java.name, tags.component?.className)
        assertEquals(id, tags.getLongExtra("EXTRAS_LINK_ID", -1))
        // Each menu action closes the menu, which is why the long press is repeated before share.
        assertNull(row(a, "First").findViewById<View>(R.id.addTagsLL))

        row(a, "First").performLongClick()
        row(a, "First").findViewById<View>(R.id.shareLinkUrlLL).performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing wraps an ACTION_SEND intent, carrying the URL as EXTRA_TEXT, in a chooser.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://example.com/one", send.getStringExtra(Intent.EXTRA_TEXT))

        // A long press on another row moves the menu there; a tap anywhere in the list removes it.
        row(a, "First").performLongClick()
        row(a, "Second").performLongClick()
        // The delete item stands for the whole menu: present on one row means the menu is there.
        assertNull(row(a, "First").findViewById<View>(R.id.deleteLinkLL))
        assertNotNull(row(a, "Second").findViewById<View>(R.id.deleteLinkLL))
        row(a, "First").performClick()
        assertNull(row(a, "Second").findViewById<View>(R.id.deleteLinkLL))
    }

    @Config(qualifiers = "w411dp-h500dp")
    @Test fun scrollingTheListRemovesTheMenu() {
        // Twelve links on a 500dp-tall screen make the list scrollable. Link 1, one day old, is
        // the top row.
        for (i in 1..12) saveLink("https://example.com/$i", "Link $i", i)
        val a = start()
        row(a, "Link 1").performLongClick()
        assertNotNull(row(a, "Link 1").findViewById<View>(R.id.deleteLinkLL))
        // A scroll of only 40 px is enough to close the menu.
        a.findViewById<RecyclerView>(R.id.recyclerViewMyList).scrollBy(0, 40)
        assertNull(row(a, "Link 1").findViewById<View>(R.id.deleteLinkLL))
    }

    @Test fun swipeThenUndoPutsTheRowBackAndKeepsTheLink() {
        saveLink("https://example.com/1", "One", 3)
        val id = saveLink("https://example.com/2", "Two", 2)
        saveLink("https://example.com/3", "Three", 1)
        val a = start()
        // The links were saved oldest first, yet the newest is listed first.
        assertEquals(listOf("Three", "Two", "One"), rows(a))

        swipe(a, row(a, "Two"), toRight = false)
        // The row leaves the list at once and the Link deleted snackbar appears, before anything
        // is marked in the database.
        assertTrue(TestState.waitFor { rows(a) == listOf("Three", "One") && snackbarTexts(a).contains("Link deleted") })
        // The UNDO action is found by its text, compared ignoring case.
        find(a.findViewById(R.id.coordinatorForSnackBarMyList)) { it is TextView && it.text.toString().equals("UNDO", true) }!!.performClick()

        assertTrue(TestState.waitFor { rows(a) == listOf("Three", "Two", "One") })
        // Waits out the snackbar and then 500 ms more, so any delayed deletion would already have
        // run before the flags are read.
        TestState.waitFor(4000) { !snackbarTexts(a).contains("Link deleted") }
        TestState.waitFor(500) { false }
        // Flags 1: still fetched and not marked deleted.
        assertEquals(1, flagsOf(id))
        assertEquals(listOf("Three", "Two", "One"), rows(a))
    }

    @Test fun deleteWithoutUndoMarksTheLinkAndItIsPurgedLater() {
        saveLink("https://example.com/1", "One", 3)
        val id = saveLink("https://example.com/2", "Two", 2)
        saveLink("https://example.com/3", "Three", 1)
        val a = start()

        // The menu's delete and a swipe to the right both delete.
        row(a, "Two").performLongClick()
        row(a, "Two").findViewById<View>(R.id.deleteLinkLL).performClick()
        assertTrue(TestState.waitFor { rows(a) == listOf("Three", "One") && snackbarTexts(a).contains("Link deleted") })
        // Flags become 3, fetched plus deleted, only once the snackbar has gone without UNDO; the
        // 6000 ms wait allows for that.
        assertTrue(TestState.waitFor(6000) { flagsOf(id) == 3 })   // the snackbar timed out
        assertTrue(TestState.waitFor { !snackbarTexts(a).contains("Link deleted") })

        // A right swipe on One deletes too. One was saved just before Two, so its id is id - 1.
        swipe(a, row(a, "One"), toRight = true)
        assertTrue(TestState.waitFor { rows(a) == listOf("Three") })
        assertTrue(TestState.waitFor(6000) { flagsOf(id - 1) == 3 })

        // Out of the list in either sort order, also after a new start.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putInt("defaultLinksSortOrder", 2).commit()
        // The sort preference is written before start, so the new activity reads it.
        assertEquals(listOf("Three"), rows(start()))
        // ...and out of the search results, the untagged list and the whole list that a sync pushes too.
        val repo = AppUtils.getRepository(app)
        assertEquals(listOf("Three"), runBlocking { repo.getAllUntaggedLinks() }.map { it.link.title })
        assertEquals(listOf("Three"), runBlocking { repo.getAllLinkTagPairsNewestFirst() }.map { it.link.title })
        // observeForever keeps the LiveData active, so its query runs and value gets filled.
        val found = repo.searchLinksLikeAsync("example.com").apply { observeForever {} }
        assertTrue(TestState.waitFor { found.value?.map { it.link.title } == listOf("Three") })

        // Purging removes exactly the two marked links: Two disappears from the database, while
        // Three keeps flags 1.
        assertEquals(2, runBlocking { AppUtils.getRepository(app).deleteAllMarkedLinks() })
        assertNull(flagsOf(id))
        assertEquals(1, flagsOf(id + 1))
    }
}
