/*
 * Drives MainActivity under Robolectric, with links and tags saved through the real repository, to
 * check searching and tag filtering. Rows are read from the RecyclerView, using the URL when the
 * title view is hidden. Search mode is detected by the search field showing while the toolbar
 * title is gone. A picked tag or the untagged filter puts its name into the disabled search field,
 * and leaving search mode brings the whole list back.
 */
package app.links.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.LinkTagRelationsTableItem
import app.dialogs.TagsBottomSheetFragment
import app.sync.AppUtils
import com.google.android.material.bottomappbar.BottomAppBar
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.saveme.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

// A phone as wide as a Pixel (the bar shows two action icons from 360dp on), tall enough for every row.
@Config(qualifiers = "w411dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class SearchTagsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestState.reset()
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putBoolean("showSignInDialog", false).commit()
    }

    @After fun tearDown() = TestState.reset()

    /** Saves a fetched link through the app's repository; the newest is listed first. */
    private fun saveLink(url: String, title: String, daysAgo: Int, vararg tags: String): Long = runBlocking {
        val repo = AppUtils.getRepository(app)
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }
        val id = repo.insertLinkUrl(url, cal)
        repo.updateLink(id, title, "", url, "", cal, 1)
        // An existing tag is reused by name, so food and health each exist once, however many
        // links carry them.
        val tagIds = tags.map { repo.getTagItemForTag(it)?.tag_id ?: repo.insertTag(it) }
        // Links each tag id to the new link id.
        repo.insertAllTagsTo(tagIds.map { LinkTagRelationsTableItem(id, it) })
        id
    }

    private fun start(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestState.waitFor(1500) { false }   // start-up work (tag clean-up, list load) settles
        return a
    }

    /** Texts of the list rows on screen (title, or URL when untitled); empty when the list is hidden. */
    private fun rows(a: MainActivity): List<String> {
        // A hidden list counts as no rows, whatever children the RecyclerView still holds.
        if (a.findViewById<View>(R.id.swipeRefreshRVMyList).visibility != View.VISIBLE) return emptyList()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerViewMyList)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.map { row ->
            val t = row.findViewById<TextView>(R.id.textTitle)
            if (t.visibility == View.VISIBLE) t.text.toString() else row.findViewById<TextView>(R.id.textWebUrl).text.toString()
        }
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenTexts(a: MainActivity) = texts(a.findViewById(R.id.rootLayoutMyListFL))

    private fun inSearchMode(a: MainActivity) =
        a.findViewById<View>(R.id.etSearchLinks).visibility == View.VISIBLE &&
            a.findViewById<View>(R.id.tvToolbarTitle).visibility == View.GONE

    private fun clickNavigationIcon(a: MainActivity) {
        // single throws unless exactly one child is an ImageButton, so a bar laid out differently
        // fails here.
        val bar = a.findViewById<BottomAppBar>(R.id.babMain)
        // The toolbar's navigation button is its only direct ImageButton child.
        (0 until bar.childCount).map { bar.getChildAt(it) }.single { it is ImageButton }.performClick()
    }

    private fun openTagsSheet(a: MainActivity): TagsBottomSheetFragment {
        a.findViewById<View>(R.id.action_tags).performClick()   // the tag icon on the bottom bar
        TestState.waitFor(1000) { false }
        // The cast fails if the sheet did not open within the one-second wait.
        return a.supportFragmentManager.findFragmentByTag("TagsBottomSheetFragment") as TagsBottomSheetFragment
    }

    @Test fun searchFiltersTheListAndLeavingShowsAllAgain() {
        saveLink("https://kotlinlang.org/docs", "Kotlin docs", 3)
        saveLink("https://example.com/cats", "Cute animals", 2)
        saveLink("https://android.com", "Android", 1)
        val a = start()
        // Newest first: daysAgo 1, then 2, then 3.
        assertEquals(listOf("Android", "Cute animals", "Kotlin docs"), rows(a))

        a.findViewById<View>(R.id.fabSearch).performClick()
        assertTrue(TestState.waitFor { inSearchMode(a) })
        // setText fires the field's text watcher as typing would.
        a.findViewById<EditText>(R.id.etSearchLinks).setText("kotlin")
        assertTrue(TestState.waitFor { rows(a) == listOf("Kotlin docs") })

        // The close icon leaves search mode: all three rows come back and the toolbar title shows
        // again.
        a.findViewById<View>(R.id.ivCloseSearch).performClick()
        assertTrue(TestState.waitFor { rows(a).size == 3 })
        assertTrue(TestState.waitFor { !inSearchMode(a) && a.findViewById<View>(R.id.tvToolbarTitle).visibility == View.VISIBLE })
    }

    @Test fun searchMatchesUrlsWaitsForThePauseAndReportsNoResults() {
        saveLink("https://example.com/cats", "Cute animals", 2)
        saveLink("https://android.com", "Android", 1)
        val a = start()
        a.findViewById<View>(R.id.fabSearch).performClick()
        // Lets the switch into search mode finish before the field is read.
        TestState.waitFor(500) { false }
        val field = a.findViewById<EditText>(R.id.etSearchLinks)
        // The search field starts empty and shows the empty-search view.
        assertTrue(screenTexts(a).toString(), screenTexts(a).contains(a.getString(R.string.empty_view_search_empty_title)))

        field.setText("example.com")
        // Moves the main looper's clock 400 ms forward, short of the pause the search waits for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        assertTrue(rows(a).isEmpty())            // nothing searched before the 600 ms pause
        assertTrue(TestState.waitFor { rows(a) == listOf("Cute animals") })   // matched by URL only

        field.setText("zebra")
        // A query with no match shows the no-results text with the query appended.
        assertTrue(TestState.waitFor { screenTexts(a).contains("No results for - zebra") })
        assertTrue(rows(a).isEmpty())

        // The bar's navigation icon leaves search mode too, and the whole list is back.
        clickNavigationIcon(a)
        assertTrue(TestState.waitFor { rows(a) == listOf("Android", "Cute animals") && !inSearchMode(a) })
        // Leaving search mode also empties the field.
        assertEquals("", field.text.toString())
    }

    @Test fun pickingATagShowsOnlyItsLinks() {
        saveLink("https://a.example/1", "Recipe one", 3, "food")
        saveLink("https://b.example/2", "Gym plan", 2, "health", "food")
        saveLink("https://c.example/3", "Running", 1, "health")
        saveLink("https://d.example/4", "No tag here", 0)
        val a = start()
        // Links without tags are listed too, so all four rows show.
        assertEquals(4, rows(a).size)

        val sheet = openTagsSheet(a)
        val tagRows = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsMenuList)
        // The sheet lists food and health once each, although food is on two links and health on
        // two.
        assertTrue(TestState.waitFor { texts(tagRows) == listOf("food", "health") })
        (0 until tagRows.childCount).map { tagRows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tagNameTV).text == "health" }.performClick()

        // Sorted, because only membership is checked. health covers Gym plan and Running, but not
        // Recipe one or the untagged link.
        assertTrue(TestState.waitFor { rows(a).sorted() == listOf("Gym plan", "Running") })
        val field = a.findViewById<EditText>(R.id.etSearchLinks)
        assertEquals("health", field.text.toString())
        // The field shows the tag's name but is disabled, so it cannot be edited into a text
        // search.
        assertFalse(field.isEnabled)
        assertTrue(inSearchMode(a))
        // Picking a tag also closes the sheet.
        assertTrue(TestState.waitFor { a.supportFragmentManager.findFragmentByTag("TagsBottomSheetFragment") == null })

        // After leaving, a new link of that tag doesn't bring the tag's list back.
        a.findViewById<View>(R.id.ivCloseSearch).performClick()
        assertTrue(TestState.waitFor { rows(a).size == 4 })
        saveLink("https://e.example/5", "Swimming", 0, "health")
        assertTrue(TestState.waitFor { rows(a).size == 5 })
        // A further wait confirms the count stays at the whole list's 5, not the health list's
        // size.
        TestState.waitFor(1000) { false }
        assertEquals(5, rows(a).size)
    }

    @Test fun untaggedButtonShowsLinksWithoutTags() {
        saveLink("https://a.example/1", "Tagged", 2, "work")
        saveLink("https://b.example/2", "Loose one", 1)
        saveLink("https://c.example/3", "", 0)
        val a = start()
        // A search typed first is left behind by the untagged links picked after it.
        a.findViewById<View>(R.id.fabSearch).performClick()
        assertTrue(TestState.waitFor { inSearchMode(a) })
        a.findViewById<EditText>(R.id.etSearchLinks).setText("tagged")
        assertTrue(TestState.waitFor { rows(a) == listOf("Tagged") })
        val sheet = openTagsSheet(a)
        // Untagged Links replaces the results of the text search typed before.
        sheet.requireView().findViewById<View>(R.id.btnUntaggedLinks).performClick()

        // The untitled link is listed by its URL. Tagged drops out, though it matched the earlier
        // search.
        assertTrue(TestState.waitFor { rows(a).sorted() == listOf("Loose one", "https://c.example/3") })
        val field = a.findViewById<EditText>(R.id.etSearchLinks)
        assertEquals("Untagged Links", field.text.toString())
        assertFalse(field.isEnabled)
        // A tagged link saved later doesn't bring back the earlier search's (or the whole list's) rows.
        saveLink("https://d.example/4", "Tagged too", 0, "work")
        // A fixed wait for any list refresh the new link triggers.
        TestState.waitFor(1500) { false }
        assertEquals(listOf("Loose one", "https://c.example/3"), rows(a).sorted())
    }

    @Test fun sheetWithoutTagsShowsItsMessage() {
        saveLink("https://a.example/1", "Only link", 1)
        val a = start()
        val sheet = openTagsSheet(a)
        // With no tags saved, the sheet shows its no-tags view and holds no tag rows.
        assertTrue(TestState.waitFor { sheet.requireView().findViewById<View>(R.id.tvNoTags).visibility == View.VISIBLE })
        assertEquals(0, sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsMenuList).childCount)
    }
}
