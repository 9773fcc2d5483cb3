/*
 * Drives the push-messaging service and the main screen under Robolectric and reads what they log.
 * A recording Timber tree, planted before each test, gathers every message the app logs, while
 * ShadowLog shows which lines were also written under the FirebaseCrashlytics tag. The first test
 * binds the service for the messaging action and then delivers a host broadcast; the second sends
 * the main screen a local broadcast it has no case for. tearDown closes every launched activity
 * and uproots the recorder, so neither a receiver nor the tree carries over into the next test.
 */
package com.jalvetra.linkaive.services

import android.content.ComponentName
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.views.home.MainActivity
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
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

/** The messaging service logs what the host delivers; the app's log lines reach the crash reports. */
@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    // activities left resumed would keep their receivers in the process-wide LocalBroadcastManager
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val logged = mutableListOf<String>()
    /**
     * Keeps only the message text and drops priority, tag and throwable, so assertions match on
     * the formatted line alone.
     */
    private val recorder = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
    }

    @Before fun setUp() {
        TestState.reset()
        Timber.plant(recorder)
    }

    @After fun tearDown() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        Timber.uproot(recorder)
        TestState.reset()
    }

    @Test
    fun messageFromTheHostAndNewTokenAreLogged() {
        // the host finds the service by the messaging action and binds it for the library's receiver
        val bind = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // Exactly one service must answer the messaging action in the merged manifest; a second
        // entry would fail the list comparison.
        val found = app.packageManager.queryIntentServices(bind, 0)
        assertEquals(listOf(MyFirebaseMessagingService::class.java.name), found.map { it.serviceInfo.name })
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // bindService for this intent now returns the created service's own binder, so the
        // broadcast below reaches the service instance that the test holds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            ComponentName(app, MyFirebaseMessagingService::class.java), service.onBind(bind))

        // a message arrives as the host's broadcast to the app's package
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("from", "123456789012").putExtra("google.message_id", "m-1").putExtra("k", "v"))
        // Delivery runs through the looper, so the test waits until the recorder has caught a
        // line; single() then also proves the message was logged just once.
        assertTrue(TestState.waitFor { logged.isNotEmpty() })
        assertTrue(logged.single().startsWith("Firebase remoteMessage: " + RemoteMessage::class.java.name))

        service.onNewToken("token-abc")
        assertEquals("Firebase token: token-abc", logged.last())
        // debug lines stay out of the crash reports
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.msg.contains("Firebase token") })
    }

    @Test
    fun warningsReachTheCrashLogWithoutAReport() {
        Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
        // a service result the main screen does not know
        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent("ACTION_SERVICE_BROADCAST").putExtra("EXTRAS_SERVICE_RESULT", 4242))
        // A condition that never holds makes waitFor run for the full 300 it is given, which gives
        // the receiver time to handle the broadcast before the logs are read.
        TestState.waitFor(300) { false }
        assertTrue(logged.any { it.endsWith(": 4242") })
        val crashLog = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        // The crash log line carries the priority and tag before the message: 5 is Log.WARN and
        // the tag is null. No line may be at error level, so the unknown result is reported only
        // as a warning.
        assertTrue(crashLog.any { it.msg.startsWith("5/null: ") && it.msg.endsWith(": 4242") })
        assertFalse(crashLog.any { it.type == Log.ERROR })
        // lifecycle lines are debug lines
        assertTrue(logged.any { it.contains("onFragmentAttached") })
        assertFalse(crashLog.any { it.msg.contains("onFragmentAttached") })
    }
}
