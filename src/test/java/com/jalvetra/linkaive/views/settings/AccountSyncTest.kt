/*
 * Tests the settings screen's account flows against FirebaseAuth and Firestore: sign-in with the
 * first sync merging a backup, sync now, sign-out, a pending email verification, failed syncs and
 * account deletion. Each flow runs the same way: a settings row or dialog starts KickoffActivity,
 * signInThroughScreen fills it in and hands the result back, and the app then records a
 * DatabaseSyncService start with a type code. runStartedSync runs that start by hand, and the
 * result shows up as toasts, row summaries and preferences. Each user's backup is one Firestore
 * document, reached through backupDoc.
 */
package com.jalvetra.linkaive.views.settings

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import android.widget.Button
import android.widget.EditText
import androidx.preference.Preference
import org.robolectric.RuntimeEnvironment
import app.data.LinkData
import app.data.LinkFlags
import app.data.UserDocumentItem
import app.sync.AppUtils
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.jalvetra.linkaive.TestState
import com.jalvetra.linkaive.services.DatabaseSyncService
import com.jalvetra.linkaive.services.LinkUpdateService
import com.jalvetra.saveme.R
import kotlinx.coroutines.runBlocking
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountSyncTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads the current SharedPreferences.
     */
    private val prefs get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    @Before fun setUp() {
        TestState.reset()
    }
    /**
     * Every settings controller opened here, so tearDown can destroy each one.
     */
    private val opened = mutableListOf<ActivityController<SettingsActivity>>()

    @After fun tearDown() {
        // destroyed as the host would, so their service-result receivers don't outlive the test
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        TestState.reset()
    }

    /**
     * users/<uid>/webUrlDocsSubCollection/webUrlsDocNum1: the single document that holds a user's
     * backup.
     */
    private fun backupDoc(uid: String): DocumentReference = FirebaseFirestore.getInstance().collection("users")
        .document(uid).collection("webUrlDocsSubCollection").document("webUrlsDocNum1")

    /**
     * Maps each URL to its tag names, sorted, so comparisons don't depend on the order tags come
     * back in.
     */
    private fun links() = runBlocking { AppUtils.getRepository(app).getAllLinkTagPairsNewestFirst() }
        .associate { it.link.web_url to it.tags.map { t -> t.tag }.sorted() }

    private fun openSettings(): ActivityController<SettingsActivity> =
        Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.newIntent(app)).setup().also { opened += it }

    /**
     * The cast throws if the container holds some other fragment.
     */
    private fun fragment(settings: SettingsActivity) =
        settings.supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment

    /**
     * The double-bang fails at once if the preference key is missing.
     */
    private fun accountRow(settings: SettingsActivity): Preference =
        fragment(settings).findPreference("settingUserInfo")!!

    /** Fills the stand-in sign-in screen the settings screen started, and hands its result back. */
    private fun signInThroughScreen(settings: SettingsActivity, email: String, beforeResult: () -> Unit = {}) {
        // The sign-in request that the account row, or a dialog, started for a result.
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(KickoffActivity::class.java.name, request.intent.component!!.className)
        val screen = Robolectric.buildActivity(KickoffActivity::class.java, request.intent).setup().get()
        screen.findViewById<EditText>(android.R.id.edit).setText(email)
        screen.findViewById<Button>(android.R.id.button1).performClick()
        // The screen must finish after the button click, having set its result.
        assertTrue(screen.isFinishing)
        // Runs after the screen has signed the user in but before settings receives the result.
        // The current uid is therefore known, and a backup can be planted under it.
        beforeResult()
        // Delivers the screen's result code and intent back to settings as its activity result.
        // The looper is then idled so settings can react.
        shadowOf(settings).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Runs the DatabaseSyncService start that the app recorded, as the host would. */
    private fun runStartedSync(expectedCode: Int) {
        // Pops recorded starts until the first DatabaseSyncService one and drops any starts before
        // it. first() throws if there is none.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == DatabaseSyncService::class.java.name }
        assertEquals(expectedCode, intent.getIntExtra("EXTRAS_DATABASE_SYNC_TYPE", -1))
        // onStartCommand itself: the controller's startCommand also idles the main looper, which could deliver the
        // service's result before the test's next step
        Robolectric.buildService(DatabaseSyncService::class.java, intent).create().get().onStartCommand(intent, 0, 1)
    }

    @Test
    fun signInPullsSecondDeviceBackupAndPushesAllLinks() {
        // A local link with no tags, saved before anyone signs in.
        runBlocking { AppUtils.getRepository(app).insertLinkUrl("https://local.example/a", java.util.Calendar.getInstance()) }
        val settings = openSettings().get()
        val row = accountRow(settings)
        assertEquals("Sign-in to keep all saved links synced online", row.summary)

        row.performClick()
        signInThroughScreen(settings, "ann@mail.example") {
            val uid = FirebaseAuth.getInstance().currentUser!!.uid
            // The planted backup holds one URL with a tag list, one URL with its tags and save
            // time, and the user id.
            backupDoc(uid).set(UserDocumentItem(hashMapOf("https://other.example/old" to listOf("work")),
                hashMapOf("https://other.example/b" to LinkData(listOf("work", "read"), 1_500_000_000_000L)),
                hashMapOf("userId" to uid)))
        }
        assertEquals("null - ann@mail.example", prefs.getString("signedInUserInfo", ""))
        // The row summary while the first sync is still running.
        assertEquals("ann@mail.example\nSync in progress.", accountRow(settings).summary.toString())
        // A fresh sign-in starts a sync with code 111151.
        runStartedSync(111151)

        assertTrue(TestState.waitFor { ShadowToast.showedToast("Sync successful") })
        // The merge keeps the local link with no tags and restores both backup URLs with their
        // tags.
        assertEquals(mapOf("https://local.example/a" to listOf(), "https://other.example/old" to listOf("work"),
            "https://other.example/b" to listOf("read", "work")), links())
        // Once the sync succeeds, LinkUpdateService is started next.
        assertEquals(LinkUpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(accountRow(settings).summary.toString().startsWith("ann@mail.example\nLast sync: "))
        assertTrue(prefs.getLong("localDataLastSyncTime", 0) > 0)

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        var pushed: UserDocumentItem? = null
        // The read completes later, so the result is caught in the listener and polled.
        backupDoc(uid).get().addOnSuccessListener { pushed = it.toObject(UserDocumentItem::class.java) }
        assertTrue(TestState.waitFor { pushed != null })
        // The pushed backup is the union of the local link and both backup links.
        assertEquals(setOf("https://local.example/a", "https://other.example/old", "https://other.example/b"),
            pushed!!.webUrlsDataMap.keys)
        assertEquals(listOf("read", "work"), pushed!!.webUrlsDataMap["https://other.example/b"]!!.tags.sorted())
        // The save time from the backup survives the round trip unchanged.
        assertEquals(1_500_000_000_000L, pushed!!.webUrlsDataMap["https://other.example/b"]!!.savedDate)
        assertEquals(uid, pushed!!.userInfoMap["userId"])
        // 3 links, 2 tags, 3 link-tag pairs: each figure is stored under its own key
        assertEquals("docs{1}  totalLinks{3}\n  totalTags{2} totalLinkTagJoin{3}", pushed!!.userInfoMap["allSyncedCounts"])
        // Tags are "work" and "read". Pairs are old–work, b–work and b–read. The same figures are
        // also stored in preferences.
        assertEquals(listOf(3, 2, 3), listOf("lastSyncedLinksCount", "lastSyncedTagsCount", "lastSyncedLinkTagJoinCount")
            .map { prefs.getInt(it, -1) })
        assertNotNull(pushed!!.serverDateTimeStamp)
    }

    private fun dialog(settings: SettingsActivity, tag: String): androidx.appcompat.app.AlertDialog {
        // Idles the looper first so the dialog fragment's transaction has run before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val f = settings.supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment
        return f.dialog as androidx.appcompat.app.AlertDialog
    }

    private fun clickPositive(settings: SettingsActivity, tag: String) {
        dialog(settings, tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Reads the document's existence through the listener. If the read never completes, the
     * double-bang throws.
     */
    private fun backupExists(uid: String): Boolean {
        var exists: Boolean? = null
        backupDoc(uid).get().addOnSuccessListener { exists = it.exists() }
        TestState.waitFor { exists != null }
        return exists!!
    }

    /** Signs in through the account row and lets the first sync run, as after a fresh sign-in. */
    private fun signedInSettings(email: String): SettingsActivity {
        val settings = openSettings().get()
        accountRow(settings).performClick()
        signInThroughScreen(settings, email)
        runStartedSync(111151)
        assertTrue(TestState.waitFor { ShadowToast.showedToast("Sync successful") })
        // Clears the toast list so later showedToast checks see only toasts from the test's own
        // steps.
        ShadowToast.reset()
        return settings
    }

    @Test
    fun syncNowThenSignOutSyncsFirstAndResetsTheStoredFigures() {
        val settings = signedInSettings("bob@mail.example")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // a link saved here after the first sync, and one deleted here (kept marked until the next sync)
        runBlocking {
            val repo = AppUtils.getRepository(app)
            repo.insertLinkUrl("https://local.example/new", java.util.Calendar.getInstance())
            // A deleted link is marked as fetched and deleted in its flags, and stays in the table
            // until the next sync.
            val gone = repo.insertLinkUrl("https://local.example/gone", java.util.Calendar.getInstance())
            repo.updateLink(gone, "", "", "https://local.example/gone", "", java.util.Calendar.getInstance(),
                LinkFlags(0).apply { setFetched(true); setDeleted(true) }.flags)
        }
        // Zeroed so the check below shows that this sync stored a new time.
        prefs.edit().putLong("localDataLastSyncTime", 0L).commit()

        // Sync now starts code 111153.
        fragment(settings).findPreference<Preference>("settingSyncUserData")!!.performClick()
        runStartedSync(111153)
        assertTrue(TestState.waitFor { ShadowToast.showedToast("Sync successful") })
        assertTrue(prefs.getLong("localDataLastSyncTime", 0) > 0)
        // The sync removes the deleted link from local storage. The user started with no links, so
        // only the new one remains.
        assertEquals(listOf("https://local.example/new"), links().keys.toList())
        assertEquals(1, prefs.getInt("lastSyncedLinksCount", 0))
        var pushed: UserDocumentItem? = null
        backupDoc(uid).get().addOnSuccessListener { pushed = it.toObject(UserDocumentItem::class.java) }
        assertTrue(TestState.waitFor { pushed != null })
        // The backup is rewritten with just the new link. The deleted one is not pushed.
        assertEquals(setOf("https://local.example/new"), pushed!!.webUrlsDataMap.keys)

        // sign out: the row's dialog, a sync first, then the sign-out
        accountRow(settings).performClick()
        val signOut = dialog(settings, "NoticeInfoDialogFragmentForSignInSignOut")
        assertEquals("Sign-out", signOut.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        clickPositive(settings, "NoticeInfoDialogFragmentForSignInSignOut")
        // Sign-out first syncs with code 111152, and the user stays signed in until that sync
        // reports back.
        assertEquals("Syncing Local Data", ShadowToast.getTextOfLatestToast())
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        runStartedSync(111152)
        assertTrue(TestState.waitFor { ShadowToast.showedToast("Sign-out Success") })
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("Sign-in to keep all saved links synced online", accountRow(settings).summary)
        // After sign-out, the sync row is hidden, the prompt is re-enabled and the stored sync
        // time and counts are zeroed.
        assertFalse(fragment(settings).findPreference<Preference>("settingSyncUserData")!!.isVisible)
        assertTrue(prefs.getBoolean("showSignInDialog", false))
        assertEquals(0L, prefs.getLong("localDataLastSyncTime", -1))
        assertEquals(0, prefs.getInt("lastSyncedLinksCount", -1))
    }

    @Test
    fun syncFailureIsToldAndKeepsTheLastSyncTime() {
        val settings = signedInSettings("cy@mail.example")
        val before = prefs.getLong("localDataLastSyncTime", 0)
        // the result DatabaseSyncService broadcasts when its read or write of the backup fails
        AppUtils.broadcastServiceResult(settings, 111153, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Sync failed, please retry", ShadowToast.getTextOfLatestToast())
        assertEquals(before, prefs.getLong("localDataLastSyncTime", 0))

        // a failed pre-sign-out sync leaves the user signed in
        AppUtils.broadcastServiceResult(settings, 111152, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(FirebaseAuth.getInstance().currentUser)

        // a sync started with nobody signed in does nothing and stops
        FirebaseAuth.getInstance().signOut()
        ShadowToast.reset()
        // With nobody signed in, the service stops itself after a 500 ms wait and shows no toast.
        val controller = Robolectric.buildService(DatabaseSyncService::class.java,
            DatabaseSyncService.newIntent(app, 111153)).create().startCommand(0, 1)
        TestState.waitFor(500) { false }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun newUserWithUnverifiedEmailIsSignedOutUntilVerified() {
        val settings = openSettings().get()
        accountRow(settings).performClick()
        // peek leaves the request in the queue for signInThroughScreen. The extra is added to that
        // same intent, so the screen returns an unverified account.
        val request = shadowOf(settings).peekNextStartedActivityForResult()
        request.intent.putExtra(KickoffActivity.EXTRA_EMAIL_VERIFIED, false)
        signInThroughScreen(settings, "dee@mail.example")
        TestState.waitFor(500) { false }

        // The unverified user is signed out. Their email is kept in "unverifiedTempEmail", and the
        // row shows that verification is pending.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("dee@mail.example", prefs.getString("unverifiedTempEmail", ""))
        assertEquals("Verification Pending", accountRow(settings).title)
        assertEquals("Verification email sent to dee@mail.example.\nPlease verify and sign-in again after successful verification.",
            accountRow(settings).summary.toString())
        assertTrue(snackbarText(settings).startsWith("Verification email sent"))
        // No sync starts for an unverified sign-in.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.component?.className == DatabaseSyncService::class.java.name })

        // after verifying, the next sign-in is an old user's: it syncs and clears the marker
        accountRow(settings).performClick()
        // This request has no extra, so the account comes back verified and the first sync runs.
        signInThroughScreen(settings, "dee@mail.example")
        runStartedSync(111151)
        assertTrue(TestState.waitFor { ShadowToast.showedToast("Sync successful") })
        // The default "x" would come back if the key were gone, so this checks the marker is
        // stored as an empty string.
        assertEquals("", prefs.getString("unverifiedTempEmail", "x"))
        assertTrue(backupExists(FirebaseAuth.getInstance().currentUser!!.uid))
    }

    /** Starts account deletion: warning dialog, sign-in-again dialog, then the sign-in screen with the same e-mail. */
    private fun deleteAccountUpToBackupDeletion(settings: SettingsActivity, email: String) {
        fragment(settings).findPreference<Preference>("settingUserAccountDelete")!!.performClick()
        val warning = dialog(settings, "NoticeInfoDialogFragmentForAccountDelete")
        assertEquals("DELETE ACCOUNT", warning.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        clickPositive(settings, "NoticeInfoDialogFragmentForAccountDelete")
        assertEquals("Sign In", dialog(settings, "NoticeInfoDialogFragmentForAccountAuthentication")
            .getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        clickPositive(settings, "NoticeInfoDialogFragmentForAccountAuthentication")
        signInThroughScreen(settings, email)
        assertEquals("Deleting sever backup", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment(settings).findPreference<Preference>("settingSyncUserData")!!.isEnabled)
    }

    private fun snackbarText(settings: SettingsActivity): String {
        // Waits up to 1 s for the snackbar view to appear. The lookup below then needs it to be
        // present.
        TestState.waitFor(1000) { settings.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return settings.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }

    @Test
    fun deleteAccountRemovesTheBackupThenTheAccount() {
        val settings = signedInSettings("eve@mail.example")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertTrue(backupExists(uid))
        // Set to false so the check below shows that deletion turned it back on.
        prefs.edit().putBoolean("showSignInDialog", false).commit()

        deleteAccountUpToBackupDeletion(settings, "eve@mail.example")
        // Account deletion starts code 111154. The backup is removed first, then the account.
        runStartedSync(111154)
        assertTrue(TestState.waitFor { ShadowToast.showedToast("Account Deleted") })
        assertFalse(backupExists(uid))
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Once deletion is done, the sync row is enabled again and the signed-out summary returns.
        assertTrue(fragment(settings).findPreference<Preference>("settingSyncUserData")!!.isEnabled)
        assertEquals("Sign-in to keep all saved links synced online", accountRow(settings).summary)
        assertTrue(prefs.getBoolean("showSignInDialog", false))
        assertEquals(0L, prefs.getLong("localDataLastSyncTime", -1))
    }

    @Test
    fun failedAccountDeleteSignsOutAndOffersSignInOnItsSnackbar() {
        val settings = signedInSettings("fay@mail.example")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        deleteAccountUpToBackupDeletion(settings, "fay@mail.example")
        runStartedSync(111154)
        // the session ends while the backup is being deleted, so deleting the account fails
        FirebaseAuth.getInstance().signOut()
        assertTrue(TestState.waitFor { !backupExists(uid) })

        // The snackbar reports that the backup is deleted and includes the error from deleting the
        // account.
        assertEquals("Backup Deleted. Account Delete Error. (No currently signed in user.)", snackbarText(settings))
        assertEquals("Sign-in", settings.window.decorView
            .findViewById<TextView>(com.google.android.material.R.id.snackbar_action).text.toString())
        assertFalse(ShadowToast.showedToast("Account Deleted"))
        assertEquals("Sign-in to keep all saved links synced online", accountRow(settings).summary)
        // Even after the failure the user is signed out, no success toast appears and the prompt
        // is re-enabled.
        assertTrue(prefs.getBoolean("showSignInDialog", false))
    }
}
