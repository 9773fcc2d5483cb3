/*
 * Runs a check for missing app splits before any other startup work and, only when that check lets
 * startup continue, sets up the rest of the app. When splits are found missing, the check closes
 * the app's tasks, may enable and start PlayCoreMissingSplitsActivity, and ends the process.
 * Otherwise onCreate registers lifecycle logging, plants a Timber tree, picks the night mode from
 * the stored theme, creates a notification channel and configures Firestore. Two lazily opened
 * preference files hold the state that startup reads and writes. The split check must come first,
 * because returning early skips super.onCreate and every later step.
 */
package com.jalvetra.linkaive.utils

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.play.core.missingsplits.PlayCoreMissingSplitsActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.jalvetra.saveme.R
import app.session.LifecycleLogger
import app.session.CrashlyticsTree
import app.sync.AppUtils.putPreferenceValue
import com.google.android.play.core.missingsplits.a
import com.google.android.play.core.missingsplits.b
import com.google.android.play.core.missingsplits.c
import com.google.firebase.firestore.FirebaseFirestoreSettings
import androidx.appcompat.app.AppCompatDelegate
import timber.log.Timber
import java.util.Collections
import java.util.HashSet

/**
 * [MyLinkaiveApp] is entry point of application, In terms of android its [Application] subclass.
 */
class MyLinkaiveApp : Application() {

    // app share preferences
    private val appPreferences: SharedPreferences by lazy {
        // Only the isDarkMode flag is read from this file here.
        getSharedPreferences("app_preferences", MODE_PRIVATE)
    }

    // default shared preferences (<packageName>_preferences)
    // (its private getter gets another JVM name, getDefaultPreferences() below is the public one)
    @get:JvmName("defaultPreferencesLazy")
    private val defaultPreferences: SharedPreferences by lazy {
        // The file name follows the packageName_preferences pattern, so values written here share
        // that file; onCreate reads and writes currentAppTheme in it.
        getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Set up once necessary setup for whole app.
     */
    override fun onCreate() {

        // disable the app and exit when required splits are missing
        val runtime = Runtime.getRuntime()
        // handleSplitCheck reads the context, task list, components and exit call only through
        // this object, so its constructor arguments decide what is inspected.
        val splitScanner = c(
            this, runtime, b(this, packageManager), a.a
        )
        // Below Lollipop the split check is skipped and startup always continues.
        val doExit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleSplitCheck(splitScanner)
        } else {
            false
        }

        // if return is true then app exit for split install otherwise initiate oncreate
        if (doExit) {
            // This branch is taken when splits are required. If the missing-splits activity
            // already heads a task, the process keeps running but none of the setup below happens.
            return
        } else {
            super.onCreate()

            //register activity lifecyle callbacks
            Timber.d(" _________registerActivityLifecycleCallbacks_________")
            // Registered before any other setup so that every activity created later is reported.
            registerActivityLifecycleCallbacks(LifecycleLogger())

            // plant the app's logging tree
            Timber.plant(CrashlyticsTree())

            // initiate app theme; switch on the compat resources flag first
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

            // If dark mode was switched on and no theme is stored yet, store the dark theme
            if (appPreferences.getBoolean("isDarkMode", false)) {
                // Only an empty stored theme is replaced, so a theme that is already saved takes
                // priority over the dark flag.
                if ((defaultPreferences.getString("currentAppTheme", "") as String).isEmpty()) {
                    defaultPreferences.putPreferenceValue(
                        "currentAppTheme", getString(R.string.app_theme_dark)
                    )
                }
            }

            // implement app theme here
            val currentAppTheme = defaultPreferences.getString("currentAppTheme", "") as String
            // The stored value is compared with the current text of string resources, so it must
            // match one exactly; any other non-empty value matches no branch and leaves
            // AppCompat's default night mode unchanged.
            when (currentAppTheme) {
                getString(R.string.app_theme_light) -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                getString(R.string.app_theme_dark) -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
                getString(R.string.app_theme_auto_battery_saver) -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                }
                getString(R.string.app_theme_auto_system_default) -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
                "" -> {
                    // On first start nothing is stored. Q and later follow the system, older
                    // versions use battery saver, and the choice is saved so the next start hits a
                    // named branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                        defaultPreferences.putPreferenceValue(
                            "currentAppTheme",
                            getString(R.string.app_theme_auto_system_default)
                        )
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                        defaultPreferences.putPreferenceValue(
                            "currentAppTheme",
                            getString(R.string.app_theme_auto_battery_saver)
                        )
                    }
                }
            }

            // Link Updater Notification Channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Uses low importance. Calling createNotificationChannel again with the same id
                // does not add a second channel, so this runs safely on every start.
                val channel = NotificationChannel(
                    "LinkUpdaterService", "Sync & Preview", NotificationManager.IMPORTANCE_LOW
                )
                // The description is fixed English text, not a string resource.
                channel.description =
                    "IMPORTANT: These services required to fetch link preview and if you sign-in, " +
                            "sync with server. Without this app will not work properly."
                // Register the channel with the system
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }

            // apply settings to FirebaseFirestore
            val firestore = FirebaseFirestore.getInstance()
            // Firestore only accepts settings before the instance is first used, so this has to
            // stay in onCreate ahead of any other Firestore call.
            val settingsBuilder = FirebaseFirestoreSettings.Builder()
            settingsBuilder.setPersistenceEnabled(false)
            // The cache limit is 1048576 bytes, which is 1 MiB.
            settingsBuilder.setCacheSizeBytes(1048576L)
            val settings = settingsBuilder.build()
            firestore.firestoreSettings = settings
        }
    }

    /**
     * Returns true when startup must stop. The result of computeSplitsRequired is stored in
     * splitScanner.d while holding the lock a.a, so it is computed only while that value is null
     * and reused afterwards.
     */
    private fun handleSplitCheck(splitScanner: c): Boolean {
        return synchronized(a.a) {
            if (splitScanner.d.get() == null) {
                splitScanner.d.set(computeSplitsRequired(splitScanner))
            }
            splitScanner.d.get()
        }.let { splitsRequired ->
            if (splitsRequired) {
                // Checks whether PlayCoreMissingSplitsActivity already heads one of the tasks; if
                // it does, nothing is closed and the method just returns true.
                var found = false
                for (task in splitScanner.a()) {
                    if (task.taskInfo != null && task.taskInfo.baseIntent != null && task.taskInfo.baseIntent.component != null) {
                        val className = task.taskInfo.baseIntent.component.className
                        if (PlayCoreMissingSplitsActivity::class.java.name == className) {
                            found = true
                            break
                        }
                    }
                }
                if (!found) {
                    // Runs before the tasks are finished below, because it inspects the base
                    // intents of those same tasks.
                    val isActivityCallAvailable = scanActivityHierarchy(splitScanner)
                    // disable all non-activity components
                    val components = splitScanner.c
                    b.c.a(4, "Disabling all non-activity components", arrayOf<Any>())
                    // The value 2 matches PackageManager.COMPONENT_ENABLED_STATE_DISABLED, the
                    // same state the else branch tests for on a later start.
                    components.a(components.b(), 2)
                    for (task in splitScanner.a()) {
                        task.finishAndRemoveTask()
                    }
                    // The missing-splits activity is enabled and started only if some task held an
                    // Activity class; otherwise the process exits with no screen.
                    if (isActivityCallAvailable) {
                        splitScanner.a.packageManager.setComponentEnabledSetting(
                            ComponentName(
                                splitScanner.a,
                                PlayCoreMissingSplitsActivity::class.java
                            ),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        )
                        val intent = Intent(splitScanner.a, PlayCoreMissingSplitsActivity::class.java)
                            .addFlags(884998144)
                        splitScanner.a.startActivity(intent)
                    }
                    // The process ends here, so when an activity was found missing the method
                    // never returns.
                    splitScanner.b.exit(0)
                }
                true
            } else {
                // check whether every non-activity component is disabled
                val components = splitScanner.c
                // Splits are present. If an earlier start disabled every non-activity component,
                // they are reset to state 0 (COMPONENT_ENABLED_STATE_DEFAULT) and the process
                // exits. An empty component list leaves allDisabled true and takes that path too.
                var allDisabled = true
                for (info in components.b()) {
                    if (components.b.getComponentEnabledSetting(ComponentName(info.packageName, info.name)) != 2) {
                        b.c.a(3, "Not all non-activity components are disabled", arrayOf<Any>())
                        allDisabled = false
                        break
                    }
                }
                if (allDisabled) {
                    b.c.a(3, "All non-activity components are disabled", arrayOf<Any>())
                    b.c.a(
                        4,
                        "Resetting enabled state of all non-activity components",
                        arrayOf<Any>()
                    )
                    splitScanner.c.a(splitScanner.c.b(), 0)
                    // Exiting means this start does no setup; the app only runs normally on a
                    // later start, with the components restored.
                    splitScanner.b.exit(0)
                }
                false
            }
        }
    }

    /**
     * Returns true only when the manifest meta-data marks splits as required and the installed
     * package lists no split names other than the empty one. For example, {} or {""} gives true,
     * while {"", "config.en"} has size 2 and gives false.
     */
    private fun computeSplitsRequired(checker: c): Boolean {
        val packageManager = checker.a.packageManager
        val required: Boolean
        try {
            val ai = packageManager.getApplicationInfo(
                checker.a.packageName,
                PackageManager.GET_META_DATA
            ) ?: return false
            // With no meta-data, splits count as not required.
            val metaData = ai.metaData ?: return false
            required =
                java.lang.Boolean.TRUE == metaData["com.android.vending.splits.required"]
        } catch (e: PackageManager.NameNotFoundException) {
            c.e.a(
                5, "App '%s' is not found in the PackageManager",
                arrayOf<Any>(checker.a.packageName)
            )
            return false
        }
        if (!required) {
            return false
        }
        val splitNames = try {
            val info = checker.a.packageManager.getPackageInfo(checker.a.packageName, 0)
            val splits = HashSet<String>()
            if (info != null) {
                val names = info.splitNames
                if (names != null) {
                    Collections.addAll(splits, *names)
                }
            }
            splits
        } catch (e: PackageManager.NameNotFoundException) {
            c.e.a(
                5,
                "App '%s' is not found in PackageManager",
                arrayOf<Any>(checker.a.packageName)
            )
            // If the package lookup fails here, the empty set makes the method report splits as
            // missing.
            Collections.emptySet()
        }
        return splitNames.isEmpty() || splitNames.size == 1 && splitNames.contains("")
    }

    /**
     * Returns true at the first task whose base component is an Activity subclass. A class that
     * cannot be loaded still counts if PackageManager can resolve it as an activity.
     */
    private fun scanActivityHierarchy(checker: c): Boolean {
        for (task in checker.a()) {
            val taskInfo = task.taskInfo ?: continue
            if (taskInfo.baseIntent == null) {
                continue
            }
            val component = taskInfo.baseIntent.component ?: continue
            val className = component.className
            val clazz: Class<*>
            clazz = try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                c.e.a(
                    5,
                    "ClassNotFoundException when scanning class hierarchy of '%s'",
                    arrayOf<Any>(className)
                )
                try {
                    val activityInfo =
                        checker.a.packageManager.getActivityInfo(component, 0)
                    if (activityInfo != null) {
                        return true
                    }
                } catch (e2: PackageManager.NameNotFoundException) {
                    // Ignore
                }
                continue
            }
            if (isActivityClass(clazz)) {
                return true
            }
        }
        return false
    }

    /**
     * Walks up the superclasses until it reaches Activity or runs out; Object's null superclass
     * ends the walk with false.
     */
    private fun isActivityClass(clazz: Class<*>): Boolean {
        var currentClass = clazz
        while (true) {
            if (currentClass == Activity::class.java) {
                return true
            }
            val parent = currentClass.superclass ?: return false
            if (parent == currentClass) {
                return false
            }
            currentClass = parent
        }
    }

    /**
     * Same as application's `SharedPreferences` initiated lazy way where
     * # Name for Preferences : <packageName>_preferences
     * # Mode of it: [Context.MODE_PRIVATE]
     */
    fun getDefaultPreferences(): SharedPreferences {
        // The first call opens the file and later calls return that same instance.
        return defaultPreferences
    }

}
