package com.jalvetra.linkaive.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.data.AppRepository
import app.data.LinkData
import app.data.UrlInsertResults
import app.overlay.OverlayHelper
import app.session.ValueHolder
import app.sync.AppUtils.getRepository
import app.sync.AppUtils.insertUrlsAndTags
import app.sync.AppUtils.isNotEmpty
import app.sync.AppUtils.showInsertResultToast
import app.sync.AppUtils.startForegroundServiceWithNotification
import app.sync.AppUtils.stopForegroundService
import app.sync.AppUtils.toastHere
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import kotlin.coroutines.CoroutineContext

class SaveLinksService : Service(), CoroutineScope {

    /**
     * Children run on the default dispatcher under the supervisor job, so one failed import does
     * not cancel the others, and cancelling the job in onDestroy stops any launched work that is
     * still running.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + scope

    private val scope: Job = SupervisorJob()
    /**
     * The helper, repository and window manager are created on first use, so the repository is
     * only opened once an insert actually happens.
     */
    private val overlayHelperLazy = lazy { OverlayHelper(this, null) }
    private val overlayHelper: OverlayHelper
        get() = overlayHelperLazy.value
    private val databaseLazy = lazy { getRepository(this) }
    private val database: AppRepository
        get() = databaseLazy.value
    private val windowManagerLazy = lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
    private val windowManager: WindowManager
        get() = windowManagerLazy.value

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Timber.d(" _________onCreate_________")
        // Promotes the service to the foreground as soon as it is created, which Android requires
        // of a service started with startForegroundService.
        startForegroundServiceWithNotification(this)

        with(overlayHelper) {
            // The isWatching flag keeps the watcher from being started twice; onDestroy checks the
            // same flag before stopping it.
            if (!isWatching) {
                watcher.startMonitoring()
                isWatching = true
            }
        }
    }

    override fun onDestroy() {
        Timber.d(" _________onDestroy_________")

        with(overlayHelper) {
            if (isWatching) {
                watcher.stopMonitoring()
                isWatching = false
            }
        }

        // Cancelling runs after the watcher is stopped, so any import still in flight is dropped
        // along with the service.
        scope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d(" _________onStartCommand_________")
        // A stop intent is not a share action, so the job launched below returns from
        // handleShareActionIntent at once and only stops the foreground state again.
        if ("ACTION_STOP_FOREGROUND_SERVICE" == intent?.action) {
            stopForegroundService(this)
        }

        // Each start command gets its own job on the IO dispatcher, and that job leaves the
        // foreground once its intent has been processed; START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        launch(Dispatchers.IO) {
            intent?.let { handleShareActionIntent(it) }
            stopForegroundService(this@SaveLinksService)
        }
        return START_NOT_STICKY
    }

    private suspend fun handleShareActionIntent(intent: Intent) {

        // Only external shares and the app's own internal share action are processed; any other
        // action is ignored.
        if (Intent.ACTION_SEND != intent.action && "ACTION_INTERNAL_SHARE" != intent.action) {
            return
        }

        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
        if (!isNotEmpty(sharedText)) {
            return
        }

        // A share without a MIME type is ignored, as is any type other than the two below.
        val type = intent.type ?: return
        when (type) {
            "text/plain" -> {
                insertUrlsAndTags(sharedText, null, null, database, false) {
                    withContext(Dispatchers.Main) {
                        handleResult(intent, ValueHolder(it))
                    }
                }
            }
            "file/uri" -> {
                // the shared text is the path of the file to import
                val file = File(sharedText)
                // Read failures give an empty string, and the emptiness check below then ends the
                // import without inserting anything.
                val fileContents = try {
                    file.readText()
                } catch (outOfMemoryError: OutOfMemoryError) {
                    // The size is in MiB, so a 3,145,728-byte file logs as 3.0.
                    val have = "file size in MB: " + file.length().toDouble() / (1024 * 1024)
                    Timber.e(outOfMemoryError, "File Import: $have")
                    withContext(Dispatchers.Main) { toastHere(this@SaveLinksService, "File is too large to import") }
                    ""
                } catch (ioException: java.io.IOException) { // missing or unreadable file
                    Timber.e(ioException, "File Import: cannot read the file")
                    withContext(Dispatchers.Main) { toastHere(this@SaveLinksService, "File could not be read") }
                    ""
                }

                if (!isNotEmpty(fileContents)) {
                    return
                }

                // The formats are tried in order, and the flag is set only after a parse and its
                // insert have both completed, so each later format is tried only if every earlier
                // one threw.
                var isJsonParsingSuccess = false
                // first try a map of categories to url lists
                try {
                    // A file such as {"work": ["url1", "url2"]} matches here; if a category holds
                    // an object instead of a list, Gson throws and the next format is tried.
                    val mapObject1: HashMap<String, List<String>> =
                        Gson().fromJson(fileContents, object : TypeToken<HashMap<String, List<String>>>() {}.type)
                    insertUrlsAndTags(null, mapObject1, null, database, false) {
                        withContext(Dispatchers.Main) {
                            handleResult(intent, ValueHolder(it))
                        }
                    }
                    isJsonParsingSuccess = true
                } catch (e: JsonSyntaxException) {
                    // not a map of url lists, try the next format
                }

                if (!isJsonParsingSuccess) {
                    try {
                        // then try a map of categories to link data
                        val mapObject2: HashMap<String, LinkData> =
                            Gson().fromJson(fileContents, object : TypeToken<HashMap<String, LinkData>>() {}.type)
                        insertUrlsAndTags(null, null, mapObject2, database, false) {
                            withContext(Dispatchers.Main) {
                                handleResult(intent, ValueHolder(it))
                            }
                        }
                        isJsonParsingSuccess = true
                    } catch (e2: JsonSyntaxException) {
                        Timber.e(e2, "File Import: Failed to convert fileContents from Json to HashMap")
                    }
                }

                // Content that parses as neither map, for example a plain list of URLs one per
                // line, is handed to the inserter as shared text.
                if (!isJsonParsingSuccess) { // fall back to reading the contents as plain text
                    insertUrlsAndTags(fileContents, null, null, database, false) {
                        withContext(Dispatchers.Main) {
                            handleResult(intent, ValueHolder(it))
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on the main thread with each insert result; it may start the update service, may show
     * the overlay, and always ends with the result toast.
     */
    private fun handleResult(
        intent: Intent,
        resultHolder: ValueHolder<UrlInsertResults>
    ) {
        // The holder's handled flag ensures that a result is acted on once; a holder that is
        // already marked handled returns nothing.
        val result = if (!resultHolder.handled) {
            resultHolder.handled = true
            resultHolder.value
        } else {
            null
        }

        if (result == null) {
            return
        }
        Timber.d("insertedUrlCount: ${result.insertedUrlCount} existingUrlCount: ${result.existingUrlCount}")

        // The update service is started only for internal shares that added at least one new URL.
        if (result.insertedUrlCount > 0 && "ACTION_INTERNAL_SHARE" == intent.action) {
            ContextCompat.startForegroundService(
                applicationContext,
                Intent(this@SaveLinksService, LinkUpdateService::class.java)
            )
        }

        // The preferences are read from the file named after the package plus "_preferences",
        // which is the default preferences file name.
        val sharedPreferences =
            getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
        val showQuickShowAction = sharedPreferences.getBoolean("showQuickShowAction", false)

        // The overlay is shown only for a single-link external share: for example, 0 inserted, 1
        // existing and key 42 qualifies, while 2 inserted does not, and a key of -1 always blocks
        // it.
        val shouldShowOverlay =
            overlayHelper.isPermissionGranted()
                    && showQuickShowAction
                    && Intent.ACTION_SEND == intent.action
                    && (result.existingUrlCount == 1 || result.insertedUrlCount == 1)
                    && result.insertedUrlPrimaryKey != -1L
        val yPosition: Int
        val isOverlayShowing = if (shouldShowOverlay) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            // The toast is placed at 20 percent of the screen height, so a 2400-pixel-tall display
            // gives 480.
            yPosition = (0.2 * metrics.heightPixels).toInt()
            val primaryKey = result.insertedUrlPrimaryKey
            val showOverlay = Intent(this, OverlayStarterService::class.java)
            showOverlay.putExtra("EXTRAS_LINK_ID", primaryKey)
            startService(showOverlay)
            true
        } else {
            // Without the overlay, the toast is given a placeholder position of 1 and told that no
            // overlay is showing.
            yPosition = 1
            false
        }

        showInsertResultToast(this, result, isOverlayShowing, yPosition)
    }
}
