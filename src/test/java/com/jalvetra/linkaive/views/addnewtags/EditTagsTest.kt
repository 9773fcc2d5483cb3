/*
 * Exercises the tag editor, AddNewTagsActivity, against the real repository. Helpers seed links
 * and tags through AppRepository, launch the editor for a link id, read chip texts from the chip
 * group and row texts from the suggestion list, type into the input and save. Saving clicks the
 * toolbar button and waits for the activity to finish; the relation table, and the row chips of an
 * open main list, are then read back. The list and the database answer through the looper, so
 * reads go through eventually, which keeps the looper running until the value matches. Unused tags
 * are dropped only when MainActivity next starts, and two tests rely on this.
 */
package com.jalvetra.linkaive.views.addnewtags

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.data.AppRepository
import app.data.LinkAndTheirTags
import app.data.LinkTagRelationsTableItem
import app.sync.AppUtils
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.data.AppDatabase
import com.jalvetra.linkaive.utils.FlowLayout
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.saveme.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class EditTagsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var repo: AppRepository

    @Before fun setUp() {
        TestState.reset(); repo = AppUtils.getRepository(app)
    }
    @After fun tearDown() = TestState.reset()

    /** Saves a link with the given tags (new names inserted, known ones reused); returns its id. */
    private fun link(url: String, vararg tags: String): Long = runBlocking {
        val id = repo.insertLinkUrl(url, Calendar.getInstance())
        // Each tag name is looked up first and inserted only when unknown, so links given the same
        // name share one tag row. For example, kotlin on two links gives one tag row and two
        // relation rows.
        repo.insertAllTagsTo(tags.map { LinkTagRelationsTableItem(id, repo.getTagItemForTag(it)?.tag_id ?: repo.insertTag(it)) })
        id
    }

    /** Tag names of a link, from the relation table. */
    private fun tagsOf(id: Long): Set<String> = runBlocking {
        val all = repo.getAllTags().associate { it.tag_id to it.tag }
        // getValue throws if a relation points at a tag id with no tag row, so such a relation
        // fails the test instead of being silently dropped.
        repo.getAllLinksTagsRelation().filter { it.link_id == id }.map { all.getValue(it.tag_id) }.toSet()
    }

    /** Runs the looper until [actual] gives [expected] (5 s at most), then compares. */
    private fun <T> eventually(expected: T, actual: () -> T) { TestState.waitFor { actual() == expected }; assertEquals(expected, actual()) }

    private fun allTagNames() = runBlocking { repo.getAllTags() }.map { it.tag }.sorted()

    private fun launch(id: Long): AddNewTagsActivity = Robolectric.buildActivity(
        AddNewTagsActivity::class.java, AddNewTagsActivity.createIntent(app, id, false)).setup().get()

    private fun chipGroup(a: Activity) = a.findViewById<ChipGroup>(R.id.tagsChipGroup)
    /**
     * Each chip sits inside its own child view of the group, so it is found by id within that
     * child. The list keeps the group's order, which is the order the chips were added.
     */
    private fun chips(a: Activity) = chipGroup(a).let { g ->
        (0 until g.childCount).map { g.getChildAt(it).findViewById<Chip>(R.id.newTagChip).text.toString() } }

    /**
     * Only rows the RecyclerView has laid out are its children, so this reads the visible rows,
     * not the adapter's whole list.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerViewAddNewTagsList).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tagNameTV).text.toString() } }
    /**
     * first throws if no visible row shows the name.
     */
    private fun clickRow(a: Activity, name: String) = a.findViewById<RecyclerView>(R.id.recyclerViewAddNewTagsList).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tagNameTV).text.toString() == name }.performClick() }

    private fun type(a: Activity, text: String) = a.findViewById<EditText>(R.id.enterNewTagET).setText(text)
    private fun save(a: Activity) {
        a.findViewById<Button>(R.id.saveTagsToolbarBTN).performClick()
        // Finishing marks the save as done, so waiting for isFinishing lets the database reads
        // that follow see the saved state.
        assertTrue(TestState.waitFor { a.isFinishing })
    }

    /** The row of the main list showing [url]. */
    private fun mainRow(m: MainActivity, url: String): View? =
        m.findViewById<RecyclerView>(R.id.recyclerViewMyList).let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }
                .firstOrNull { (it.tag as? LinkAndTheirTags)?.link?.web_url == url } }

    /**
     * Returns null when the row is not on screen. A main-list row keeps its LinkAndTheirTags as
     * the view tag, which is how mainRow matches it by URL.
     */
    private fun rowChips(m: MainActivity, url: String) = mainRow(m, url)?.findViewById<FlowLayout>(R.id.flowLayoutTags)
        ?.let { f -> (0 until f.childCount).map { (f.getChildAt(it) as Chip).text.toString() } }

    @Test fun editTagsFromTheRowMenu() {
        val id = link("https://a.example/", "news")
        link("https://b.example/", "kotlin")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(TestState.waitFor { mainRow(main, "https://a.example/") != null })
        // The long click opens the row's menu, whose add-tags entry starts the editor. Robolectric
        // only records that start, so the editor is built below from the recorded intent.
        mainRow(main, "https://a.example/")!!.performLongClick()
        mainRow(main, "https://a.example/")!!.findViewById<View>(R.id.addTagsLL).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(AddNewTagsActivity::class.java.name, started.component!!.className)

        val a = Robolectric.buildActivity(AddNewTagsActivity::class.java, started).setup().get()
        assertEquals("Add Tags", a.supportActionBar!!.title)
        eventually(listOf("news")) { chips(a) }
        // The suggestions list every known tag sorted by name, including tags already shown as
        // chips.
        eventually(listOf("kotlin", "news")) { rows(a) }
        type(a, "KOT")
        // Filtering ignores case, so KOT keeps kotlin.
        eventually(listOf("kotlin")) { rows(a) }
        clickRow(a, "kotlin")
        type(a, "music")
        val add = a.findViewById<TextView>(R.id.addNewTagTV)
        assertEquals(View.VISIBLE, add.visibility)
        // A name that matches no tag offers the add line with the typed name in it.
        assertEquals("Tap to add new tag: music", add.text.toString())
        add.performClick()
        // Chips keep the order they were added in: the saved tag, then the clicked row, then the
        // new name.
        assertEquals(listOf("news", "kotlin", "music"), chips(a))

        save(a)
        assertEquals("Tags Added", ShadowToast.getTextOfLatestToast())
        // The new name music was inserted as a tag and linked to the link together with the other
        // two.
        assertEquals(setOf("news", "kotlin", "music"), tagsOf(id))
        eventually(setOf("news", "kotlin", "music")) { rowChips(main, "https://a.example/")?.toSet() }
    }

    @Test fun chipsAreAddedOnceAndTheRowScrollsToTheEnd() {
        link("https://b.example/", "kotlin")
        val a = launch(link("https://a.example/", "news"))
        eventually(listOf("kotlin", "news")) { rows(a) }
        clickRow(a, "news")                       // already a chip
        type(a, "  kotlin ")                      // the add line keeps the trimmed name
        a.findViewById<TextView>(R.id.addNewTagTV).performClick()
        type(a, "kotlin")
        a.findViewById<TextView>(R.id.addNewTagTV).performClick()
        // Neither the repeat click on a row nor the second kotlin made a second chip.
        assertEquals(listOf("news", "kotlin"), chips(a))
        // Adding a chip clears the input and hides the add line.
        assertEquals("", a.findViewById<EditText>(R.id.enterNewTagET).text.toString())
        assertEquals(View.GONE, a.findViewById<TextView>(R.id.addNewTagTV).visibility)
        eventually(listOf("kotlin", "news")) { rows(a) }   // empty input lists all again

        for (n in 1..12) { type(a, "a-rather-long-tag-name-$n"); a.findViewById<TextView>(R.id.addNewTagTV).performClick() }
        val sv = a.findViewById<HorizontalScrollView>(R.id.tagsChipGroupContainerSV)
        // Twelve long chips overflow the scroll view. The wait holds until the view has scrolled
        // right and its visible end reaches the chip group's width, for example scrollX 900 with
        // width 480 against a group 1380 wide.
        assertTrue(TestState.waitFor { sv.scrollX > 0 && sv.scrollX + sv.width >= chipGroup(a).width })
    }

    @Test fun removingAllChipsUnlinksTheTagsAndTheNextStartDropsUnusedTags() {
        link("https://b.example/", "kotlin")
        val id = link("https://a.example/", "news", "kotlin")
        val a = launch(id)
        eventually(setOf("news", "kotlin")) { chips(a).toSet() }
        for (name in listOf("news", "kotlin")) {
            val g = chipGroup(a)
            val chip = (0 until g.childCount).map { g.getChildAt(it).findViewById<Chip>(R.id.newTagChip) }.first { it.text == name }
            // performCloseIconClick is the chip's remove action. Each chip is looked up again
            // because the group shrinks after every removal.
            chip.performCloseIconClick()
        }
        assertEquals(emptyList<String>(), chips(a))
        save(a)
        // Saving with no chips left gives the Tags Removed toast.
        assertEquals("Tags Removed", ShadowToast.getTextOfLatestToast())
        assertEquals(emptySet<String>(), tagsOf(id))
        // The relations are gone, but both tag rows stay until the next start of the main screen.
        assertEquals(listOf("kotlin", "news"), allTagNames())

        Robolectric.buildActivity(MainActivity::class.java).setup()
        eventually(listOf("kotlin")) { allTagNames() }   // "news" has no link left
    }

    @Test fun oneTagSavedReusesTheKnownTagAndNoTagsLeftDropsThemAll() {
        link("https://b.example/", "kotlin")
        val id = link("https://a.example/")
        val a = launch(id)
        eventually(listOf("kotlin")) { rows(a) }
        clickRow(a, "kotlin")
        save(a)
        // Saving a single chip gives the singular toast.
        assertEquals("Tag Added", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("kotlin"), tagsOf(id))
        // kotlin was reused, so no second tag row appears.
        assertEquals(listOf("kotlin"), allTagNames())

        // With every relation gone, the next start of the main screen drops all tags, kotlin
        // included.
        runBlocking { repo.deleteAllTagsFor(repo.getAllLinksTagsRelation()) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        eventually(emptyList<String>()) { allTagNames() }
    }

    @Test fun noTagsYetShowsTheEmptyViewAndUpCloses() {
        val a = launch(link("https://a.example/"))
        val frame = a.findViewById<android.widget.FrameLayout>(R.id.rootLayoutAddNewTagFL)
        // Once the tag list arrives empty, the empty view is added to the root frame.
        assertTrue(TestState.waitFor { a.emptyView?.parent == frame })
        assertTrue(ArrayList<View>().also { a.emptyView!!.findViewsWithText(it, "No tags yet", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty())
        assertEquals(View.GONE, a.findViewById<View>(R.id.recyclerViewAddNewTagsList).visibility)
        // A tag added and dropped in one transaction: the tag list arrives empty once more.
        val first = a.emptyView
        val db = AppDatabase.getInstance(app)
        // Inserting and deleting inside one transaction leaves the table empty but still notifies
        // observers, so the editor receives another empty list. join waits for the commit before
        // the wait below begins.
        thread { db.runInTransaction { db.openHelper.writableDatabase.run {
            execSQL("INSERT INTO tags_table (tag) VALUES (?)", arrayOf("gone")); execSQL("DELETE FROM tags_table") } } }.join()
        // A fresh empty view replaces the first one.
        assertTrue(TestState.waitFor { a.emptyView !== first })
        type(a, "x")
        // Typing detaches the empty view from the frame.
        assertEquals(null, a.emptyView!!.parent)
        // No earlier empty view is left over the list.
        assertEquals(0, ArrayList<View>().also { frame.findViewsWithText(it, "No tags yet", View.FIND_VIEWS_WITH_TEXT) }.size)

        // The Up button is the toolbar's only ImageButton, and clicking it finishes the editor.
        val toolbar = a.findViewById<Toolbar>(R.id.toolbarAddTag)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()   // Up
        assertTrue(a.isFinishing)
    }
}
