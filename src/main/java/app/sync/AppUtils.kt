/*
 * Collects the app's shared helpers: log tags, URL checks, null-aware emptiness tests, view
 * visibility and inflation, toasts, foreground-service notifications, local broadcasts, preference
 * writes, and the routine that saves links and their tags. Most Kotlin extensions come paired with
 * plain-function or @JvmName wrappers, so Java callers reach the same behaviour under distinct
 * names. The link path runs from insertUrlsAndTags, which gathers URLs from free text, an href map
 * and an Open Graph map, through insertLinkToDb for each URL, to a callback on the main thread
 * whose counts showInsertResultToast can turn into messages. Foreground services call
 * startForegroundServiceWithNotification when they start and stopForegroundService when they
 * finish.
 */
package app.sync

import android.app.PendingIntent
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalvetra.linkaive.data.AppDatabase
import com.jalvetra.linkaive.services.DatabaseSyncService
import com.jalvetra.linkaive.services.LinkUpdateService
import com.jalvetra.linkaive.services.SaveLinksService
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.saveme.R

import app.data.AppRepository
import app.data.LinkData
import app.data.LinkFlags
import app.data.LinkTagRelationsTableItem
import app.data.UrlInsertResults
import app.session.InsertedDataResult

import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

object AppUtils {

/** Class name used as log tag, trimmed to 23 characters. */
val Any.TAG: String
    get() {
        // Uses the runtime class's simple name, so any receiver, including a Context, yields its
        // own tag.
        val tag = javaClass.simpleName
        // Names longer than 23 characters keep only their first 23; for example, a 30-character
        // class name becomes its first 23 characters.
        return if (tag.length <= 23) tag else tag.substring(0, 23)
    }

/**
 * getLogTag, getLogTagOf and logTagOf all return the same TAG value and differ only in how Java
 * calls them.
 */
@JvmStatic
fun getLogTag(any: Any): String = any.TAG
@JvmName("getLogTagOf") fun Any.getLogTag(): String = TAG
@get:JvmName("logTagOf") val Any.logTag: String get() = TAG

/**
 * A URL counts as valid only if it passes three checks in order, stopping at the first failure:
 * the platform WEB_URL pattern, conversion through java.net.URL to a URI, and URLUtil's
 * network-scheme test.
 */
@JvmStatic
fun isValidNetworkUrl(potentialUrl: String): Boolean {
    // matches() requires the whole string to fit the pattern, unlike find(), which
    // insertUrlsAndTags uses to pick URLs out of longer text.
    return Patterns.WEB_URL.matcher(potentialUrl)
        .matches() && try {
        // The URI is discarded; only whether the constructor or toURI throws matters, and either
        // exception turns the whole result false.
        URL(potentialUrl).toURI()
        true
    } catch (e: URISyntaxException) {
        false
    } catch (e: MalformedURLException) {
        false
    } && URLUtil.isNetworkUrl(potentialUrl)
}

//------------------------ String-----------------------------------------------------------------

@get:JvmName("isNotEmptyText")
inline val CharSequence?.isNotEmpty: Boolean
    get() = this != null && this.isNotEmpty()

/**
 * isNotEmpty, isValidText, isNotNullOrEmpty and isNotEmptyString are all the same test: true only
 * for a non-null sequence with at least one character, so null and "" both give false.
 */
@JvmStatic
fun isNotEmpty(text: CharSequence?): Boolean = text.isNotEmpty
fun isValidText(text: CharSequence?): Boolean = text.isNotEmpty
fun CharSequence?.isNotNullOrEmpty(): Boolean = isNotEmpty
fun CharSequence?.isNotEmptyString(): Boolean = isNotEmpty

//------------------------ List or Array -----------------------------------------------------------------

inline val <T> Collection<T>?.isNotEmpty: Boolean
    get() {
        // Calls the member isNotEmpty of Collection, not this property; the null check comes first
        // so a null receiver yields false instead of throwing.
        return this != null && this.isNotEmpty()
    }

@JvmStatic
fun isCollectionNotEmpty(collection: Collection<*>?): Boolean = collection.isNotEmpty
fun Collection<*>?.isNotCollectionEmpty(): Boolean = isNotEmpty

//-------------------------------------Views--------------------------------------------------------------

@JvmStatic
fun View.setGone()
    = run { this.visibility = View.GONE }
@JvmName("setGoneOf") fun setGone(view: View) = view.setGone()

@JvmStatic
fun View.setInvisible()
    = run { this.visibility = View.INVISIBLE }

@JvmStatic
fun View.setVisible()
    = run { this.visibility = View.VISIBLE }
@JvmName("setVisibleOf") fun setVisible(view: View) = view.setVisible()

/** Extension to hideKeyboard */
@JvmStatic
fun EditText.hideKeyboard() {
    try {
        // The cast throws if the service is missing; the catch below then logs and returns without
        // hiding the keyboard.
        val imm = context.getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 hides the keyboard whatever way it was shown.
        imm.hideSoftInputFromWindow(this.windowToken, 0)
    } catch (e: Exception) {
        Timber.w(e, "${context.TAG}: AppUtils: Failed to hideKeyboard: $this")
    }
}

/**
 * A non-null view gets an indefinite Snackbar, which stays until dismissed or replaced; with no
 * view the message falls back to a long Toast built from the context.
 */
fun showSnackbar(context: Context, view: View?, message: String) {
    if (view != null) {
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).show()
    } else {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

/**
 * Every call disables the view and sets alpha to 0.6.
 */
@JvmStatic
fun View.disableWithAlpha()
    = run {
        // Repeated calls leave the same state; nothing here restores enabled or alpha, so the
        // caller must reset both itself.
        isEnabled = false
        alpha = 0.6F
    }

@JvmStatic
fun createEmptyView(
    title: String,
    message: String,
    parent: ViewGroup,
    textAlignment: Int = -1
): View {
    // Inflated with the parent for layout params but not attached, because inflateLayout defaults
    // attachToRoot to false; the caller must add the returned view.
    val emptyView = inflateLayout(
        context = parent.context,
        layoutId = R.layout.layout_empty_view_message,
        parent = parent
    )

    emptyView.findViewById<TextView>(R.id.emptyMessageTitleTV)
        .setText(title)
    emptyView.findViewById<TextView>(R.id.emptyMessageDescriptionTV)
        .setText(message)

    // -1 is the sentinel for keeping the layout's own gravity; any other value is applied as
    // gravity to both title and description.
    if (textAlignment != -1) {
        emptyView.findViewById<TextView>(R.id.emptyMessageTitleTV)
            .setGravity(textAlignment)
        emptyView.findViewById<TextView>(R.id.emptyMessageDescriptionTV)
            .setGravity(textAlignment)
    }

    return emptyView
}

/**
 * Bit 8 of mask forces the -1 sentinel, so the layout's gravity is kept even when textAlignment is
 * given; for example mask 8 with Gravity.CENTER leaves gravity unchanged.
 */
@JvmStatic
fun createEmptyViewDefault(title: String, message: String, parent: ViewGroup, textAlignment: Int = -1, mask: Int = 0): View =
    createEmptyView(title, message, parent, if ((mask and 8) != 0) -1 else textAlignment)

@JvmStatic
fun inflateLayout(
    context: Context,
    layoutId: Int,
    parent: ViewGroup? = null,
    attachToRoot: Boolean = false
): View {
    // With attachToRoot true and a parent given, the view is added to parent and inflate returns
    // the parent, not the new view.
    return LayoutInflater.from(context)
        .inflate(layoutId, parent, attachToRoot)
}

/**
 * Bit 4 of mask drops the parent and bit 8 forces attachToRoot false; for example mask 12 inflates
 * with no parent and no attach whatever was passed.
 */
@JvmStatic
fun inflateLayoutDefault(context: Context, layoutId: Int, parent: ViewGroup? = null, attachToRoot: Boolean = false, mask: Int = 0): View =
    inflateLayout(context, layoutId, if ((mask and 4) != 0) null else parent, (mask and 8) == 0 && attachToRoot)

//------------------------- URLS -----------------------------------------------------------------

fun openLinkInOtherBrowser(context: Context, strUrl: String) {
    try {
        // A plain VIEW intent lets the system pick any handler for the URI; when none exists
        // startActivity throws and the failure is only logged.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(strUrl)
            )
        )
    } catch (e: Exception) {
        Timber.w(e, "${context.TAG}: OpenLinkInOtherBrowser: Browser not found")
    }
}

//---------------------- Others-------------------------------------------------------------------

fun Fragment.toast(
    message: String,
    duration: Int = Toast.LENGTH_SHORT
) {
    // Checks that the fragment is attached and has an activity, so a toast asked for after detach
    // is silently dropped instead of failing on a missing context.
    if (isAdded && activity != null)
        Toast.makeText(activity, message, duration)
            .show()
}

fun toastFragment(fragment: Fragment, message: String, duration: Int = Toast.LENGTH_SHORT) = fragment.toast(message, duration)

/**
 * Bit 2 of mask forces a short toast whatever duration was passed.
 */
@JvmStatic
fun toastFragmentDefault(fragment: Fragment, message: String, duration: Int = Toast.LENGTH_SHORT, mask: Int = 0) =
    fragment.toast(message, if ((mask and 2) != 0) Toast.LENGTH_SHORT else duration)

@JvmStatic
@JvmOverloads
fun Context.toastHere(
    message: String,
    duration: Int = Toast.LENGTH_SHORT
) {
    Toast.makeText(this, message, duration)
        .show()
}

@JvmName("toastHereIn") fun toastHere(context: Context, message: String) = context.toastHere(message)

fun startForegroundServiceWithNotification(service: Service) {
    Timber.d("${service.TAG}: _________startForegroundServiceWithNotification_________")

    val stopPendingIntent: PendingIntent
    val notificationTitle: String
    val notificationText: String
    val notificationId: Int

    // Each known service type fills in the same four values; any other Service leaves through the
    // else branch without calling startForeground.
    when (service) {
        is LinkUpdateService -> {
            val stopForegroundIntent = LinkUpdateService.createIntent(service).apply {
                // This action is what the STOP button sends back to the service, which must handle
                // it itself.
                action = "ACTION_STOP_FOREGROUND_SERVICE"
            }
            // All three stop intents use request code 2, but each targets a different service
            // class, so their PendingIntents stay separate.
            stopPendingIntent = PendingIntent.getService(
                service,
                2,
                stopForegroundIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            notificationTitle = service.getString(R.string.link_update_service_notification_title)
            notificationText = service.getString(R.string.link_update_service_notification_description)
            // Each service has its own notification id (5001, 5002, 5003), so two of them running
            // at once show separate notifications.
            notificationId = 5001
        }
        is DatabaseSyncService -> {
            val stopForegroundIntent = Intent(service, DatabaseSyncService::class.java).apply {
                action = "ACTION_STOP_FOREGROUND_SERVICE"
            }
            stopPendingIntent = PendingIntent.getService(
                service,
                2,
                stopForegroundIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            notificationTitle = "Sync in progress..."
            notificationText = "Syncing your local data with online server."
            notificationId = 5002
        }
        is SaveLinksService -> {
            val stopForegroundIntent = Intent(service, SaveLinksService::class.java).apply {
                action = "ACTION_STOP_FOREGROUND_SERVICE"
            }
            stopPendingIntent = PendingIntent.getService(
                service,
                2,
                stopForegroundIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            notificationTitle = "Saving new links..."
            notificationText = "Saving your new links to the app."
            notificationId = 5003
        }
        else -> return
    }

    val mainActivityIntent = Intent(service, MainActivity::class.java)
    // Request code 1 keeps this PendingIntent apart from the stop intents; FLAG_UPDATE_CURRENT
    // replaces the extras of any PendingIntent that already matches.
    val mainPendingIntent = PendingIntent.getActivities(
        service,
        1,
        arrayOf(mainActivityIntent),
        PendingIntent.FLAG_UPDATE_CURRENT
    )

    val linkUpdateNotification =
        NotificationCompat.Builder(service, "LinkUpdaterService").run {
            setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
            setContentTitle(notificationTitle)
            setContentText(notificationText)
            setTicker(notificationTitle)
            // Ongoing and not auto-cancelled, so the user cannot swipe the notification away while
            // the service runs; only stopForeground removes it.
            setAutoCancel(false)
            setOngoing(true)
            setContentIntent(
                mainPendingIntent
            )
            // Icon 0 means no icon for the action buttons; OPEN reuses the same PendingIntent as
            // tapping the notification.
            addAction(0, "OPEN", mainPendingIntent)
            addAction(0, "STOP", stopPendingIntent)
            build()
        }

    service.startForeground(
        notificationId,
        linkUpdateNotification
    )

}

@JvmName("startForegroundServiceWithNotificationOf") fun Service.startForegroundServiceWithNotification() = startForegroundServiceWithNotification(this)

fun stopForegroundService(service: Service) {
    Timber.tag(service.TAG).d(" _________stopForegroundService_________")
    // true removes the notification along with leaving the foreground state, and stopSelf then
    // ends the service; callers should make this the last step of the work.
    service.stopForeground(true)
    service.stopSelf()
}

@JvmName("stopForegroundServiceOf") fun Service.stopForegroundService() = stopForegroundService(this)

@JvmStatic
fun broadcastServiceResult(context: Context, serviceResult: Int, resultState: Boolean) {
    Timber.d("_________broadCastServiceResult_________ $serviceResult")

    // Receivers must register for "ACTION_SERVICE_BROADCAST" with LocalBroadcastManager to get
    // this, and read the result code and success flag from the two extras below.
    val intent = Intent("ACTION_SERVICE_BROADCAST").apply {
        putExtra("EXTRAS_SERVICE_RESULT", serviceResult)
        putExtra("EXTRAS_SERVICE_RESULT_STATE", resultState)
    }

    LocalBroadcastManager.getInstance(context)
        .sendBroadcast(intent)
}

@JvmName("broadcastServiceResultFrom") fun Context.broadcastServiceResult(serviceResult: Int, resultState: Boolean) = broadcastServiceResult(this, serviceResult, resultState)

@JvmStatic
fun reportSyncError(context: Context, message: String, exception: Throwable) {
    val sharedPreference =
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    // Both counts default to 0 when they have not been stored yet, so a crash report before any
    // sync shows 0 links and 0 tags.
    val lastSyncedLinksCount = sharedPreference.getInt(
        "lastSyncedLinksCount",
        0
    )
    val lastSyncedTagsCount = sharedPreference.getInt(
        "lastSyncedTagsCount",
        0
    )

    // The custom keys attach to later Crashlytics reports; the exception itself goes out only
    // through Timber, so it reaches Crashlytics only if a planted Timber tree forwards it.
    FirebaseCrashlytics
        .getInstance()
        .setCustomKey("total_links", lastSyncedLinksCount.toString())
    FirebaseCrashlytics
        .getInstance()
        .setCustomKey("total_tags", lastSyncedTagsCount.toString())
    Timber.e(exception, message)
}

fun copyLinkToClipboard(context: Context, url: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("link url", url)
    clipboard.setPrimaryClip(clip)
    // The toast is always shown as confirmation, with the short default duration.
    context.toastHere("Link Copied")
}

/**
 * AppDatabase.getInstance is called once for each DAO, and the three DAOs are handed to
 * AppRepository.getInstance.
 */
fun getRepository(context: Context): AppRepository =
    AppRepository.getInstance(
        AppDatabase.getInstance(context).linksDAO,
        AppDatabase.getInstance(context).tagsDAO,
        AppDatabase.getInstance(context).linksTagsJoinDAO
    )

@JvmName("getRepositoryOf") fun Context.getRepository(): AppRepository = getRepository(this)

fun getAppInstallDate(context: Context, dateFormat: String = "EEE, d MMM yyyy HH:mm:ss"): String {
    // Throws if the app's own package cannot be found, which should not happen for
    // context.packageName.
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    val installedDate = packageInfo.firstInstallTime
    // Locale.US keeps day and month names in English whatever the device language; the time zone
    // is the device default.
    val dateFormatter = SimpleDateFormat(dateFormat, Locale.US)
    return dateFormatter.format(Date(installedDate))
}

fun getAppLastUpdateDate(context: Context, dateFormat: String = "EEE, d MMM yyyy HH:mm:ss"): String {
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    val lastUpdatedDate = packageInfo.lastUpdateTime
    val dateFormatter = SimpleDateFormat(dateFormat, Locale.US)
    return dateFormatter.format(Date(lastUpdatedDate))
}

fun shareLink(
    context: Context,
    url: String,
    subject: String? = null,
    title: String = "Share Link"
) {
    // ACTION_SEND with text/plain puts the URL in EXTRA_TEXT; the subject extra is added only when
    // one is given.
    val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        putExtra(Intent.EXTRA_TEXT, url)
        if (subject != null)
            putExtra(Intent.EXTRA_SUBJECT, subject)
    }

    // Always wrapping the intent in a chooser shows the picker with the given title, even if the
    // user set a default app for sharing.
    context.startActivity(
        Intent.createChooser(
            sendIntent,
            title
        )
    )
}

fun SharedPreferences.setValue(key: String, value: Any?) {
    // The type is chosen at runtime; a null value has no runtime type, so it misses Int and lands
    // in the String? branch as putString(key, null).
    when (value) {
        is Int -> {
            // Each branch opens its own editor, and the core-ktx edit block applies the change
            // without waiting for the write.
            edit {
                putInt(key, value)
            }
        }

        is String? -> {
            edit {
                putString(key, value)
            }
        }

        is Boolean -> {
            edit {
                putBoolean(key, value)
            }
        }

        is Float -> {
            edit {
                putFloat(key, value)
            }
        }

        is Long -> {
            edit {
                putLong(key, value)
            }
        }
        else -> TODO()
    }
}

/**
 * putPreferenceValue, putPreferenceValueTo and savePreference all delegate to setValue without
 * changing anything.
 */
@JvmStatic
fun putPreferenceValue(preferences: SharedPreferences, key: String, value: Any?) = preferences.setValue(key, value)
@JvmName("putPreferenceValueTo") fun SharedPreferences.putPreferenceValue(key: String, value: Any?) = setValue(key, value)
fun savePreference(preferences: SharedPreferences, key: String, value: Any?) = preferences.setValue(key, value)

@JvmStatic
suspend fun insertLinkToDb(
    linkUrl: String,
    listOfTags: List<String>,
    repository: AppRepository,
    savedDate: Long? = null,
    isDelete: Boolean
): InsertedDataResult {
    // -1 is left in place only if no branch assigns a key; each path below replaces it with the
    // inserted row id or the existing link_id.
    var insertedUrlPrimaryKey = -1L
    var isExistingUrl = false
    var isNewUrl = false
    var isDeletedUrl = false

    val existingLink = repository.getLinkItemForUrl(linkUrl)
    // Three outcomes: no row yet gives a new insert; a row flagged deleted is restored (isDelete
    // false) or only reported as deleted (isDelete true); any other row counts as an existing URL.
    if (existingLink == null) {
        isNewUrl = true
        val calendar = Calendar.getInstance()
        if (savedDate != null)
            // When a saved date is given it replaces the current time; a null savedDate stamps the
            // link with now.
            calendar.timeInMillis = savedDate
        insertedUrlPrimaryKey = repository.insertLinkUrl(linkUrl, calendar)
    } else {
        insertedUrlPrimaryKey = existingLink.link_id
        if (LinkFlags(existingLink.flags).isDeleted) {
            if (!isDelete) {
                // a deleted link saved again is restored and marked for fetching
                isNewUrl = true
                // Clearing isFetched marks the restored link for fetching again; the other stored
                // fields go back unchanged, while the date becomes now.
                val linkFlags = LinkFlags(existingLink.flags)
                linkFlags.isDeleted = false
                linkFlags.isFetched = false
                // The new flags word is read back after both bits change, so updateLink stores
                // them together.
                val flags = linkFlags.flags
                repository.updateLink(
                    existingLink.link_id,
                    existingLink.title,
                    existingLink.description,
                    existingLink.web_url,
                    existingLink.image_url,
                    Calendar.getInstance(),
                    flags
                )
            } else {
                isDeletedUrl = true
                Timber.i("insertLinkToDB: Link will be deleted: ${existingLink.web_url}")
            }
        } else {
            isExistingUrl = true
        }
    }

    // Tag relations are built for insertedUrlPrimaryKey in all three cases; each tag name is
    // looked up first and inserted only if it is missing, so a tag already stored is reused.
    val linkTagRelations = ArrayList<LinkTagRelationsTableItem>()
    for (tag in listOfTags) {
        val tagItem = repository.getTagItemForTag(tag)
        if (tagItem != null) {
            linkTagRelations.add(LinkTagRelationsTableItem(insertedUrlPrimaryKey, tagItem.tag_id))
        } else {
            val tagId = repository.insertTag(tag)
            linkTagRelations.add(LinkTagRelationsTableItem(insertedUrlPrimaryKey, tagId))
        }
    }

    // Skipping the call when there are no tags avoids an empty batch insert, as with the empty tag
    // list passed for text URLs.
    if (linkTagRelations.isNotEmpty())
        repository.insertAllTagsTo(linkTagRelations)

    // At most one of the three flags is true; all false means the URL already existed.
    return InsertedDataResult(isNewUrl, isExistingUrl, isDeletedUrl, insertedUrlPrimaryKey)
}

@JvmStatic
suspend fun insertUrlsAndTags(
    urlsList: String?,
    htmlAHrefUrlLoadedList: HashMap<String, List<String>>?,
    jsonOpenGraphLoadedList: HashMap<String, LinkData>?,
    repository: AppRepository,
    isDelete: Boolean,
    updateResult: (suspend (UrlInsertResults) -> Unit)
) {
    var existingUrlCount = 0
    var insertedUrlCount = 0
    var urlPrimaryKey = -1L

    urlsList?.run {
        val pattern: Pattern = Patterns.WEB_URL
        val urlMatcher: Matcher = pattern.matcher(this)

        while (urlMatcher.find()) {
            var urlString = urlMatcher.group()

            if (urlString.startsWith("http://", true))
                urlString = urlString.replaceFirst("http://", "https://", true)

            if (!urlString.startsWith("https://", true))
                urlString = "https://$urlString"

            if (isValidNetworkUrl(urlString)) {
                val result = insertLinkToDb(
                    linkUrl = urlString,
                    listOfTags = listOf(),
                    repository = repository,
                    isDelete = isDelete
                )
                urlPrimaryKey = result.insertedUrlPrimaryKey
                // Only existing and new URLs are counted; an entry reported as deleted adds to
                // neither count.
                when {
                    result.isExistingUrl -> existingUrlCount++
                    result.isNewUrl -> insertedUrlCount++
                }
            }
        }
    }
    // The href and Open Graph maps are taken as given, with no normalising or isValidNetworkUrl
    // check, unlike the text URLs above.
    htmlAHrefUrlLoadedList?.run {
        for ((link, listOfTags) in this) {
            val result = insertLinkToDb(
                linkUrl = link,
                listOfTags = listOfTags,
                repository = repository,
                isDelete = isDelete
            )
            urlPrimaryKey = result.insertedUrlPrimaryKey
            when {
                result.isExistingUrl -> existingUrlCount++
                result.isNewUrl -> insertedUrlCount++
            }
        }
    }

    jsonOpenGraphLoadedList?.run {
        this.forEach { data ->
            val link = data.key
            val listOfTags = data.value.tags
            // Only this source passes a saved date, so only links that are new here keep their
            // original save time.
            val savedDate = data.value.savedDate

            val result = insertLinkToDb(
                linkUrl = link,
                listOfTags = listOfTags,
                repository = repository,
                savedDate = savedDate,
                isDelete = isDelete
            )
            // urlPrimaryKey ends as the key of the last URL processed across all three sources, in
            // the order text, href map, Open Graph map, and stays -1 if none were processed.
            urlPrimaryKey = result.insertedUrlPrimaryKey
            when {
                result.isExistingUrl -> existingUrlCount++
                result.isNewUrl -> insertedUrlCount++
            }
        }
    }

    // The callback runs on the main thread, so it may touch UI, while the inserts above run in the
    // caller's context.
    withContext(Dispatchers.Main) {
        val urlInsertResults = UrlInsertResults(
            insertedUrlCount = insertedUrlCount,
            existingUrlCount = existingUrlCount,
            insertedUrlPrimaryKey = urlPrimaryKey
        )
        // Called once with the totals even when every source was null or empty, giving counts of 0
        // and key -1.
        updateResult(urlInsertResults)
    }
}

fun showInsertResultToast(
    context: Context,
    urlInsertResult: UrlInsertResults,
    enableSnackBar: Boolean,
    yOffset: Int
) {
    // Two separate messages can be shown, one for new links and one for existing links; with
    // counts 3 and 0 only "3 links saved to Linkaive" appears.
    if (urlInsertResult.insertedUrlCount > 0) {
        val modifierString = if (urlInsertResult.insertedUrlCount == 1)
            "Saved to Linkaive"
        else
            "${urlInsertResult.insertedUrlCount} links saved to Linkaive"

        // The positioned toast is used only for a single link and only when enableSnackBar is
        // true; counts above 1 always fall back to a plain short toast.
        if (enableSnackBar && urlInsertResult.insertedUrlCount == 1) {
            val toast = Toast.makeText(
                context,
                modifierString,
                Toast.LENGTH_SHORT
            ).apply {
                // The third setGravity argument is the vertical offset. Android ignores
                // setGravity on text toasts from API 30.
                setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset)
            }
            toast.show()
        } else
            context.toastHere(
                modifierString
            )
    }

    if (urlInsertResult.existingUrlCount > 0) {
        val modifierString = if (urlInsertResult.existingUrlCount == 1)
            "Link Already Exist"
        else
            "${urlInsertResult.existingUrlCount} links already exist"

        // Same rule as the saved-links branch: a single existing link with enableSnackBar gets the
        // offset toast, otherwise a plain toast.
        if (enableSnackBar && urlInsertResult.existingUrlCount == 1) {
            val toast = Toast.makeText(
                context,
                modifierString,
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset)
            }
            toast.show()
        } else
            context.toastHere(
                modifierString
            )
    }
}
}
