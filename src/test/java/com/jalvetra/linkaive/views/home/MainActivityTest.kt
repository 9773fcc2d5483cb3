/*
 * Launches MainActivity under Robolectric on a database seeded with raw SQL and checks what
 * happens at start: the bottom bar menu and search button, the sign-in prompt, tag cleanup and the
 * LinkUpdateService start, the generated user id, and the two-press exit on back. launch records
 * each controller so that tearDown can pause, stop and destroy it. sql reads the first column of
 * every row a query returns, and exec runs statements straight on Room's writable database rather
 * than through the repository.
 */
package com.jalvetra.linkaive.views.home

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.firebase.auth.FirebaseAuth
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.data.AppDatabase
import com.jalvetra.linkaive.services.LinkUpdateService
import com.jalvetra.saveme.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What MainActivity shows and does when it starts, and leaving it with back. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // activities left resumed would keep their receivers in the process-wide LocalBroadcastManager
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    @Before fun setUp() {
        TestState.reset()
    }

    @After fun tearDown() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        TestState.reset()
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
    private fun signInPrompt(a: MainActivity) = a.supportFragmentManager.findFragmentByTag("NoticeInfoDialogFragmentForSignIn")
    /**
     * The sequence ends at the first moveToNext that fails, and use closes the cursor even if
     * reading throws.
     */
    private fun sql(query: String, vararg args: Any?): List<String> =
        AppDatabase.getInstance(app).openHelper.writableDatabase.query(query, args).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
    private fun exec(vararg statements: String) =
        statements.forEach { AppDatabase.getInstance(app).openHelper.writableDatabase.execSQL(it) }

    @Test
    fun startShowsBarMenuSearchAndRunsStartUpWork() {
        // Link 1 is tied to the tag used, while the tag unused has no relation, so start-up must
        // remove only unused.
        exec(
            "INSERT INTO links_table VALUES (1, '', '', 'https://example.com/a', '', 0, 0)",
            "INSERT INTO tags_table VALUES (1, 'used'), (2, 'unused')",
            "INSERT INTO link_tag_relations_table VALUES (1, 1)",
        )
        val main = launch()
        val bar = main.findViewById<Toolbar>(R.id.babMain)
        for (item in listOf(R.id.action_add_link to "Add New Link", R.id.action_sort to "Sort", R.id.action_settings to "Settings"))
            assertEquals(item.second, bar.menu.findItem(item.first).title.toString())
        assertTrue(main.findViewById<View>(R.id.fabSearch).isShown)
        // With nothing stored, the sign-in prompt is shown as a dialog fragment under its tag.
        assertNotNull(signInPrompt(main))

        assertTrue(TestState.waitFor { sql("SELECT tag FROM tags_table") == listOf("used") })
        val started = shadowOf(app).nextStartedService
        // This link row leads start-up to queue LinkUpdateService; the row in the next test, which
        // differs in two columns, does not.
        assertEquals(LinkUpdateService::class.java.name, started.component!!.className)

        val id = prefs.getString("uniqueUserId", "")!!
        // The id is ten capital letters, and a second launch keeps it instead of making a new one.
        assertTrue(id.matches(Regex("[A-Z]{10}")))
        launch()
        assertEquals(id, prefs.getString("uniqueUserId", ""))
    }

    @Test
    fun startWithoutWorkLeavesTagsAndStartsNoService() {
        exec(
            "INSERT INTO links_table VALUES (1, 't', '', 'https://example.com/a', '', 0, 1)",
            "INSERT INTO tags_table VALUES (1, 'unused')",
        )
        launch()
        // no relation at all: every tag goes
        assertTrue(TestState.waitFor { sql("SELECT tag FROM tags_table").isEmpty() })
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun signInPromptFollowsTheStoredFlagAndTheUser() {
        prefs.edit().putBoolean("showSignInDialog", false).commit()
        // A stored false keeps the prompt away.
        assertNull(signInPrompt(launch()))

        prefs.edit().putString("unverifiedTempEmail", "a@b.c").commit()
        // A stored unverified address brings the prompt back despite the false flag and sets the
        // flag to true again.
        assertNotNull(signInPrompt(launch()))
        assertTrue(prefs.getBoolean("showSignInDialog", false))

        val user = FirebaseAuth.getInstance().signInWithEmail("me@example.com", true)
        prefs.edit().clear().commit()
        // Once signInWithEmail has returned a user, the prompt stays away even with cleared
        // preferences, and no user id is generated.
        assertNull(signInPrompt(launch()))
        assertEquals("", prefs.getString("uniqueUserId", ""))
        assertNotNull(user)
    }

    @Test
    fun backOnceWarnsTwiceWithinTwoSecondsLeaves() {
        val main = launch()
        main.onBackPressed()
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        // Idling 2100 lets the two-second window from the first press expire, so the next press
        // only warns again, and the third press, inside the new window, finishes the activity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
