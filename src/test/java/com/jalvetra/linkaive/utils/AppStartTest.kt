/*
 * Calls MyLinkaiveApp.onCreate again on the Robolectric application to check what process start
 * sets up: logging trees, lifecycle callbacks, the sync notification channel, the Firestore
 * settings and the night mode taken from the stored theme. startWith first writes the two
 * preference files that start reads, with the theme in the default preferences file and the old
 * dark-mode switch in app_preferences. It then resets the night mode, runs onCreate and returns
 * the theme as onCreate left it, so each case can check both the stored theme and the global night
 * mode.
 */
package com.jalvetra.linkaive.utils

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import app.session.CrashlyticsTree
import app.session.LifecycleLogger
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.jalvetra.linkaive.TestState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

/** MyLinkaiveApp.onCreate, as the host runs it when the process starts. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication() as MyLinkaiveApp
    private val themes get() = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
    private val appPrefs get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    @Before fun setUp() = TestState.reset()
    @After fun tearDown() = TestState.reset()

    /** The stored values a user leaves behind, then the app's start as the host runs it. */
    private fun startWith(theme: String?, darkMode: Boolean = false): String? {
        // This apply is Kotlin's scope function, not SharedPreferences.apply, so the clear and the
        // optional put are written together by the synchronous commit before onCreate reads them.
        // A null theme leaves the key absent.
        themes.edit().clear().apply { if (theme != null) putString("currentAppTheme", theme) }.commit()
        appPrefs.edit().putBoolean("isDarkMode", darkMode).commit()
        AppCompatDelegate.setDefaultNightMode(0) // a mode the app never sets
        app.onCreate()
        return themes.getString("currentAppTheme", null)
    }

    @Test
    fun startSetsUpLoggingChannelAndFirestore() {
        // the host has already run onCreate once for this test; Timber's trees outlive a test, so count them
        val trees = Timber.forest().count { it is CrashlyticsTree }
        app.onCreate()
        assertEquals(trees + 1, Timber.forest().count { it is CrashlyticsTree })
        // The framework keeps registered lifecycle callbacks in a private field, which is read
        // here by reflection to see that onCreate registered a LifecycleLogger.
        val callbacks = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
            .apply { isAccessible = true }.get(app) as Collection<*>
        assertTrue(callbacks.any { it is LifecycleLogger })
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("LinkUpdaterService")
        assertNotNull(channel)
        assertEquals("Sync & Preview", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        // Persistence must be off and the cache 1048576 bytes; the settings are compared by value,
        // so every field has to match.
        assertEquals(FirebaseFirestoreSettings.Builder().setPersistenceEnabled(false).setCacheSizeBytes(1048576L).build(),
            FirebaseFirestore.getInstance().firestoreSettings)
        assertEquals("System default", themes.getString("currentAppTheme", null))
    }

    @Test
    fun nightModeFollowsTheStoredTheme() {
        // A missing theme and an empty one both become System default, which is stored back, with
        // the night mode set to follow the system.
        assertEquals("System default", startWith(null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertEquals("System default", startWith(""))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())

        assertEquals("Light", startWith("Light"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Dark", startWith("Dark"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Set by Battery Saver", startWith("Set by Battery Saver"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY, AppCompatDelegate.getDefaultNightMode())
        assertEquals("System default", startWith("System default"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())

        // a value matching no theme is left alone
        assertEquals("Sepia", startWith("Sepia"))
        // The night mode stays at the 0 that startWith set, which shows onCreate picked no mode
        // for an unknown theme.
        assertEquals(0, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun oldDarkModeSwitchBecomesTheDarkThemeOnlyWhenNoneIsStored() {
        // With no theme stored, the old switch being on gives Dark; a stored Light wins over the
        // switch.
        assertEquals("Dark", startWith("", darkMode = true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Light", startWith("Light", darkMode = true))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
