/*
 * Tests the sign-in prompt MainActivity shows at launch, which depends on the "showSignInDialog"
 * preference and the FirebaseAuth user. It also tests the daily sync started when
 * LinkUpdateService is destroyed. Unlike the other home tests, setUp leaves the preference unset,
 * so the prompt appears by default. launchMain records each controller so tearDown can destroy it,
 * and it idles the main looper so the posted dialog is showing before the test looks.
 * startedServices drains the recorded service starts, so each call returns only the starts made
 * since the last call.
 */
package com.jalvetra.linkaive.views.home

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.sync.AppUtils
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.auth.FirebaseAuth
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.services.DatabaseSyncService
import com.jalvetra.linkaive.services.LinkUpdateService
import com.jalvetra.linkaive.views.settings.SettingsActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInPromptTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads the current SharedPreferences.
     */
    private val prefs get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    /**
     * Every controller opened here, kept so tearDown can take each one down through pause, stop
     * and destroy.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before fun setUp() {
        TestState.reset()
    }


    @After fun tearDown() {
        // runCatching keeps one failing teardown from skipping the rest or hiding the test's own
        // result.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        TestState.reset()
    }

    private fun launchMain(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        opened += controller
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /**
     * Returns null when no prompt fragment was added, which is how the tests check that no prompt
     * was shown.
     */
    private fun prompt(main: MainActivity): AlertDialog? =
        (main.supportFragmentManager.findFragmentByTag("NoticeInfoDialogFragmentForSignIn") as DialogFragment?)
            ?.dialog as AlertDialog?

    private fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    @Test
    fun promptOpensSettingsWhichStartsTheSignInScreen() {
        val main = launchMain()
        // The double-bang fails the test at once if no prompt is showing.
        val dialog = prompt(main)!!
        assertTrue(dialog.isShowing)
        // The positive button opens SettingsActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val settingsIntent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, settingsIntent.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup()
        opened += settings
        shadowOf(Looper.getMainLooper()).idle()
        // Settings opened this way start the KickoffActivity sign-in screen for a result right
        // away.
        val signIn = shadowOf(settings.get()).nextStartedActivityForResult
        assertEquals(KickoffActivity::class.java.name, signIn.intent.component!!.className)
    }

    @Test
    fun promptButtonsDecideWhetherItComesBack() {
        val first = prompt(launchMain())!!
        assertEquals("NEVER SHOW AGAIN", first.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        // The negative button stores true, so the prompt comes back on the next launch.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean("showSignInDialog", false))
        val second = prompt(launchMain())!!
        // The neutral button stores false, and the next launch shows no prompt.
        second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.getBoolean("showSignInDialog", true))
        assertNull(prompt(launchMain()))

        // a signed-in user is never asked
        prefs.edit().putBoolean("showSignInDialog", true).commit()
        // With a user whose second argument is true, no prompt appears even though the preference
        // allows it.
        FirebaseAuth.getInstance().signInWithEmail("gus@mail.example", true)
        assertNull(prompt(launchMain()))
    }

    @Test
    fun unverifiedUserIsSignedOutAndAskedAgain() {
        // Set to false first, so the check below shows that the unverified sign-out turned it back
        // on.
        prefs.edit().putBoolean("showSignInDialog", false).commit()
        FirebaseAuth.getInstance().signInWithEmail("hal@mail.example", false)
        launchMain()
        // MainActivity signs this user out at launch, shows the verification toast and re-enables
        // the prompt.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("Verification email sent, please verify", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.getBoolean("showSignInDialog", false))
        assertTrue(prompt(launchMain())!!.isShowing)
    }

    @Test
    fun previewsDoneStartsTheDailySyncOnlyWhenTheLastIsOld() {
        prefs.edit().putBoolean("showSignInDialog", false).commit()
        FirebaseAuth.getInstance().signInWithEmail("ida@mail.example", true)
        launchMain()
        // Marks the last sync as just now. The drain call then throws away the service starts from
        // launch.
        prefs.edit().putLong("localDataLastSyncTime", System.currentTimeMillis()).commit()
        startedServices()
        // Creating and destroying LinkUpdateService is what runs the sync check. With a recent
        // sync time, DatabaseSyncService must not start.
        Robolectric.buildService(LinkUpdateService::class.java).create().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(startedServices().none { it.component?.className == DatabaseSyncService::class.java.name })

        // 2 × 24 × 3600 × 1000 = 172,800,000 ms, two days before now, which is old enough to start
        // a sync.
        val twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L
        prefs.edit().putLong("localDataLastSyncTime", twoDaysAgo).commit()
        Robolectric.buildService(LinkUpdateService::class.java).create().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        val sync = startedServices().single { it.component?.className == DatabaseSyncService::class.java.name }
        // Exactly one sync start, with type code 111153, the same code the settings' sync-now
        // button uses.
        assertEquals(111153, sync.getIntExtra("EXTRAS_DATABASE_SYNC_TYPE", -1))
        Robolectric.buildService(DatabaseSyncService::class.java, sync).create().startCommand(0, 1)
        assertTrue(TestState.waitFor { ShadowToast.showedToast("Sync successful") })
        // The successful run moves the stored sync time past the old value.
        assertTrue(prefs.getLong("localDataLastSyncTime", 0) > twoDaysAgo)

        // the result DatabaseSyncService broadcasts when its read or write fails
        AppUtils.broadcastServiceResult(app, 111153, false)
        // A failure result broadcast by itself is enough for MainActivity to show the retry toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Sync failed, please retry", ShadowToast.getTextOfLatestToast())
    }
}
