/*
 * Robolectric tests cover the remaining settings entries: theme choice and night mode, the
 * quick-show switch with its overlay permission flow, and the support, share, rate and about
 * entries with the intents they start. Each test opens SettingsActivity, taps a preference by key,
 * idles the main looper, then checks AppCompat's night mode, shared preferences, the dialog shown
 * or the next started activity. Night mode, the overlay permission flag and AppCompat's list of
 * live activities are static and outlive a single test, so setUp and tearDown clear that list, and
 * tearDown puts night mode back to follow-system and withdraws the overlay permission. View tree
 * helpers find texts and clickable rows on screens that have no view ids to look them up by.
 */
package com.jalvetra.linkaive.views.settings

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.linkaive.views.miscellaneous.AboutActivity
import com.jalvetra.saveme.R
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the default preferences file of the current application.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before fun setUp() {
        TestState.reset()
        forgetEarlierActivities()
    }

    @After fun tearDown() {
        TestState.reset()
        forgetEarlierActivities()
        // Tests change both of these process-wide values; resetting them lets the next test start
        // from follow-system mode and no overlay permission.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        ShadowSettings.setCanDrawOverlays(false)
    }

    /**
     * A night-mode change recreates every activity AppCompat still holds. Robolectric keeps that static list across
     * tests, so activities of earlier tests (gone on a device) are dropped from it.
     */
    private fun forgetEarlierActivities() =
        AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").run {
            // The field is static, hence get(null); clearing through MutableCollection is enough,
            // whatever the element type.
            isAccessible = true; (get(null) as MutableCollection<*>).clear()
        }

    /** Opens settings with the intent the main menu uses. */
    private fun open(): ActivityController<SettingsActivity> =
        Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.newIntent(app)).setup()

    /**
     * The cast fails the test when the container holds any other fragment.
     */
    private fun fragment(c: ActivityController<SettingsActivity>) =
        c.get().supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment

    private fun click(c: ActivityController<SettingsActivity>, key: String) {
        fragment(c).findPreference<Preference>(key)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The cast fails when the tagged fragment has no dialog or one that is not an AlertDialog.
     */
    private fun dialog(c: ActivityController<SettingsActivity>, tag: String) =
        (c.get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

    /**
     * Idling after the click lets work the button's listener posts, such as starting an activity,
     * run before the caller asserts.
     */
    private fun pressButton(d: AlertDialog, which: Int) {
        d.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the theme list entry at [index] in the theme dialog. */
    private fun chooseTheme(c: ActivityController<SettingsActivity>, index: Int) {
        click(c, "currentAppTheme")
        // The preference library shows the ListPreference choices under this tag; clicking the row
        // at index selects that entry, and the idle lets the change listener apply it.
        dialog(c, "androidx.preference.PreferenceFragment.DIALOG").listView.performItemClick(null, index, index.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Gathers every TextView text depth first, so a screen's visible words can be checked without
     * view ids.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first TextView whose text matches exactly, depth first; null when none does.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    @Test fun openFromMainMenuChooseThemeThenUp() {
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putBoolean("showSignInDialog", false).commit()
        // Settings is opened from the main menu to check that the menu item starts
        // SettingsActivity; the test then builds SettingsActivity from that very intent.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)
        val c = Robolectric.buildActivity(SettingsActivity::class.java, started).setup()

        // Entry 1 is expected to be Dark, which maps to MODE_NIGHT_YES and is stored under its
        // display name.
        chooseTheme(c, 1)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Dark", prefs.getString("currentAppTheme", ""))

        // Up must finish settings with RESULT_OK and hand back the chosen mode in NEW_APP_THEME,
        // whose default of 0 would not equal MODE_NIGHT_YES.
        c.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(c.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).resultCode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, shadowOf(c.get()).resultIntent.getIntExtra("NEW_APP_THEME", 0))

        // the next start of the app applies the stored theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        // Night mode is cleared first, so only the Application reading the stored theme in
        // onCreate can set it back to YES.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Dark", fragment(open()).findPreference<androidx.preference.ListPreference>("currentAppTheme")!!.value)
    }

    @Test fun eachThemeSetsItsNightMode() {
        val c = open()
        // The modes in the order of the theme list: light, dark, battery saver, follow system.
        val expected = listOf(
            AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES,
            AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )
        val names = app.resources.getStringArray(R.array.app_theme_list)
        expected.forEachIndexed { i, mode ->
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
            chooseTheme(c, i)
            // The entry name serves as the failure message, and the stored value must equal that
            // same name.
            assertEquals(names[i], mode, AppCompatDelegate.getDefaultNightMode())
            assertEquals(names[i], prefs.getString("currentAppTheme", ""))
        }
    }

    @Test fun quickShowSwitchOnlyOnWithStoredValueAndPermission() {
        // The switch is checked only when both the stored value and the overlay permission are
        // true; each of the three opens below changes one of them.
        prefs.edit().putBoolean("showQuickShowAction", true).commit()
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(fragment(open()).mShowQuickShowAction!!.isChecked)
        ShadowSettings.setCanDrawOverlays(false)
        assertFalse(fragment(open()).mShowQuickShowAction!!.isChecked)
        prefs.edit().putBoolean("showQuickShowAction", false).commit()
        ShadowSettings.setCanDrawOverlays(true)
        assertFalse(fragment(open()).mShowQuickShowAction!!.isChecked)
    }

    @Test fun quickShowAsksForOverlayPermission() {
        val c = open()
        val switch = fragment(c).mShowQuickShowAction!!

        // deny in the app's dialog
        click(c, "showQuickShowAction")
        var d = dialog(c, "DrawOverlaysPermissionDialog")
        assertTrue(texts(d.window!!.decorView).contains(app.getString(R.string.overlay_permission_dialog_title)))
        assertEquals("Deny", d.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        pressButton(d, AlertDialog.BUTTON_NEGATIVE)
        assertFalse(switch.isChecked)
        // The default of true in getBoolean proves false was actually written, not merely missing.
        assertFalse(prefs.getBoolean("showQuickShowAction", true))

        // continue to the system screen, come back without granting
        click(c, "showQuickShowAction")
        d = dialog(c, "DrawOverlaysPermissionDialog")
        assertEquals("Continue", d.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        pressButton(d, AlertDialog.BUTTON_POSITIVE)
        // Continue opens the system overlay screen for this package through
        // startActivityForResult.
        var request = shadowOf(c.get()).peekNextStartedActivityForResult()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertEquals(Uri.parse("package:" + app.packageName), request.intent.data)
        // Coming back without the permission leaves the switch off and false stored.
        shadowOf(c.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(switch.isChecked)
        assertFalse(prefs.getBoolean("showQuickShowAction", true))

        // continue again and grant it there
        click(c, "showQuickShowAction")
        pressButton(dialog(c, "DrawOverlaysPermissionDialog"), AlertDialog.BUTTON_POSITIVE)
        request = shadowOf(c.get()).peekNextStartedActivityForResult()
        // The permission is granted while the system screen is open; the result code stays
        // RESULT_CANCELED, yet the switch turns on, so the fragment goes by the permission itself
        // and not by the result code.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(c.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(switch.isChecked)
        // the file SaveLinksService reads
        assertTrue(app.getSharedPreferences(app.packageName + "_preferences", 0).getBoolean("showQuickShowAction", false))
    }

    @Test fun supportRateShareAndAboutStartTheirIntents() {
        val c = open()
        val shadowActivity = shadowOf(c.get())

        click(c, "settingSupport")
        // The support entry shows its notice under this fragment tag; its positive button starts
        // the mail chooser.
        pressButton(dialog(c, "NoticeInfoDialogFragmentForImport"), AlertDialog.BUTTON_POSITIVE)
        var chooser = shadowActivity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.data.toString())
        assertEquals(listOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("SaveMe App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The mail body holds the app version line and lines for the OS version and device info.
        assertTrue(body, body.contains("\nApp Version: 2.9 (35) (db: 2)\n"))
        assertTrue(body, body.contains("\nOS Version: ") && body.contains("\nDevice Info: "))

        // Share wraps a plain SEND intent carrying the store page text in a chooser titled "Share
        // App".
        click(c, "settingShareApp")
        chooser = shadowActivity.nextStartedActivity
        assertEquals("Share App", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("http://play.google.com/store/apps/details?id=com.example.app", share.getStringExtra(Intent.EXTRA_TEXT))

        click(c, "settingRateOnPlayStore")
        // The first rate tap opens a market link for this package.
        assertEquals("market://details?id=" + app.packageName, shadowActivity.nextStartedActivity.data.toString())
        // with no store app the web page opens
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.app"))
        // Only the web page gets a resolver, and with checkActivities on Robolectric refuses
        // starts that nothing resolves, so the market link fails and the web page opens instead.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser.example"; name = "Browser" }
        })
        shadowOf(app).checkActivities(true)
        click(c, "settingRateOnPlayStore")
        assertEquals(web.data, shadowActivity.nextStartedActivity.data)
        // Turned off again so later taps do not need a registered resolver.
        shadowOf(app).checkActivities(false)

        click(c, "settingAbout")
        val aboutIntent = shadowActivity.nextStartedActivity
        assertEquals(AboutActivity::class.java.name, aboutIntent.component!!.className)
        // About is built from the started intent; its texts are read from the content view.
        val about = Robolectric.buildActivity(AboutActivity::class.java, aboutIntent).setup().get()
        val root = about.findViewById<View>(android.R.id.content)
        val shown = texts(root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Alex Example", "SaveMe", "Open source licenses", "GitHub")))
        findText(root, "Open source licenses")!!.performClick()
        // The licenses row opens OssLicensesMenuActivity, and the GitHub row starts a VIEW intent.
        assertEquals(OssLicensesMenuActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
        findText(root, "GitHub")!!.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).nextStartedActivity.action)
    }
}
