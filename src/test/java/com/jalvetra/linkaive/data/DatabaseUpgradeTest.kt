/*
 * Tests the Room upgrade from schema version 1 by first writing an old-format database file with
 * raw SQLite, then letting the app open it. One case plants valid join rows and reads them back
 * through the main screen's list and the resulting table names. The other plants duplicate join
 * rows so the migration fails, then checks the crash log and that the file is untouched.
 * TestState.reset closes the database singleton, which is what lets each test read the file on its
 * own afterwards.
 */
package com.jalvetra.linkaive.data

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.saveme.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** A database file left at schema version 1 is upgraded when the app opens it. */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {
    // activities left resumed would keep their receivers in the process-wide LocalBroadcastManager
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestState.reset()
    }

    @After fun tearDown() {
        // runCatching keeps one failing teardown from skipping the others or the reset after it.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        TestState.reset()
    }

    /** The file an installed version-1 app left behind, written with plain SQL. */
    private fun writeVersionOneFile(joinTable: String, vararg pairs: String) {
        // The parent directory is created first, because SQLite does not create missing
        // directories.
        val file = app.getDatabasePath("my_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `links_table` (`link_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `web_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `date_saved` INTEGER NOT NULL, `flags` INTEGER NOT NULL)")
            db.execSQL("CREATE INDEX `index_links_table_title` ON `links_table` (`title`)")
            db.execSQL("CREATE INDEX `index_links_table_web_url` ON `links_table` (`web_url`)")
            db.execSQL("CREATE TABLE `tags_table` (`tag_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL)")
            db.execSQL("CREATE UNIQUE INDEX `index_tags_table_tag` ON `tags_table` (`tag`)")
            // The caller supplies the join table's schema, so each test chooses whether the pair
            // is a primary key.
            db.execSQL(joinTable)
            // A bookkeeping table like the one Room keeps is created by hand with a single row.
            db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            db.execSQL("INSERT INTO room_master_table VALUES (42, '0123456789abcdef0123456789abcdef')")
            db.execSQL("INSERT INTO links_table VALUES (1, 'First page', '', 'https://example.com/1', '', 1000, 1), (2, 'Second page', '', 'https://example.com/2', '', 2000, 1)")
            db.execSQL("INSERT INTO tags_table VALUES (1, 'news'), (2, 'work')")
            // Each pair is an SQL value tuple such as "(1, 2)", inserted exactly as written.
            pairs.forEach { db.execSQL("INSERT INTO links_tags_join_table (linkId, tagId) VALUES $it") }
            // This sets SQLite's user_version, which Room compares with its own version to decide
            // whether to migrate.
            db.version = 1
        }
    }

    /**
     * Returns the names of the tables starting with "link", sorted, plus "v<version>". For the
     * upgraded file that is [link_tag_relations_table, links_table, v2]. The file is opened
     * read-only, so the check cannot change it.
     */
    private fun tables(): List<String> =
        SQLiteDatabase.openDatabase(app.getDatabasePath("my_database").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'link%' ORDER BY name", null)
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() } + "v${db.version}"
        }

    /**
     * Maps each bound row's title to its chip texts, sorted so chip order does not matter. Only
     * rows that are already children are counted, so callers wait on childCount first.
     */
    private fun rows(list: RecyclerView): Map<String, List<String>> = (0 until list.childCount).associate { i ->
        val row = list.getChildAt(i)
        val chips = row.findViewById<ViewGroup>(R.id.flowLayoutTags)
        row.findViewById<TextView>(R.id.textTitle).text.toString() to
            (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() }.sorted()
    }

    @Test
    fun versionOneLinksShowWithTheirTagsAfterTheUpgrade() {
        writeVersionOneFile(
            "CREATE TABLE `links_tags_join_table` (`linkId` INTEGER NOT NULL, `tagId` INTEGER NOT NULL, PRIMARY KEY(`linkId`, `tagId`))",
            "(1, 1)", "(1, 2)", "(2, 2)",
        )
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewMyList)
        // The list fills from background work, so the test polls instead of checking right after
        // setup.
        assertTrue(TestState.waitFor { list.childCount == 2 })
        assertEquals(mapOf("First page" to listOf("news", "work"), "Second page" to listOf("work")), rows(list))

        TestState.reset()   // closes the database so the file can be read on its own
        assertEquals(listOf("link_tag_relations_table", "links_table", "v2"), tables())
    }

    @Test
    fun failedUpgradeIsReportedAndLeavesTheVersionOneFile() {
        // a pair stored twice breaks the new table's primary key
        writeVersionOneFile(
            "CREATE TABLE `links_tags_join_table` (`linkId` INTEGER NOT NULL, `tagId` INTEGER NOT NULL)",
            "(1, 1)", "(1, 1)",
        )
        try {
            // Opening the writable database directly runs the migration without any activity.
            AppDatabase.getInstance(app).openHelper.writableDatabase
            fail("the upgrade went through")
        } catch (e: SQLException) {
            val crashLog = ShadowLog.getLogsForTag("FirebaseCrashlytics")
            // The failure must appear under the Crashlytics tag both as a message line and as an
            // error entry carrying the very same exception object.
            assertTrue(crashLog.any { it.msg.startsWith("6/null: Failed to migrate database.\n") })
            assertTrue(crashLog.any { it.type == Log.ERROR && it.throwable === e })
        }
        TestState.reset()
        // The original tables and version 1 remain, so the failed migration left no partial change
        // behind.
        assertEquals(listOf("links_table", "links_tags_join_table", "v1"), tables())
    }
}
