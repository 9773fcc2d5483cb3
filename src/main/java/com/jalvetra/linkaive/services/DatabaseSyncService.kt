package com.jalvetra.linkaive.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import app.data.AppRepository
import app.data.LinkAndTheirTags
import app.data.LinkData
import app.data.TagsTableItem
import app.data.UrlInsertResults
import app.data.UserDocumentItem
import app.session.ResumeOnTextLinkCompleteListener
import app.session.ResumeOnVoidCompleteListener
import app.sync.AppUtils
import app.sync.UserDataDeleter
import app.sync.WebUrlsDeleteFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine

class DatabaseSyncService : Service(), CoroutineScope {
    // job reference for cancelling the work later
    private var scope = SupervisorJob()
    /**
     * With a SupervisorJob, one failing sync coroutine does not cancel the others, and cancelling
     * it in onDestroy stops all of them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + scope

    // Get a handle to the repository.
    private val database: AppRepository by lazy { AppUtils.getRepository(this) }
    // Instance of the app preferences
    private val preferences: SharedPreferences by lazy { this.getSharedPreferences("app_preferences", Context.MODE_PRIVATE) }

    // cleared when the service is destroyed so that a running push is not sent
    private var syncReady = true

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d(" _________onCreate_________")
        AppUtils.startForegroundServiceWithNotification(this)
    }

    override fun onDestroy() {
        Timber.d(" _________onDestroy_________")
        // stop any pending push and cancel all jobs of this service
        syncReady = false
        scope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d(" _________onStartCommand_________")

        // Only the notification is removed; the sync below still runs for a signed-in user.
        if (intent?.action == "ACTION_STOP_FOREGROUND_SERVICE") {
            // removes the foreground notification
            AppUtils.stopForegroundService(this)
        }

        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            // type of sync requested by the caller
            val dataBaseSyncRequestCode: Int = intent?.getIntExtra("EXTRAS_DATABASE_SYNC_TYPE", -1) ?: -1
            // Default replaces the IO dispatcher but keeps the service's job, so this work is
            // still cancelled in onDestroy.
            launch(Dispatchers.Default) {
                val firebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()
                val collectionReference: CollectionReference = firebaseFirestore.collection("users")
                val userDocumentRef: DocumentReference = collectionReference.document(user.uid)
                // document holding the synced links of the user
                val webUrlsDocRef = userDocumentRef.collection("webUrlDocsSubCollection").document("webUrlsDocNum1")

                // The default -1 for a missing extra falls into the else branch, like any unknown
                // code.
                when (dataBaseSyncRequestCode) {
                    111151, 111152,
                    111153 -> {
                        pullUserDataToSync(webUrlsDocRef, 1,
                            user, dataBaseSyncRequestCode)
                    }
                    111154 -> {
                        deleteUserDataFromServer(webUrlsDocRef, userDocumentRef, dataBaseSyncRequestCode)
                    }
                    else -> {
                        AppUtils.stopForegroundService(this@DatabaseSyncService)
                    }
                }
                // This runs only after the pull/push or delete function above returns.
                AppUtils.stopForegroundService(this@DatabaseSyncService)
            }
        } else {
            AppUtils.stopForegroundService(this)
        }
        // By returning this constant it means that the OS won't recreate this Service
        return Service.START_NOT_STICKY
    }

    /**
     * Deletes the synced links document of the user on the server and waits for the listeners to finish.
     *
     * @param webUrlsDocRef The reference to the document holding the synced links.
     * @param userDocumentRef The reference to the users document.
     * @param dataBaseSyncRequestCode How/who triggered the sync process.
     */
    private suspend fun deleteUserDataFromServer(webUrlsDocRef: DocumentReference, userDocumentRef: DocumentReference,
                                                 dataBaseSyncRequestCode: Int) =
        suspendCoroutine<Unit> { continuation ->
            Timber.d("${AppUtils.getLogTag(this)}: _________deleteUserDataFromServer_________")
            // The function returns only after one of the two listeners resumes the continuation.
            // Until then the coroutine stays suspended and the stop call after the when block does
            // not run.
            val deleteTask = webUrlsDocRef.delete()
            deleteTask.addOnSuccessListener(UserDataDeleter(continuation, this, webUrlsDocRef, userDocumentRef,
                dataBaseSyncRequestCode))
            deleteTask.addOnFailureListener(WebUrlsDeleteFailureListener(continuation, this, webUrlsDocRef,
                userDocumentRef, dataBaseSyncRequestCode))
        }

    /**
     * A helper function to pull/download the user's data from the server into the local DB,
     * then either start the logout flow or push the local DB back to the server.
     *
     * @param webUrlsDocRef The reference to the document holding the synced links.
     * @param docsCount Number of synced link documents.
     * @param user Provides the token to validate if the sync is allowed to be done to the server.
     * @param syncTriggerCode How/who triggered the sync process.
     */
    private suspend fun pullUserDataToSync(webUrlsDocRef: DocumentReference,
                                   docsCount: Int, user: FirebaseUser,
                                   syncTriggerCode: Int) {
        val userToPullSyncFromServer: UserDocumentItem?
        val pullTask: Task<DocumentSnapshot> = suspendCoroutine { continuation ->
            webUrlsDocRef.get().addOnCompleteListener(ResumeOnTextLinkCompleteListener(continuation))
        }
        // On a failed read nothing local is changed: no insert, no deletion of marked links, no
        // push.
        if (!pullTask.isSuccessful) {
            Timber.e(pullTask.exception, "broadCastServiceResult ${AppUtils.getLogTag(pullTask)}: pullUserDataToSync exception")
            AppUtils.broadcastServiceResult(this, syncTriggerCode, false)
            return
        }
        // toObject gives null when the document does not exist, so insertion is skipped but the
        // flow still continues to deletion and push.
        userToPullSyncFromServer = pullTask.result?.toObject(UserDocumentItem::class.java)
        if (userToPullSyncFromServer != null) {
            val userWebUrlMap: HashMap<String, List<String>> = userToPullSyncFromServer.webUrlsMap
            val userWebUrlsDataMap: HashMap<String, LinkData> = userToPullSyncFromServer.webUrlsDataMap
            AppUtils.insertUrlsAndTags(null, userWebUrlMap, userWebUrlsDataMap,
                this.database, true) { insertResults: UrlInsertResults ->
                Timber.d("insertedUrlCount: ${insertResults.insertedUrlCount} existingUrlCount: ${insertResults.existingUrlCount}")
                // LinkUpdateService is started only when this pull added new links, not when all
                // already existed.
                if (insertResults.insertedUrlCount > 0) { // at least one new link was inserted
                    ContextCompat.startForegroundService(this@DatabaseSyncService.applicationContext,
                        LinkUpdateService.createIntent(this@DatabaseSyncService))
                }
                AppUtils.showInsertResultToast(this@DatabaseSyncService, insertResults, false, 1)
            }
        }
        // Marked links are deleted after the pull and before the push, so the push reads only the
        // remaining rows and the server copy never receives marked links.
        val deletedLinksCount = database.deleteAllMarkedLinks()
        Timber.d("${AppUtils.getLogTag(pullTask)}: pullUserDataToSync Deleted row count = $deletedLinksCount")
        Timber.d("${AppUtils.getLogTag(pullTask)}: pullUserDataToSync pull success, starting push")
        val userItem: Map<String, String>? = userToPullSyncFromServer?.userInfoMap
        // A missing server document also gives a null userItem here. Example: trigger 111152 with
        // no userInfoMap broadcasts 111152 as success and skips the push. Triggers 111151 and
        // 111153 always push.
        if (userItem.isNullOrEmpty() && syncTriggerCode != 111151 &&
            syncTriggerCode != 111153) {
            // the server copy has no user info, so the logout flow is started instead of a push
            Timber.d("broadCastServiceResult ${AppUtils.getLogTag(pullTask)}: Starting logout flow")
            AppUtils.broadcastServiceResult(this, 111152, true)
        } else {
            // in this case we will push the data that exists in the device
            Timber.d("${AppUtils.getLogTag(pullTask)}: pullUserDataToSync pull success")
            pushUserDataToSync(webUrlsDocRef, docsCount, user, syncTriggerCode)
        }
    }

    /**
     * A helper function to push/upload/write the user's complete local DB to the server.
     *
     * @param webUrlsDocRef The reference to the document holding the synced links.
     * @param docsCount Number of synced link documents.
     * @param user Provides the token to validate if the sync is allowed to be done to the server.
     * @param syncTriggerCode How/who triggered the sync process.
     */
    private suspend fun pushUserDataToSync(webUrlsDocRef: DocumentReference, docsCount: Int, user: FirebaseUser, syncTriggerCode: Int) {
        Timber.d("${AppUtils.getLogTag(this)}: _________pushLocalDbToServer_________")
        val linkTagPairsNewestFirst = database.getAllLinkTagPairsNewestFirst()
        // This list contains all the links along with their tags
        val currentTotalLinksCount: Int = linkTagPairsNewestFirst.size
        syncReady = true
        val totalTagsCount: Int = database.getTagsRowCount()
        val totalLinkTagJoinCount: Int = database.getAllLinksTagsRelation().size
        // Inside this class isActive reads the service's own context, so it turns false once
        // onDestroy cancels the scope. syncReady is reset just above, so only an onDestroy between
        // that reset and this check makes it false here.
        if (!isActive || !syncReady) {
            // this is sort of an interrupt failure
            Timber.i("broadCastServiceResult ${AppUtils.getLogTag(this)}: pushUserDataToSync error: $isActive && $syncReady")
            AppUtils.broadcastServiceResult(this, syncTriggerCode, false)
        } else {
            val userWebsitesUrlHashMap = HashMap<String, LinkData>()
            val availableUserInfoHashMap = HashMap<String, String>()
            // A null displayName or phoneNumber is printed as "null". The second line holds email
            // if valid, else providerId, else nothing.
            availableUserInfoHashMap["userNameEmailPhoneProvider"] = """Name: ${user.displayName} ${user.phoneNumber}:
                    | ${if (AppUtils.isValidText(user.email)) user.email else if (AppUtils.isValidText(user.providerId)) user.providerId else ""}""".trimMargin()
            // A null photoUrl is stored as the text "null".
            availableUserInfoHashMap["userPhotoUrl"] = user.photoUrl.toString()
            // Example with 1 doc, 12 links, 5 tags: "docs{1}  totalLinks{12}" then a line "
            // totalTags{5} totalLinkTagJoin{5}". trimMargin removes up to and including the '|',
            // keeping the two spaces after it.
            availableUserInfoHashMap["allSyncedCounts"] = """docs{$docsCount}  totalLinks{$currentTotalLinksCount}
                    |  totalTags{$totalTagsCount} totalLinkTagJoin{$totalLinkTagJoinCount}""".trimMargin()
            availableUserInfoHashMap["appDbVersion"] = "2.9 (35) (db: 2)"
            availableUserInfoHashMap["installedUpdated"] = """Installed: ${AppUtils.getAppInstallDate(this)}
                    | Updated: ${AppUtils.getAppLastUpdateDate(this)}""".trimMargin()
            availableUserInfoHashMap["osVersion"] = """osVersion: ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})
                    | deviceInfo: ${Build.MANUFACTURER} - ${Build.MODEL}""".trimMargin()
            // The "" default means an absent key yields "" rather than null.
            availableUserInfoHashMap["firebaseInstanceId"] = preferences.getString("uniqueUserName", "")!!
            availableUserInfoHashMap["userId"] = user.uid

            // make HashMap link: [tag1, tag2..]
            for (linkTagItem: LinkAndTheirTags in linkTagPairsNewestFirst) {
                val orderedTagsList = ArrayList<String>()
                // making ordered tags
                for (tag: TagsTableItem in linkTagItem.tags) {
                    orderedTagsList.add(tag.tag)
                }
                // Stored as epoch milliseconds.
                val linkEpochTime: Long = linkTagItem.link.date_saved.timeInMillis
                userWebsitesUrlHashMap[linkTagItem.link.web_url] = LinkData(orderedTagsList, linkEpochTime)
            }
            val userDocumentItem = UserDocumentItem(null, userWebsitesUrlHashMap, availableUserInfoHashMap)
            // set without merge options replaces the whole server document, so links that exist
            // only on the server are dropped by this push.
            val pushTask: Task<Void> = suspendCoroutine { continuation ->
                webUrlsDocRef.set(userDocumentItem).addOnCompleteListener(ResumeOnVoidCompleteListener(continuation))
            }
            // The last-synced counts change only when the write succeeded.
            if (pushTask.isSuccessful) {
                // sync counts saved to shared preferences
                AppUtils.savePreference(preferences, "lastSyncedLinksCount", currentTotalLinksCount)
                AppUtils.savePreference(preferences, "lastSyncedTagsCount", totalTagsCount)
                AppUtils.savePreference(preferences, "lastSyncedLinkTagJoinCount", totalLinkTagJoinCount)
                Timber.d("broadCastServiceResult ${AppUtils.getLogTag(pushTask)}: pushUserDataToSync success, currentTotalLinksCount: $currentTotalLinksCount")
                // the database result will be broadcast in the AppUtils.broadcastServiceResult()
                AppUtils.broadcastServiceResult(this, syncTriggerCode, true)
            } else {
                val firestoreException = pushTask.exception as FirebaseFirestoreException
                Timber.e(firestoreException, "broadCastServiceResult ${AppUtils.getLogTag(pushTask)}: pushUserDataToSync error,  FirebaseFirestoreException Code: ${firestoreException.code} ${pushTask.exception}")
                AppUtils.broadcastServiceResult(this, syncTriggerCode, false)
            }
        }
    }

    companion object {
        /**
         * Creates an [Intent] for this service class with the given request code.
         * @param context The context to use for creating the [Intent].
         * @param dataBaseSyncRequestCode A code that identifies the type of request which called this
         * service for processing and broadcasting different types of results.
         * @return The [Intent] for starting this service.
         */
        @JvmStatic
        fun newIntent(context: Context, dataBaseSyncRequestCode: Int): Intent {
            // Only codes 111151 to 111154 start work; any other code just stops the foreground
            // service.
            val intent = Intent(context, DatabaseSyncService::class.java)
            // Add an EXTRA in the intent to identify which type of request is calling this service
            intent.putExtra("EXTRAS_DATABASE_SYNC_TYPE", dataBaseSyncRequestCode)
            return intent
        }
    }
}
