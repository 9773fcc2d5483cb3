package com.jalvetra.linkaive.services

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
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

/** Issue 16: the messaging service logs what the host delivers; the app's log lines reach the crash reports. */
@RunWith(RobolectricTestRunner::class)
class Job16MessagingTest {
    // activities left resumed would keep their receivers in the process-wide LocalBroadcastManager
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val logged = mutableListOf<String>()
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
    fun messageAndNewTokenAreLogged() {
        // the host finds the service by the messaging action
        val found = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(listOf(MyFirebaseMessagingService::class.java.name), found.map { it.serviceInfo.name })

        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val message = RemoteMessage.Builder("123456789012@fcm.googleapis.com").setMessageId("m-1").addData("k", "v").build()
        service.onMessageReceived(message)
        service.onNewToken("token-abc")
        assertEquals(listOf("Firebase remoteMessage: $message", "Firebase token: token-abc"), logged)
        // debug lines stay out of the crash reports
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.msg.contains("Firebase token") })
    }

    @Test
    fun warningsReachTheCrashLogWithoutAReport() {
        Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
        // a service result the main screen does not know
        LocalBroadcastManager.getInstance(app).sendBroadcast(
            Intent("ACTION_SERVICE_BROADCAST").putExtra("EXTRAS_SERVICE_RESULT", 4242))
        TestState.waitFor(300) { false }
        assertTrue(logged.any { it.endsWith(": 4242") })
        val crashLog = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        assertTrue(crashLog.any { it.msg.startsWith("5/null: ") && it.msg.endsWith(": 4242") })
        assertFalse(crashLog.any { it.type == Log.ERROR })
        // lifecycle lines are debug lines
        assertTrue(logged.any { it.contains("onFragmentAttached") })
        assertFalse(crashLog.any { it.msg.contains("onFragmentAttached") })
    }
}
