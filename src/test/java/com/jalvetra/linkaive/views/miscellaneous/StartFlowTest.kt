/*
 * Tests WelcomeActivity when it is started from the package's launch intent. On the first run it
 * fills a ViewPager with five onboarding pages, driven by next and previous arrows. The skip
 * button acts only on the last page: there it stores "onBoardingShown", starts MainActivity and
 * finishes. Once that flag is stored, the activity forwards to MainActivity at once and never sets
 * a pager adapter. Every launch and arrow click is followed by a 400 ms wait, so the page change
 * is complete before the next check.
 */
package com.jalvetra.linkaive.views.miscellaneous

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import app.links.list.MyListFragment
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.home.MainActivity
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

/** The launcher opens the onboarding on the first run, "Let's Begin" opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    // activities left resumed would keep their receivers in the process-wide LocalBroadcastManager
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
    /**
     * A getter, so each test reads the Application that Robolectric set up for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    @Before fun setUp() {
        TestState.reset()
    }

    @After fun tearDown() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        TestState.reset()
    }

    /**
     * Uses the intent the package manager gives for launching the app, as a launcher would. The
     * 400 ms wait lets the first page and the indicator settle.
     */
    private fun launchWelcome() = Robolectric.buildActivity(
        WelcomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get().also { TestState.waitFor(400) { false } }

    /**
     * Reads a page's view through the pager adapter's fragment. requireView throws if that
     * fragment has no view yet.
     */
    private fun page(a: WelcomeActivity, i: Int) =
        (a.findViewById<ViewPager>(R.id.vp_pager).adapter as app.onboarding.OnboardingPagerAdapter).getItem(i).requireView()

    @Test
    fun firstRunShowsFivePagesAndLetsBeginOpensTheMainScreen() {
        val welcome = launchWelcome()
        val pager = welcome.findViewById<ViewPager>(R.id.vp_pager)
        assertEquals(5, pager.adapter!!.count)
        val first = page(welcome, 0)
        val title = first.findViewById<TextView>(R.id.tv_title)
        assertEquals("SaveMe  2 .☆", title.text.toString())
        assertEquals("The All New Experience", first.findViewById<TextView>(R.id.tv_description).text.toString())
        assertEquals(Color.WHITE, title.currentTextColor)
        // The ARGB literal is above Int.MAX_VALUE, so it is a Long and needs toInt() to compare
        // with the color.
        assertEquals(0x99000000.toInt(), first.findViewById<CardView>(R.id.cv_cardview).cardBackgroundColor.defaultColor)
        assertNotNull(first.findViewById<ImageView>(R.id.iv_image).drawable)
        val indicator = welcome.findViewById<View>(R.id.circle_indicator_view)
        // The indicator must be both shown and laid out with a real width.
        assertTrue(indicator.isShown && indicator.width > 0)

        // Four clicks move from page 0 to page 4, the last page.
        repeat(4) { welcome.findViewById<View>(R.id.ivNext).performClick(); TestState.waitFor(400) { false } }
        assertEquals(4, pager.currentItem)
        assertEquals("Save On Cloud", page(welcome, 4).findViewById<TextView>(R.id.tv_title).text.toString())
        // On the last page the indicator and the next arrow are hidden.
        assertEquals(View.GONE, indicator.visibility)
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.ivNext).visibility)

        // On the last page, skip stores the flag, starts MainActivity and finishes.
        welcome.findViewById<View>(R.id.btn_skip).performClick()
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(prefs.getBoolean("onBoardingShown", false))
        assertTrue(welcome.isFinishing)

        // Added to opened so tearDown destroys it and its receivers don't stay registered.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().also { opened += it }.get()
        assertTrue(main.supportFragmentManager.findFragmentByTag("MyListFragment") is MyListFragment)
    }

    @Test
    fun arrowsStayInsideThePagesAndSkipWorksOnlyOnTheLastPage() {
        val welcome = launchWelcome()
        val pager = welcome.findViewById<ViewPager>(R.id.vp_pager)
        // Previous on the first page stays at 0.
        welcome.findViewById<View>(R.id.ivPrev).performClick()
        assertEquals(0, pager.currentItem)
        // Skip before the last page starts nothing and stores nothing.
        welcome.findViewById<View>(R.id.btn_skip).performClick()
        assertNull(shadowOf(welcome).nextStartedActivity)
        assertFalse(prefs.getBoolean("onBoardingShown", false))

        welcome.findViewById<View>(R.id.ivNext).performClick(); TestState.waitFor(400) { false }
        welcome.findViewById<View>(R.id.ivNext).performClick(); TestState.waitFor(400) { false }
        welcome.findViewById<View>(R.id.ivPrev).performClick(); TestState.waitFor(400) { false }
        // Pages go 0 → 1 → 2 → 1, so the previous arrow stays visible in the middle.
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.ivPrev).visibility)
        // Five clicks from page 1 stop at page 4. Extra clicks neither pass the end nor finish the
        // activity.
        repeat(5) { welcome.findViewById<View>(R.id.ivNext).performClick(); TestState.waitFor(400) { false } }
        assertEquals(4, pager.currentItem)
        assertFalse(welcome.isFinishing)
    }

    @Test
    fun laterRunOpensTheMainScreenAtOnce() {
        // With the flag already stored, the onboarding is skipped.
        prefs.edit().putBoolean("onBoardingShown", true).commit()
        val welcome = launchWelcome()
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
        // No adapter was ever set, so the pages were never built.
        assertNull(welcome.findViewById<ViewPager>(R.id.vp_pager).adapter)
    }
}
