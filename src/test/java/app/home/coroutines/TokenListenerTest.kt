/*
 * Robolectric starts MainActivity against a token that Firebase Messaging finds in its local
 * preferences, so no network is involved. The test waits until that token is stored as
 * uniqueUserName, then checks the Crashlytics log lines captured by ShadowLog. setUp and tearDown
 * both remove the Firebase apps and the cached token store, so each test sees only the token its
 * own setUp wrote.
 */
package app.home.coroutines

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.provider.FirebaseInitProvider
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.home.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The messaging token the main screen asks for on start reaches FcmTokenSuccessListener. */
@RunWith(RobolectricTestRunner::class)
class TokenListenerTest {
    // activities left resumed would keep their receivers in the process-wide LocalBroadcastManager
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestState.reset()
        // A device that already holds a fresh token for this app: Firebase Messaging keeps it in its own store
        // ("<subtype>|T|<sender id>|*" in com.google.android.gms.appid), which it answers from without a network.
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").apply { parentFile!!.mkdirs() }.createNewFile()
        // commit rather than apply, so the entry is written before Firebase starts further down.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|123456789012|*",
            JSONObject().put("token", "fcm-token-1").put("appVersion", "35").put("timestamp", System.currentTimeMillis()).toString()
        ).commit()
        // The process starts afresh: no Firebase app or token store from an earlier test.
        FirebaseApp.getApps(app).forEach { it.delete() }
        // The field is static, hence set(null, null). Clearing it makes the next FirebaseMessaging
        // store read the preferences written above rather than one cached by an earlier test.
        FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
        // Registering FirebaseInitProvider under the app's authority runs its start-up, which
        // creates the default FirebaseApp as process start would.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.jalvetra.saveme.firebaseinitprovider")
    }

    @After fun tearDown() {
        // runCatching wraps each controller, so one that fails to pause or stop does not keep the
        // others from being destroyed.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        // later tests start without this token: their Firebase app and token store are made afresh
        FirebaseApp.getApps(app).forEach { it.delete() }
        FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
        TestState.reset()
    }

    @Test
    fun tokenIsStoredAsUserNameAndReported() {
        // setup drives create, start and resume, so the work the main screen does on start runs
        // here.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
        // Asserting the wait itself makes a token that never arrives fail here, rather than on the
        // comparison below.
        assertTrue(TestState.waitFor { main.appPreferences.getString("uniqueUserName", null) != null })
        assertEquals("fcm-token-1", main.appPreferences.getString("uniqueUserName", null))
        // Crashlytics output is read from Robolectric's captured log under the FirebaseCrashlytics
        // tag. The userId line must end with the stored uniqueUserId.
        val crashLog = ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.msg }
        assertTrue(crashLog.contains("customKey fbInstanceIdToken=fcm-token-1"))
        assertTrue(crashLog.contains("userId=user_v2.9_35_" + main.appPreferences.getString("uniqueUserId", "")))
    }
}
