/*
 * Settings screen built from a preference XML. It handles Firebase sign-in and sign-out, deleting
 * the server backup and the account, manual sync, link import and export, the app theme and the
 * quick-show overlay switch, plus the support, rating, sharing and about rows. Clicks and value
 * changes arrive in onPreferenceClick and onPreferenceChange, which open dialogs or activities or
 * start DatabaseSyncService. Results come back through onActivityResult,
 * onRequestPermissionsResult and a local broadcast receiver keyed by the SYNC_ codes. Whenever
 * sign-in state changes, updateUserInfo rebuilds the account row, and appPreferences holds the
 * sync and verification state these paths share. onCreatePreferences looks up the rows and starts
 * the overlay watcher, onViewCreated gets the view model and registers the receiver, and
 * onDestroyView and onDestroy undo these steps.
 */
package com.jalvetra.linkaive.views.settings

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obsez.android.lib.filechooser.ChooserDialog
import com.jalvetra.linkaive.services.DatabaseSyncService
import com.jalvetra.linkaive.views.miscellaneous.AboutActivity
import com.jalvetra.linkaive.views.standalone.IntentHandlerStandaloneActivity
import com.jalvetra.saveme.R
import app.data.LinkAndTheirTags
import app.dialogs.CommonDialogFragment
import app.home.coroutines.MainViewModel
import app.overlay.OverlayHelper
import app.overlay.OverlayPermissionRequest
import app.session.LegacyUser
import app.settings.actions.AccountDeleteListener
import app.settings.actions.DeleteAccountListener
import app.settings.actions.ExportLinksCoroutine
import app.settings.actions.OverlayPermissionListener
import app.settings.actions.SyncDataListener
import app.sync.AppUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Request code that launchSignIn passes to startActivityForResult; onActivityResult uses it to
 * pick out the FirebaseUI sign-in result.
 */
private const val RC_SIGN_IN = 1003
/**
 * Storage request codes. Once onRequestPermissionsResult sees the first result granted, WRITE
 * leads to startExport and READ leads to showFilePicker.
 */
private const val RC_WRITE_STORAGE_PERMISSION = 1001
private const val RC_READ_STORAGE_PERMISSION = 1002
/**
 * Only this request code makes onActivityResult forward an overlay permission outcome to the
 * listener held by overlayHelper.
 */
private const val RC_DRAW_OVERLAY_PERMISSION = 9876

/**
 * Operation codes put into DatabaseSyncService intents. syncReceiver reads the value back from
 * EXTRAS_SERVICE_RESULT and acts only on these four, so each must stay distinct.
 */
private const val SYNC_SIGN_IN = 111151
private const val SYNC_BEFORE_SIGN_OUT = 111152
private const val SYNC_USER_LOCAL_DATA = 111153
private const val SYNC_DELETE_SERVER_BACKUP = 111154

/**
 * Given to FirebaseUI as both the terms-of-service address and the privacy-policy address in
 * launchSignIn.
 */
private const val PRIVACY_POLICY_URL = "https://policy.example/privacy"
/**
 * Web store page. It is opened when no app handles the market scheme, and it is the link shared by
 * the share-app row.
 */
private const val APP_STORE_LINK = "http://play.google.com/store/apps/details?id=com.example.app"

/**
 * Implements both preference listener interfaces itself, so onCreatePreferences can register this
 * one instance on every clickable row and on the theme list.
 */
class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    /**
     * Activity-scoped view model assigned in onViewCreated. startExport reads its repository, so
     * an export can only run after the view has been created.
     */
    private lateinit var mMainActivityViewModel: MainViewModel
    /**
     * True while the account row stands for a signed-in user. updateUserInfo sets it; the row's
     * click listener and the delete-account branch read it.
     */
    @JvmField var mIsSignedIn: Boolean = false
    /**
     * Root view saved in onViewCreated and used as the snackbar anchor by
     * VerificationEmailListener; it is null before then.
     */
    var mView: View? = null

    /**
     * The preference fields are filled by findPreference in onCreatePreferences and stay null if
     * the XML lacks a key, which is why every use is a safe call.
     */
    private var mAdvancedUserSettingsCategory: PreferenceCategory? = null
    /**
     * Account row. updateUserInfo removes the previous instance and creates a new one on every
     * call, so any reference to an older row goes stale.
     */
    private var mUserInfoPreference: UserSignInSignOutPreference? = null
    private var mSettingSyncUserData: Preference? = null
    var mSettingUserAccountDelete: Preference? = null
    @JvmField var mShowQuickShowAction: SwitchPreferenceCompat? = null
    private var mCurrentAppTheme: ListPreference? = null
    private var mSettingImport: Preference? = null
    private var mSettingExport: Preference? = null
    private var mSettingSupport: Preference? = null
    private var mSettingRateOnPlayStore: Preference? = null
    private var mSettingShareApp: Preference? = null
    private var mSettingAbout: Preference? = null
    /**
     * When this is non-null and signInForDeletion is set, the next successful sign-in is checked
     * as re-authentication for deleting the server backup instead of being treated as a normal
     * sign-in. It is cleared before a plain sign-in is launched and again once deletion starts.
     */
    @JvmField var serverBackup: LegacyUser? = null

    /**
     * Private preference file holding the last sync time, the synced counts, the
     * pending-verification email and the sign-in dialog flag. It is lazy because requireContext
     * needs an attached fragment.
     */
    val appPreferences: SharedPreferences by lazy {
        requireContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Default shared preferences, where the theme choice is read in onCreatePreferences and
     * written in onPreferenceChange.
     */
    val defaultPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(requireContext())
    }

    /**
     * Created on first use with a listener bound to this fragment. Its isWatching state is
     * switched on in onCreatePreferences and off in onDestroy, and the overlay checks read it.
     */
    private val overlayHelper by lazy {
        OverlayHelper(requireContext(), OverlayPermissionListener(this))
    }

    /**
     * Receives DatabaseSyncService results through LocalBroadcastManager for the
     * ACTION_SERVICE_BROADCAST action. It is registered only between onViewCreated and
     * onDestroyView, and each intent carries an operation code and a success flag.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                Timber.d(
                    "${AppUtils.getLogTag(this)}: SERVICE_RESULT: " +
                            "${intent.getIntExtra("EXTRAS_SERVICE_RESULT", -1)}, RESULT_STATE: " +
                            "${intent.getBooleanExtra("EXTRAS_SERVICE_RESULT_STATE", false)}"
                )
                // A missing code reads as -1, which matches no branch and is logged as a warning,
                // the same as any unknown code.
                when (intent.getIntExtra("EXTRAS_SERVICE_RESULT", -1)) {
                    // Sync after sign-in. On success the current time is saved as the last sync
                    // time and the row summary is refreshed. A failure is ignored here, so the
                    // summary keeps its previous text.
                    SYNC_SIGN_IN -> {
                        if (intent.getBooleanExtra("EXTRAS_SERVICE_RESULT_STATE", false)) {
                            AppUtils.toastFragmentDefault(this@SettingsFragment, "Sync successful")
                            AppUtils.putPreferenceValue(
                                appPreferences,
                                "localDataLastSyncTime",
                                Calendar.getInstance().timeInMillis
                            )
                            updateLastSyncTime()
                        }
                    }
                    // The sign-out that follows a backup goes ahead only if that sync succeeded.
                    // On failure the user stays signed in and nothing is shown.
                    SYNC_BEFORE_SIGN_OUT -> {
                        if (intent.getBooleanExtra("EXTRAS_SERVICE_RESULT_STATE", false)) {
                            signOut(true) { }
                        }
                    }
                    // Manual sync from the sync row. Success is handled as for the sign-in sync,
                    // but failure shows a retry toast.
                    SYNC_USER_LOCAL_DATA -> {
                        if (intent.getBooleanExtra("EXTRAS_SERVICE_RESULT_STATE", false)) {
                            AppUtils.toastFragmentDefault(this@SettingsFragment, "Sync successful")
                            AppUtils.putPreferenceValue(
                                appPreferences,
                                "localDataLastSyncTime",
                                Calendar.getInstance().timeInMillis
                            )
                            updateLastSyncTime()
                        } else {
                            AppUtils.toastFragmentDefault(this@SettingsFragment, "Sync failed, please retry")
                        }
                    }
                    // Backup deletion result. The category disabled in onUserSignedIn is
                    // re-enabled in both cases. On success the Firebase account itself is deleted
                    // and AccountDeleteListener handles that outcome; on failure the delete row is
                    // enabled again.
                    SYNC_DELETE_SERVER_BACKUP -> {
                        mAdvancedUserSettingsCategory?.isEnabled = true
                        if (intent.getBooleanExtra("EXTRAS_SERVICE_RESULT_STATE", false)) {
                            AuthUI.getInstance().delete(requireContext())
                                .addOnCompleteListener(AccountDeleteListener(this@SettingsFragment))
                        } else {
                            mSettingUserAccountDelete?.isEnabled = true
                        }
                    }
                    else -> Timber.w(
                        "${AppUtils.getLogTag(this)}: ${intent.getIntExtra("EXTRAS_SERVICE_RESULT", -1)}"
                    )
                }
            }
        }
    }

    fun startExport() {
        // One export per call: only the first list reaches LinksObserver, later changes don't.
        val linkTagPairs = mMainActivityViewModel.repository.getAllLinkTagPairsNewestFirstAsync()
        // The fragment is the lifecycle owner, so observation ends if it is destroyed before data
        // arrives. Observers are removed before the list is handled, so later repository updates
        // do not start a second export.
        linkTagPairs.observe(this, Observer { links ->
            linkTagPairs.removeObservers(this)
            LinksObserver(this).onChanged(links)
        })
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Timber.i("_________onCreatePreferences_________")

        // Inflates the preference XML; every findPreference lookup below depends on this having
        // run first.
        setPreferencesFromResource(R.xml.preference_fragment, rootKey)

        // The isWatching flag keeps the watcher from being started twice. onDestroy resets it, as
        // this runs once for each fragment.
        if (!overlayHelper.isWatching) {
            overlayHelper.watcher.startMonitoring()
            overlayHelper.isWatching = true
        }
        // Keys must match those in the preference XML. A mismatch leaves the field null, and that
        // row then gets no listener.
        mAdvancedUserSettingsCategory = findPreference("advancedUserSettings")
        mSettingSyncUserData = findPreference("settingSyncUserData")
        mSettingUserAccountDelete = findPreference("settingUserAccountDelete")
        mShowQuickShowAction = findPreference("showQuickShowAction")
        mCurrentAppTheme = findPreference("currentAppTheme")
        mSettingImport = findPreference("settingImport")
        mSettingExport = findPreference("settingExport")
        mSettingSupport = findPreference("settingSupport")
        mSettingRateOnPlayStore = findPreference("settingRateOnPlayStore")
        mSettingShareApp = findPreference("settingShareApp")
        mSettingAbout = findPreference("settingAbout")

        // Builds the first account row from whoever Firebase reports as signed in, or the sign-in
        // row when nobody is.
        val user = FirebaseAuth.getInstance().currentUser
        updateUserInfo(user)
        // The switch is shown on only when its stored value is on and the overlay permission is
        // still granted, so a permission revoked in system settings shows up here as off.
        mShowQuickShowAction?.apply {
            isChecked = isChecked && overlayHelper.isPermissionGranted()
        }
        mShowQuickShowAction?.onPreferenceClickListener = this
        mCurrentAppTheme?.apply {
            // Copies the stored theme into the list; with nothing stored, the value becomes an
            // empty string.
            value = defaultPreferences.getString("currentAppTheme", "") as String
        }
        mCurrentAppTheme?.onPreferenceChangeListener = this
        // trimMargin strips the indentation up to each bar, so the summary becomes four lines: the
        // thanks with the app name, the version, the licenses string and the privacy line.
        mSettingAbout?.summary =
            ("Thank you for using " + getString(R.string.app_name) +
                    "\n                |Version: " + "2.9" + " \n                |" +
                    getString(R.string.open_source_licenses) +
                    "\n                |Privacy Policy").trimMargin()

        // Every clickable row routes to onPreferenceClick, which tells the rows apart by
        // reference.
        mSettingImport?.onPreferenceClickListener = this
        mSettingExport?.onPreferenceClickListener = this
        mSettingRateOnPlayStore?.onPreferenceClickListener = this
        mSettingSupport?.onPreferenceClickListener = this
        mSettingShareApp?.onPreferenceClickListener = this
        mSettingAbout?.onPreferenceClickListener = this
        mSettingSyncUserData?.onPreferenceClickListener = this
        mSettingUserAccountDelete?.onPreferenceClickListener = this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards the result of the draw-over-other-apps permission screen
        overlayHelper.checkNotNull(overlayHelper.appContext)
        overlayHelper.checkState(
            overlayHelper.isWatching,
            "You must call startWatching() before performing this operation"
        )
        val overlayListener = overlayHelper.listener
        // The outcome comes from isPermissionGranted, not from resultCode, and is forwarded only
        // when a listener exists.
        if (overlayListener != null && requestCode == RC_DRAW_OVERLAY_PERMISSION) {
            if (overlayHelper.isPermissionGranted()) {
                overlayListener.onOverlayPermissionGranted()
            } else {
                overlayListener.onOverlayPermissionDenied()
            }
        }
        // FirebaseUI sign-in result. The response is null when the user backed out of the flow.
        if (requestCode == RC_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)
            Timber.d(
                "${AppUtils.getLogTag(this)}: signInForUserDeleteAuthentication: \$${serverBackup?.signInForDeletion}"
            )
            // Successfully signed in
            if (resultCode == Activity.RESULT_OK) {
                // A successful sign-in clears showSignInDialog; signOut sets it back to true.
                AppUtils.putPreferenceValue(appPreferences, "showSignInDialog", false)
                Timber.d("onActivityResult: response:  $response")
                val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    val metadata = user.metadata
                    if (metadata != null) {
                        // Equal creation and last sign-in timestamps mark the first sign-in of a
                        // new account. For example, if both hold the same millisecond value the
                        // user is new; if the last sign-in is later, the user is returning.
                        if (metadata.creationTimestamp == metadata.lastSignInTimestamp) {
                            // NEW USER
                            if (AppUtils.isNotEmpty(user.email) && !user.isEmailVerified) {
                                // A new email account that is not yet verified is sent a
                                // verification email. VerificationEmailListener then signs it out,
                                // so onUserSignedIn is never reached on this path.
                                user.sendEmailVerification()
                                    .addOnCompleteListener(VerificationEmailListener(user, this))
                            } else {
                                // unverifiedTempEmail holds the address saved when a verification
                                // email was sent. A match means this first sign-in completes an
                                // email registration. Otherwise the account type is logged as
                                // Phone when a phone number is present and as Google in every
                                // other case.
                                val tempEmail =
                                    appPreferences.getString("unverifiedTempEmail", "") as String
                                if (tempEmail == user.email) {
                                    val bundle = Bundle()
                                    bundle.putString("UserType", "Email")
                                    FirebaseAnalytics.getInstance(requireContext())
                                        .logEvent("NewUserRegistered", bundle)
                                } else {
                                    val bundle = Bundle()
                                    if (AppUtils.isNotEmpty(user.phoneNumber)) {
                                        bundle.putString("UserType", "Phone")
                                    } else {
                                        bundle.putString("UserType", "Google")
                                    }
                                    FirebaseAnalytics.getInstance(requireContext())
                                        .logEvent("NewUserRegistered", bundle)
                                }
                                // Only this new-user branch, the returning-user branch and the
                                // null-metadata branch below reach onUserSignedIn.
                                onUserSignedIn(user)
                            }
                        } else {
                            // OLD USER
                            onUserSignedIn(user)
                        }
                    } else {
                        // Without metadata the user cannot be classed as new or returning, so it
                        // is handled as a plain sign-in.
                        onUserSignedIn(user)
                    }
                }
            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // response.getError().getErrorCode() and handle the error.
                val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                // If the flow failed or was cancelled while someone is still signed in, such as a
                // cancelled re-authentication, that user's row is simply restored.
                if (user != null) {
                    updateUserInfo(user)
                    return
                }
                // With nobody signed in, the sign-in row is shown. The code then stays silent for
                // a null response, which is what a back-pressed flow returns.
                updateUserInfo(null)
                if (response == null) {
                    return
                }
                val error = response.error
                // Network errors get their own message. Any other error, including a null error
                // object, is logged and answered with a generic retry toast.
                if (error != null && error.errorCode == ErrorCodes.NO_NETWORK) {
                    AppUtils.toastFragmentDefault(this, "Please check internet connection")
                    return
                }
                Timber.e(error, "${AppUtils.getLogTag(this)}: Sign-in error")
                AppUtils.toastFragmentDefault(this, "Please retry after sometime")
            }
        }
    }

    /**
     * Shows a picker for text files on the external storage
     */
    fun showFilePicker() {
        // Lists only files ending in txt, without hidden files, starting at the external storage
        // root, and moving up or into folders is always allowed. The chosen path goes to
        // IntentHandlerStandaloneActivity as a share intent with type file/uri.
        ChooserDialog(requireActivity())
            .withFilter(false, false, "txt")
            .withStartFile(Environment.getExternalStorageDirectory().absolutePath)
            .withResources(R.string.title_choose_file, R.string.title_choose, R.string.dialog_cancel)
            .withChosenListener { path, _ ->
                startActivity(
                    IntentHandlerStandaloneActivity.createShareIntent(
                        requireContext(),
                        path,
                        "file/uri"
                    )
                )
            }
            .withNavigateUpTo { true }
            .withNavigateTo { true }
            .build()
            .show()
    }

    fun onUserSignedIn(user: FirebaseUser) {
        val uid = user.uid
        val providerId = user.providerId
        val email = user.email
        val phone = user.phoneNumber

        // Local copy of serverBackup, so the smart cast holds even though the property can be
        // reassigned.
        val backup = serverBackup
        if (backup != null && backup.signInForDeletion) {
            // Identity test for re-authentication before deletion. The uid and provider id must
            // match; then either both emails are empty or both are present, or the emails are
            // equal and the phones are both empty, both present or equal. Example: a backup with
            // uid u1 and email a, and a sign-in with uid u1, email b and the same provider. Both
            // emails are present, so this counts as the same user.
            val isSameUser = backup.uid == uid && backup.providerId == providerId &&
                    (backup.email.isNullOrEmpty() == email.isNullOrEmpty() ||
                            (backup.email == email &&
                                    (backup.phone.isNullOrEmpty() == phone.isNullOrEmpty() ||
                                            backup.phone == phone)))
            // A different account falls through to the normal sign-in path below, and serverBackup
            // stays set.
            if (isSameUser) {
                // Cleared first so that a later sign-in is not treated as a deletion request
                // again. The category stays disabled until syncReceiver gets
                // SYNC_DELETE_SERVER_BACKUP.
                serverBackup = null
                AppUtils.toastFragmentDefault(this, "Deleting sever backup")
                mAdvancedUserSettingsCategory?.isEnabled = false

                // Start sync service in background
                val safeContext = requireContext()
                val intent =
                    DatabaseSyncService.newIntent(requireContext(), SYNC_DELETE_SERVER_BACKUP)
                // From API 26, startForegroundService is needed to start a service while the app
                // may be in the background; below that level startService is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    safeContext.startForegroundService(intent)
                } else {
                    safeContext.startService(intent)
                }
                // The deletion path skips the normal sign-in work below, including the
                // SYNC_SIGN_IN sync.
                return
            }
        }
        updateUserInfo(user)
        // Picks the email, else the phone number, else null. toString then stores null as the text
        // null; a phone-only user, for example, is recorded by phone number.
        var userToLoad = if (AppUtils.isNotEmpty(user.email)) user.email else null
        userToLoad =
            (userToLoad ?: if (AppUtils.isNotEmpty(user.phoneNumber)) user.phoneNumber else null)
        FirebaseCrashlytics.getInstance().setCustomKey("userEmail", userToLoad.toString())
        FirebaseCrashlytics.getInstance().setCustomKey("userName", user.displayName.toString())
        // Stored as the display name and email joined by a dash. A missing part appears as the
        // word null through string concatenation.
        AppUtils.putPreferenceValue(
            appPreferences,
            "signedInUserInfo",
            user.displayName + " - " + user.email
        )
        // Start sync service in background
        val safeContext = requireContext()
        // Starts the post-sign-in sync; its result reaches syncReceiver as SYNC_SIGN_IN.
        val intent = DatabaseSyncService.newIntent(requireContext(), SYNC_SIGN_IN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            safeContext.startForegroundService(intent)
        } else {
            safeContext.startService(intent)
        }
    }

    /**
     * Handles sending the verification email for a new email account. On success it shows a
     * snackbar, stores the address as unverifiedTempEmail and signs out, so the signed-out row
     * then shows Verification Pending. On failure it logs the error, shows a retry snackbar and
     * redraws the row as signed out. onActivityResult compares against the stored address on the
     * next first sign-in, and updateUserInfo clears it once a user is shown as signed in.
     */
    private class VerificationEmailListener(
        private val user: FirebaseUser,
        private val fragment: SettingsFragment
    ) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                AppUtils.showSnackbar(
                    fragment.requireContext(),
                    fragment.mView,
                    "Verification email sent, please verify"
                )
                // Must be stored before the signOut call below, because that call's success path
                // redraws the row and reads this value to show the pending state.
                AppUtils.putPreferenceValue(
                    fragment.appPreferences,
                    "unverifiedTempEmail",
                    user.email
                )

                fragment.signOut(true) { }
            } else {
                Timber.e(
                    task.exception,
                    "${AppUtils.getLogTag(fragment)}: Verification email sending error"
                )
                AppUtils.showSnackbar(
                    fragment.requireContext(),
                    fragment.mView,
                    "Please retry after sometime"
                )
                fragment.updateUserInfo(null)
            }
        }

    }

    /**
     * Rebuilds the account row for the given user, or for the signed-out state when null, then
     * attaches one click listener that serves both cases. The row gets order -1 so it sorts ahead
     * of the category's other rows, and mIsSignedIn is set to match.
     */
    fun updateUserInfo(user: FirebaseUser?) {
        // The old row is removed only when both it and the category exist; on the first call there
        // is nothing to remove.
        if (mUserInfoPreference != null && mAdvancedUserSettingsCategory != null) {
            mAdvancedUserSettingsCategory?.removePreference(mUserInfoPreference!!)
        }
        user?.let {
            val preference =
                UserSignInSignOutPreference(requireContext(), "Sign Out").apply {
                    key = "settingUserInfo"
                    order = -1
                }
            mUserInfoPreference = preference
            // The profile photo below loads asynchronously. ProfileImageTarget puts it on
            // whichever row is current when it arrives, and the placeholder drawable is used on
            // error.
            mIsSignedIn = true

            //profile picture load
            Glide.with(this@SettingsFragment)
                .asDrawable()
                .load(user.photoUrl)
                .centerCrop()
                .optionalCircleCrop()
                .placeholder(R.drawable.ic_profile_holder)
                .error(R.drawable.ic_profile_holder)
                .into(ProfileImageTarget(512, 512, this@SettingsFragment))

            mUserInfoPreference?.title =
                if (AppUtils.isNotEmpty(user.displayName)) user.displayName else "User"
            // Runs before the row is added and writes the email or phone, plus the last-sync line,
            // into the new row's summary.
            updateLastSyncTime()
            // A signed-in user ends any pending verification, so the stored address is cleared.
            AppUtils.putPreferenceValue(appPreferences, "unverifiedTempEmail", "")
            // The sync and delete rows are shown only for a signed-in user and hidden in the
            // branch below.
            mSettingSyncUserData?.isVisible = true
            mSettingUserAccountDelete?.isVisible = true
            mAdvancedUserSettingsCategory?.addPreference(preference)
        } ?: run {
            val preference =
                UserSignInSignOutPreference(requireContext(), "Sign In").apply {
                    key = "settingUserInfo"
                    order = -1
                }
            mUserInfoPreference = preference
            mIsSignedIn = false
            // The placeholder icon is tinted with the on-secondary colour using SRC_IN, which
            // keeps the icon's shape and replaces its colour.
            val profileDrawable: Drawable? =
                AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.ic_profile_holder
                )
            profileDrawable?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.color_on_secondary),
                PorterDuff.Mode.SRC_IN
            )
            preference.icon = profileDrawable

            // A non-empty unverifiedTempEmail means a verification email was sent and no user has
            // signed in since, so the row names that address instead of offering a plain sign-in.
            if ((appPreferences.getString("unverifiedTempEmail", "") as String).isNotEmpty()) {
                mUserInfoPreference?.title = "Verification Pending"
                mUserInfoPreference?.summary = ("Verification email sent to " +
                        (appPreferences.getString("unverifiedTempEmail", "") as String) +
                        ".\n                    |Please verify and sign-in again after successful verification.")
                    .trimMargin()
            } else {
                mUserInfoPreference?.title = "Sign In"
                mUserInfoPreference?.summary = "Sign-in to keep all saved links synced online"
            }
            mSettingSyncUserData?.isVisible = false
            mSettingUserAccountDelete?.isVisible = false
            mAdvancedUserSettingsCategory?.addPreference(preference)
        }
        // When signed in, a confirmation dialog is shown and its action goes to SyncDataListener.
        // When signed out, serverBackup is cleared so this sign-in is not mistaken for
        // re-authentication, and then FirebaseUI is launched.
        mUserInfoPreference?.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                if (mIsSignedIn) {
                    val title = "Sign-out From ${this@SettingsFragment.getString(R.string.app_name)}"
                    val fragment = CommonDialogFragment.newInstance(
                        title,
                        "This will stop syncing your local data with server. App will try backing up current local data but it might fail.\nYou can backup before signing-out.",
                        "Sign-out"
                    )
                    fragment.setOnActionListener(SyncDataListener(this@SettingsFragment))
                    fragment.show(
                        this@SettingsFragment.parentFragmentManager,
                        "NoticeInfoDialogFragmentForSignInSignOut"
                    )
                } else {
                    serverBackup = null
                    launchSignIn(this@SettingsFragment)
                }
                true
            }
    }


    /**
     * Fills the account row's summary with the user's email, else the phone number, followed by a
     * status line. It returns null when no user is signed in and Unit otherwise.
     */
    fun updateLastSyncTime(): Unit? {
        // SHOW SYNC TIME IF LOCAL DATA LAST SYNC TIME IS AVAILABLE
        val lastSyncTime = appPreferences.getLong("localDataLastSyncTime", 0L)
        // Zero means no sync time is recorded. It is both the default and the value signOut
        // writes, so the summary then shows Sync in progress instead of a time.
        if (lastSyncTime != 0L) {
            val date = Calendar.getInstance(TimeZone.getDefault())
            date.timeInMillis = lastSyncTime
            // Day, abbreviated English month and 12-hour time with AM or PM, in the device's
            // default time zone.
            val formatter = SimpleDateFormat("dd MMM h:mm a", Locale.ENGLISH)
            val formattedDate: String = formatter.format(date.time)
            return FirebaseAuth.getInstance().currentUser?.let {
                // When both the email and the phone are empty, the template prints the word null
                // on the first line.
                mUserInfoPreference?.summary =
                    ("${
                        if (AppUtils.isNotEmpty(it.email)) it.email else {
                            if (AppUtils.isNotEmpty(it.phoneNumber)) it.phoneNumber else null
                        }
                    }\n                    |Last sync: $formattedDate").trimMargin()
            }
        } else {
            return FirebaseAuth.getInstance().currentUser?.let {
                mUserInfoPreference?.summary =
                    ("${
                        if (AppUtils.isNotEmpty(it.email)) it.email else {
                            if (AppUtils.isNotEmpty(it.phoneNumber)) it.phoneNumber else null
                        }
                    }\n                    |Sync in progress.").trimMargin()
            }
        }
    }

    /**
     * Signs out through FirebaseUI and passes the task to the callback before anything else. On
     * success it resets the synced counts and the last sync time and sets showSignInDialog. The
     * toast and the switch to the signed-out row happen only when isLocalSignOutNotLinkAccount is
     * true, and the same applies to the error log and toast on failure.
     */
    @Suppress("SameParameterValue")
    fun signOut(isLocalSignOutNotLinkAccount: Boolean, callback: (Task<Void>) -> Unit) {
        AuthUI.getInstance().signOut(requireContext()).addOnCompleteListener { task ->
            callback(task)
            if (task.isSuccessful) {
                AppUtils.putPreferenceValue(appPreferences, "showSignInDialog", true)
                // The counts are reset so that the next account to sign in does not start from the
                // previous account's sync totals.
                AppUtils.putPreferenceValue(appPreferences, "lastSyncedLinksCount", 0)
                AppUtils.putPreferenceValue(appPreferences, "lastSyncedTagsCount", 0)
                AppUtils.putPreferenceValue(appPreferences, "lastSyncedLinkTagJoinCount", 0)
                AppUtils.putPreferenceValue(appPreferences, "localDataLastSyncTime", 0L)
                if (isLocalSignOutNotLinkAccount) {
                    AppUtils.toastFragmentDefault(this, "Sign-out Success")
                    updateUserInfo(null)
                }
            } else {
                if (isLocalSignOutNotLinkAccount) {
                    Timber.e(
                        task.exception,
                        "${AppUtils.getLogTag(this)}: Sign-out Error"
                    )
                    AppUtils.toastFragmentDefault(
                        this,
                        "Sign-out error, please retry again",
                        Toast.LENGTH_LONG
                    )
                }
            }

        }
    }

    /**
     * Called when a Preference has been changed by the user. This is
     * called before the state of the Preference is about to be updated and
     * before the state is persisted.
     *
     * @param preference The changed Preference.
     * @param newValue   The new value of the Preference.
     * @return True to update the state of the Preference with the new value.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        // Only the theme list is handled here. The raw value is stored under currentAppTheme and
        // mapped to a night mode by comparing it with the theme strings; anything unmatched falls
        // back to light. Returning true for every preference lets the list also save and display
        // the new value.
        if (preference == mCurrentAppTheme) {
            // UPDATING CURRENT APP THEME
            AppUtils.putPreferenceValue(defaultPreferences, "currentAppTheme", newValue)

            // Applying theme in app
            when (newValue) {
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
                else -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
            }
        }
        return true
    }

    override fun onDestroy() {
        // Stops the watcher started in onCreatePreferences.
        if (overlayHelper.isWatching) {
            overlayHelper.watcher.stopMonitoring()
            overlayHelper.isWatching = false
        }
        super.onDestroy()
    }

    /**
     * Paired with the registration in onViewCreated, so broadcasts that arrive after the view is
     * gone are not handled by this fragment.
     */
    override fun onDestroyView() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(
            requireContext()
        )
        localBroadcastManager.unregisterReceiver(syncReceiver)
        super.onDestroyView()
    }

    /**
     * Called when a preference in this PreferenceFragment is clicked.
     *
     * @param preference The preference that was clicked.
     * @return True if the click was handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        // Rows are matched by reference against the fields filled in onCreatePreferences. Every
        // path, matched or not, returns true.
        if (preference === mShowQuickShowAction) {
            // Without the permission, a non-cancellable two-button dialog explains it and
            // OverlayPermissionRequest acts on the answer. With the permission granted, the click
            // only toggles the switch.
            if (!overlayHelper.isPermissionGranted()) {
                val title = getString(R.string.overlay_permission_dialog_title)
                val message = getString(R.string.overlay_permission_dialog_message)
                val positiveBtnText = getString(R.string.button_continue)
                val negativeBtnText = getString(R.string.button_deny)
                overlayHelper.checkNotNull(overlayHelper.appContext)
                overlayHelper.checkState(
                    overlayHelper.isWatching,
                    "You must call startWatching() before performing this operation"
                )
                val fragment = CommonDialogFragment()
                val args = Bundle()
                args.putString("EXTRAS_COMMON_DIALOG_TITLE", title)
                args.putCharSequence("EXTRAS_COMMON_DIALOG_MESSAGE", message)
                args.putString("EXTRAS_COMMON_DIALOG_POSITIVE_BUTTON", positiveBtnText)
                args.putString(
                    "EXTRAS_COMMON_DIALOG_NEGATIVE_BUTTON",
                    negativeBtnText
                )
                // The third button gets empty text and is also hidden by the flag set below.
                args.putString("EXTRAS_COMMON_DIALOG_NEUTRAL_THIRD_BUTTON", "")
                args.putBoolean("EXTRAS_COMMON_DIALOG_CANCELLABLE", false)
                args.putBoolean("EXTRAS_COMMON_DIALOG_SHOW_THIRD_BUTTON", false)
                fragment.arguments = args

                fragment.setOnActionListener(OverlayPermissionRequest(overlayHelper, this))
                fragment.show(parentFragmentManager, "DrawOverlaysPermissionDialog")
            }
        } else if (preference === mSettingImport) {
            // Import needs read access. If it is granted, the picker opens at once; otherwise an
            // explanation dialog comes before the system prompt, whose answer arrives in
            // onRequestPermissionsResult as RC_READ_STORAGE_PERMISSION.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                showFilePicker()
            } else {
                val title = getString(R.string.storage_read_permission_dialig_title)
                val fragment = CommonDialogFragment.newInstance(
                    title,
                    "To import a text file from storage, app needs read permission for storage.\nPlease press ALLOW on the next screen.",
                    getString(R.string.button_next)
                )
                fragment.setOnActionListener(object : CommonDialogFragment.ActionListener {
                    override fun onPositiveClick() {
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            RC_READ_STORAGE_PERMISSION
                        )
                    }

                    override fun onNeutralClick() {
                        AppUtils.toastFragmentDefault(
                            this@SettingsFragment,
                            "Permission required to read file"
                        )
                    }

                    override fun onNegativeClick() {}
                    override fun onAlertDialogShow(alertDialog: AlertDialog) {}
                })
                fragment.show(parentFragmentManager, "NoticeInfoDialogFragmentForImport")
            }
        } else if (preference === mSettingExport) {
            // Export mirrors import using write permission. It reaches startExport either directly
            // or through RC_WRITE_STORAGE_PERMISSION.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startExport()
            } else {
                val title = getString(R.string.storage_write_permission_dialig_title)
                val fragment = CommonDialogFragment.newInstance(
                    title,
                    "To export all links to a text file locally, app needs write permission for storage.\nPlease press ALLOW on next screen.",
                    getString(R.string.button_next)
                )
                fragment.setOnActionListener(object : CommonDialogFragment.ActionListener {
                    override fun onPositiveClick() {
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            RC_WRITE_STORAGE_PERMISSION
                        )
                    }

                    override fun onNeutralClick() {
                        AppUtils.toastFragmentDefault(
                            this@SettingsFragment,
                            "Permission required to save file"
                        )
                    }

                    override fun onNegativeClick() {}
                    override fun onAlertDialogShow(alertDialog: AlertDialog) {}
                })
                fragment.show(parentFragmentManager, "NoticeInfoDialogFragmentForExport")
            }
        } else if (preference === mSettingSupport) {
            // Support dialog. Its email action first reports a marker exception through
            // AppUtils.reportSyncError, then composes a feedback email.
            val title = "Have Suggestion | Facing Issue?"
            val fragment = CommonDialogFragment.newInstance(
                title,
                "Please feel free to share any suggestion or issue with me.\n\n" +
                        "Thank you for helping me in improving the App. I really appreciate.",
                "Email"
            )
            fragment.setOnActionListener(object : CommonDialogFragment.ActionListener {
                override fun onPositiveClick() {
                    AppUtils.reportSyncError(
                        requireContext(),
                        "Reporting Logs",
                        Exception("User Triggered Exception")
                    )
                    val safeContext = requireContext()
                    val emails = arrayOf("feedback@mail.example")
                    val subject: String = getString(R.string.app_name) + " App Feedback"
                    val appContext = requireContext()
                    val prefs = appPreferences
                    val user = FirebaseAuth.getInstance().currentUser
                    val linksCount = prefs.getInt("lastSyncedLinksCount", 0)
                    val tagsCount = prefs.getInt("lastSyncedTagsCount", 0)
                    // The account line is the email if there is one, an empty string if there is
                    // no phone number either, and otherwise the phone number.
                    val account = if (AppUtils.isNotEmpty(user?.email)) {
                        user?.email
                    } else if (!AppUtils.isNotEmpty(user?.phoneNumber)) {
                        ""
                    } else {
                        user?.phoneNumber
                    }
                    // trimMargin removes everything up to each bar, so the body lines start flush:
                    // greeting, app and database version, install and update dates, name, account,
                    // unique name, last synced counts, OS release with SDK level, and device maker
                    // and model.
                    val body = ("Hi,\n                |\n                |\n                |App Version: 2.9 (35) (db: 2)\n                |Installed On: " +
                            AppUtils.getAppInstallDate(appContext) +
                            "\n                |Updated On: " +
                            AppUtils.getAppLastUpdateDate(appContext) +
                            "\n                |\n                |Name: " +
                            (if (AppUtils.isNotEmpty(user?.displayName)) user?.displayName else "") +
                            "\n                |Account: " + account +
                            "\n                |Unique Name: " +
                            (prefs.getString("uniqueUserName", "") as String) +
                            "\n                |Last Synced Total Links: " + linksCount +
                            "\n                |Last Synced Total Tags: " + tagsCount +
                            "\n                |\n                |OS Version: " + Build.VERSION.RELEASE +
                            " (" + Build.VERSION.SDK_INT + ")\n                |Device Info: " +
                            Build.MANUFACTURER + " - " + Build.MODEL +
                            "\n                |\n                |\n            ").trimMargin()
                    // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the
                    // chooser lets the user pick one.
                    val intentEmail = Intent(Intent.ACTION_SENDTO)
                    intentEmail.type = "plain/text"
                    intentEmail.data = Uri.parse("mailto:")
                    intentEmail.putExtra(Intent.EXTRA_EMAIL, emails)
                    intentEmail.putExtra(Intent.EXTRA_SUBJECT, subject)
                    intentEmail.putExtra(Intent.EXTRA_TEXT, body)
                    safeContext.startActivity(
                        Intent.createChooser(
                            intentEmail,
                            "Choose An Email App"
                        )
                    )
                }

                override fun onNegativeClick() {}
                override fun onNeutralClick() {}
                override fun onAlertDialogShow(alertDialog: AlertDialog) {}
            })
            fragment.show(parentFragmentManager, "NoticeInfoDialogFragmentForImport")
        } else if (preference === mSettingRateOnPlayStore) {
            val safeContext = requireContext()
            // The market scheme opens the store app. The flags stop the store activity from
            // staying in history and open it as a separate document task.
            val uri = Uri.parse("market://details?id=" + safeContext.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            // If no app handles the market scheme, the web store page is opened instead.
            try {
                safeContext.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                safeContext.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(APP_STORE_LINK)
                    )
                )
            }
        } else if (preference === mSettingShareApp) {
            AppUtils.shareLink(
                requireContext(), APP_STORE_LINK, null,
                "Share App"
            )
        } else if (preference === mSettingAbout) {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        } else if (preference === mSettingSyncUserData) {
            // Manual sync. syncReceiver reports its success or failure with a toast under
            // SYNC_USER_LOCAL_DATA.
            val safeContext = requireContext()
            val intent = DatabaseSyncService.newIntent(requireContext(), SYNC_USER_LOCAL_DATA)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeContext.startForegroundService(intent)
            } else {
                safeContext.startService(intent)
            }
        } else if (preference === mSettingUserAccountDelete && mIsSignedIn) {
            // Reached only while signed in, since the row is hidden otherwise and the condition
            // also checks mIsSignedIn. The message is styled in three parts: the first sentence
            // red and bold italic, the warning line bold from its start offset to the new length,
            // and the last line plain.
            val builder =
                SpannableStringBuilder("This will delete your online server backup along with your account. ")
            builder.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                StyleSpan(Typeface.BOLD_ITALIC),
                0,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val start: Int = builder.length
            builder.append("\nTHIS ACTION CAN NOT BE UNDONE. ")
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append("\n(Local data will not be deleted.)")
            val title =
                "Delete Your " + getString(R.string.app_name) + " Account"
            val fragment = CommonDialogFragment.newInstance(
                title,
                builder,
                "DELETE ACCOUNT"
            )
            // DeleteAccountListener acts on the confirmation.
            fragment.setOnActionListener(DeleteAccountListener(this))
            fragment.show(parentFragmentManager, "NoticeInfoDialogFragmentForAccountDelete")
        }
        return true
    }

    /**
     * Any android permission request call back are received in this method.
     * @param requestCode: RC_WRITE_STORAGE_PERMISSION when permission is requested to save file
     *               RC_READ_STORAGE_PERMISSION when permission is requested to import file
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // grantResults can be empty when the request is interrupted, so an empty array counts as a
        // denial. Only the first entry is checked because each request asks for a single
        // permission. Other codes are ignored.
        when (requestCode) {
            RC_WRITE_STORAGE_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startExport()
                } else {
                    AppUtils.toastFragmentDefault(
                        this,
                        "Storage permission is required to store file locally"
                    )
                }
            }
            RC_READ_STORAGE_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFilePicker()
                } else {
                    AppUtils.toastFragmentDefault(
                        this,
                        "Storage permission is required to import a file"
                    )
                }
            }
        }
    }


    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mView = view

        // The view model is scoped to the hosting activity, so this lookup returns the activity's
        // existing MainViewModel when one already exists.
        val viewModelFactory = MainViewModel.Factory(AppUtils.getRepository(requireContext()))
        mMainActivityViewModel = ViewModelProvider(requireActivity(), viewModelFactory)
            .get(MainViewModel::class.java)

        // SIGN-IN CALL, IF STARTED FOR SIGN-IN
        if (savedInstanceState == null) {
            // Runs only on a fresh start, not on recreation, so a rotation does not relaunch
            // sign-in. Clicking the account row runs its listener, which opens FirebaseUI when
            // signed out or the sign-out dialog when signed in.
            val args = arguments
            if (args != null && args.getBoolean("EXTRAS_SETTING_STARTED_FOR_SIGN_IN", false)) {
                mUserInfoPreference?.performClick()
            }
        }
        val localBroadcastManager = LocalBroadcastManager.getInstance(
            requireContext()
        )
        // Registered here and removed in onDestroyView, so sync results update the account row
        // only while this view exists.
        localBroadcastManager.registerReceiver(syncReceiver, IntentFilter("ACTION_SERVICE_BROADCAST"))
    }

    /**
     * Receives the link list once from startExport. A non-empty list is exported by
     * ExportLinksCoroutine on the IO dispatcher in GlobalScope, so the work is not tied to the
     * fragment's lifecycle. Otherwise a No Links Found toast is shown.
     */
    class LinksObserver(val settingsFragment: SettingsFragment) :
        Observer<List<LinkAndTheirTags>> {
        override fun onChanged(links: List<LinkAndTheirTags>) {
            if (AppUtils.isCollectionNotEmpty(links)) {
                GlobalScope.launch(Dispatchers.IO) {
                    ExportLinksCoroutine(this@LinksObserver, links)()
                }
            } else {
                AppUtils.toastFragmentDefault(settingsFragment, "No Links Found")
            }
        }
    }

    /**
     * Glide target sized 512 by 512 that sets the loaded drawable on the fragment's current
     * account row. Clearing the load leaves the icon as it was.
     */
    private class ProfileImageTarget(
        width: Int, height: Int,
        private val fragment: SettingsFragment
    ) : CustomTarget<Drawable>(width, height) {
        override fun onLoadCleared(placeholder: Drawable?) {
        }

        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            fragment.mUserInfoPreference?.icon = resource
        }
    }

    /**
     * Preference that uses the view_button layout. The button shows buttonText, or is hidden when
     * that text is empty, and tapping it calls performClick, so the button and the row share one
     * click listener. buttonText is read at bind time, so a later change appears only on the next
     * bind.
     */
    inner class UserSignInSignOutPreference(context: Context, btnText: String) :
        Preference(context) {

        var buttonText = btnText

        init {
            layoutResource = R.layout.view_button
        }

        override fun onBindViewHolder(holder: PreferenceViewHolder) {
            super.onBindViewHolder(holder)

            // Show or hide button based on the value of the object
            val button = holder.itemView.findViewById<Button>(R.id.signInSignOut)
            button?.let {
                if (AppUtils.isNotEmpty(buttonText)) {
                    button.text = buttonText
                } else {
                    AppUtils.setGone(button)
                }
                button.setOnClickListener {
                    this@UserSignInSignOutPreference.performClick()
                }
            }
        }
    }

    companion object {
        /**
         * Builds the FirebaseUI intent with email, Google and phone sign-in, the app's theme and
         * logo, and Smart Lock turned off. It starts the intent with RC_SIGN_IN, so the result
         * comes back to the caller's onActivityResult.
         */
        @JvmStatic fun launchSignIn(safeCaller: SettingsFragment) {
            // Choose authentication providers
            val providers: List<AuthUI.IdpConfig> = listOf(
                AuthUI.IdpConfig.EmailBuilder().build(),
                AuthUI.IdpConfig.GoogleBuilder().build(),
                AuthUI.IdpConfig.PhoneBuilder().build()
            )

            val authIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setTheme(R.style.MyTheme_FirebaseAuthTheme)
                .setLogo(R.drawable.ic_app_name_text_vector)
                .setTosAndPrivacyPolicyUrls(PRIVACY_POLICY_URL, PRIVACY_POLICY_URL)
                .setIsSmartLockEnabled(false)
                .build()
            safeCaller.startActivityForResult(authIntent, RC_SIGN_IN)
        }

    }

}
