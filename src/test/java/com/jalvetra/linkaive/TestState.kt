/*
 * Resets the process-wide state that survives between Robolectric tests, reaching private static
 * fields through reflection. It also provides a polling wait that mixes simulated main-looper time
 * with real sleeps. Tests call reset before and after each case, and use waitFor to see results
 * produced on background threads.
 */
package com.jalvetra.linkaive

import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.data.AppRepository
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.provider.FirebaseInitProvider
import com.jalvetra.linkaive.data.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test support: the app's singletons outlive a Robolectric test, and its work runs on background threads. */
object TestState {
    /**
     * Drops the database, the repository, the signed-in user, the accounts, the cloud documents, the broadcast
     * receivers of earlier tests' activities and the night mode they set; then starts the manifest's
     * FirebaseInitProvider as the host does at process start (Robolectric leaves providers to the test).
     */
    fun reset() {
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true; set(null, null) }
        AppCompatDelegate::class.java.getDeclaredField("sDefaultNightMode").apply {
            isAccessible = true; setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        }
        // The database is closed before its field is cleared, so the file can be opened directly
        // afterwards.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply {
            isAccessible = true; (get(null) as AppDatabase?)?.close(); set(null, null)
        }
        AppRepository::class.java.getDeclaredField("instance").apply { isAccessible = true; set(null, null) }
        FirebaseAuth::class.java.getDeclaredField("accounts").apply {
            // The accounts map is cleared in place on the current singleton, which itself is kept.
            isAccessible = true; (get(FirebaseAuth.getInstance()) as MutableMap<*, *>).clear()
        }
        FirebaseAuth.getInstance().signOut()
        FirebaseFirestore::class.java.getDeclaredField("documents").apply {
            isAccessible = true; (get(FirebaseFirestore.getInstance()) as MutableMap<*, *>).clear()
        }
        // The provider is started only when no FirebaseApp exists yet, so repeated resets do not
        // set it up twice.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty())
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.jalvetra.saveme.firebaseinitprovider")
    }

    /** Runs the main looper (and lets background threads work) until [done] or [timeoutMs] of wall time. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        // The limit counts wall time only, while each round advances the looper by 50 ms of
        // simulated time.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(10)
        }
        // One last check after the deadline still counts a condition met during the final sleep.
        return done()
    }
}
