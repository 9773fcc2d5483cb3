/*
 * Runs the whole app inside one Robolectric test, preparing the application first the way a device
 * would when the process starts. A loop then takes an intent, builds and sets up its activity, and
 * lets simulated looper time and real background threads run. It captures the decor view as a PNG
 * and prints its visible texts. The next intent is the one the shown activity started, so the walk
 * ends at the first screen that starts nothing.
 */
package com.jalvetra.linkaive

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * "Start the app" (mvn -B test -Papp): boots the manifest's Application, launches the MAIN/LAUNCHER activity
 * (or -Dapp.activity=<class>), follows the activities it starts, prints each screen's visible texts and writes
 * target/screens/N-<Activity>.png (NATIVE graphics on x86_64, see the pom). Not named *Test, so a plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LaunchApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // as the host does: install-time permissions, then at process start the manifest's content providers
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.FOREGROUND_SERVICE", "android.permission.WAKE_LOCK")
        // Each provider is built from its class name and manifest authority; a package with no
        // providers gives null and the loop is skipped.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // An empty app.activity property counts as unset and falls back to the launcher intent; if
        // there is none, the !! throws.
        var intent: Intent = System.getProperty("app.activity")?.takeIf { it.isNotEmpty() }
            ?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var n = 0
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Twenty rounds of 250 ms give five seconds of looper time, with short real sleeps, so
            // posted work and background results land before the capture.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(25) }
            val root = activity.window.decorView
            // n is incremented before use, so screens are numbered from 1 in launch order.
            val png = File("target/screens/${++n}-${cls.simpleName}.png").apply { parentFile.mkdirs() }
            try {
                val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bmp))
                png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== ${cls.name} -> $png")
            } catch (e: Throwable) {   // no native graphics runtime on this machine: the text print still works
                println("== ${cls.name} (no PNG: $e)")
            }
            dump(root, "")
            // A started intent without a component ends the walk just like no intent at all.
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } ?: break
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, and each nesting
     * level indents by two more spaces.
     */
    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) println("$indent${v.javaClass.simpleName}: ${v.text}")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
