/*
 * Checks the quick-action bubbles end to end. A text share goes through the share activity and
 * SaveLinksService, and the start request for OverlayStarterService is taken from the shadow
 * application's queue. That service is then run by hand so its window and its taps can be
 * inspected. The helpers are called in that order, share, then overlayStart, then overlay, because
 * each reads what the step before left in Robolectric's started-service queue. The overlay
 * permission and the showQuickShowAction preference are both switched on before each test, so a
 * test turns one off to see the bubbles withheld.
 */
package com.jalvetra.linkaive.services

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.preference.PreferenceManager
import app.sync.AppUtils
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.linkaive.views.standalone.IntentHandlerStandaloneActivity
import com.jalvetra.saveme.R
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class OverlayBubblesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestState.reset()
        ShadowSettings.setCanDrawOverlays(true)
        // commit writes synchronously, so the value is in place before any share reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showQuickShowAction", true).commit()
    }
    @After fun tearDown() = TestState.reset()

    /** Shares [text] as another app does and runs the SaveLinksService the share activity starts. */
    private fun share(text: String) {
        val send = Intent(Intent.ACTION_SEND).setClass(app, IntentHandlerStandaloneActivity::class.java)
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // Counting toasts before the share lets the wait below detect this save's own toast rather
        // than an earlier one.
        val toasts = ShadowToast.shownToastCount()
        Robolectric.buildActivity(IntentHandlerStandaloneActivity::class.java, send).setup()
        // The share activity must have started SaveLinksService next. Robolectric only records
        // that start, so the service is built here and given the same intent to do the saving.
        val save = shadowOf(app).nextStartedService
        assertEquals(SaveLinksService::class.java.name, save.component!!.className)
        Robolectric.buildService(SaveLinksService::class.java, save).create().startCommand(0, 1)
        assertTrue(TestState.waitFor { ShadowToast.shownToastCount() > toasts })
    }

    /** The overlay start that the share asked for, if any (the foreground-service records are skipped). */
    private fun overlayStart(): Intent? = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component?.className == OverlayStarterService::class.java.name }

    /**
     * Creates the service and delivers the intent as start id 1, as the host would after a
     * startService.
     */
    private fun overlay(intent: Intent): ServiceController<OverlayStarterService> =
        Robolectric.buildService(OverlayStarterService::class.java, intent).create().also { it.startCommand(0, 1) }

    /** How often the window manager holds the service's overlay view. */
    private fun shown(s: OverlayStarterService): Int =
        Shadow.extract<ShadowWindowManagerImpl>(s.windowManager).views.count { it === s.overlayView }

    /**
     * Only an ACTION_DOWN at (1, 1) is sent, with no ACTION_UP after it, so the taps in these
     * tests work only because a bubble reacts to the press itself.
     */
    private fun touch(v: View) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The !! fails the test at once if the URL was never saved.
     */
    private fun linkId(url: String) = runBlocking { AppUtils.getRepository(app).getLinkItemForUrl(url)!!.link_id }

    @Test fun sharedLinkShowsBubblesAndAddTagOpensTheTagsScreen() {
        share("look at https://x.example/page")
        assertEquals("Saved to Linkaive", ShadowToast.getTextOfLatestToast())
        // overlayStart drains the queue as it searches, so a later call in the same test sees only
        // starts made after this one.
        val start = overlayStart()!!
        val id = linkId("https://x.example/page")
        assertEquals(id, start.getLongExtra("EXTRAS_LINK_ID", -1))

        val c = overlay(start)
        val s = c.get()
        assertEquals(1, shown(s))
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            (s.overlayView.layoutParams as WindowManager.LayoutParams).type)
        touch(s.overlayView.findViewById(R.id.flAddTagOverlay))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AddNewTagsActivity::class.java.name, opened.component!!.className)
        assertEquals(id, opened.getLongExtra("EXTRAS_LINK_ID", -1))
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, so the bubble
        // must set it.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(shadowOf(s).isStoppedBySelf)
        c.destroy()
        // Destroying the service removes its view, so the window manager now holds it zero times.
        assertEquals(0, shown(s))
    }

    @Test fun bubblesOnlyWhenAllowedSwitchedOnAndOneLinkShared() {
        ShadowSettings.setCanDrawOverlays(false)
        share("https://a.example/")
        // Without the overlay permission the link is still saved, but no overlay start is queued.
        assertNull(overlayStart())
        ShadowSettings.setCanDrawOverlays(true)

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showQuickShowAction", false).commit()
        share("https://b.example/")
        assertNull(overlayStart())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showQuickShowAction", true).commit()

        share("https://c.example/ and https://d.example/")
        assertEquals("2 links saved to Linkaive", ShadowToast.getTextOfLatestToast())
        // A share with two links saves both but shows no bubbles, since the bubbles act on a
        // single link id.
        assertNull(overlayStart())

        share("again https://a.example/")                        // one link that is already saved
        assertEquals("Link Already Exist", ShadowToast.getTextOfLatestToast())
        // A link that was already saved still gets the bubbles, carrying the id of its existing
        // row.
        assertEquals(linkId("https://a.example/"), overlayStart()!!.getLongExtra("EXTRAS_LINK_ID", -1))
    }

    @Test fun bubblesStopAfterFiveSecondsAndANewStartReattaches() {
        val start = Intent(app, OverlayStarterService::class.java).putExtra("EXTRAS_LINK_ID", 7L)
        val c = overlay(start)
        val s = c.get()
        idle(4000)
        assertFalse(shadowOf(s).isStoppedBySelf)
        c.withIntent(start).startCommand(0, 2)                   // shown again: one view, timer restarted
        assertEquals(1, shown(s))
        idle(4000)
        assertFalse(shadowOf(s).isStoppedBySelf)
        // After the second 4000 the service has run 4000 since the restart and 8000 since the
        // first start, yet it has not stopped, so the restart reset the timer. The 1100 added here
        // makes 5100 since the restart, past five seconds, and the service stops itself.
        idle(1100)
        assertTrue(shadowOf(s).isStoppedBySelf)
    }

    @Test fun openAppBubbleOpensTheMainList() {
        val s = overlay(Intent(app, OverlayStarterService::class.java).putExtra("EXTRAS_LINK_ID", 7L)).get()
        touch(s.overlayView.findViewById(R.id.flOpenAppOverlay))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(shadowOf(s).isStoppedBySelf)
    }

    @Test fun missingOrUnsetLinkIdStopsAtOnce() {
        for (start in listOf(Intent(app, OverlayStarterService::class.java),
                             Intent(app, OverlayStarterService::class.java).putExtra("EXTRAS_LINK_ID", -1L))) {
            val s = overlay(start).get()
            // A missing extra and a -1 both make the service stop itself without ever attaching
            // the view.
            assertTrue(shadowOf(s).isStoppedBySelf)
            assertEquals(0, shown(s))
        }
    }
}
