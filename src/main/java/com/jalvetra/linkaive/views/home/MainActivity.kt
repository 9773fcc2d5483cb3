/*
 * Hosts the main link list screen: it adds or recovers the list fragment, switches the app bar
 * between title and search views, and sends menu picks and tag picks to dialogs or to the
 * fragment. On first creation it also settles a per-user id for crash reports and the messaging
 * token listener, loads tags through the view model, and decides whether to offer a sign-in
 * dialog. Search mode is toggled by enterSearchMode and exitSearchMode, which both change the fab
 * icon and the fragment's mode before animating the bar. While resumed, a local broadcast receiver
 * reacts to sync service results by saving the sync time or starting a new sync.
 */
package com.jalvetra.linkaive.views.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.jalvetra.linkaive.services.DatabaseSyncService
import com.jalvetra.linkaive.views.settings.SettingsActivity
import com.jalvetra.saveme.R
import app.dialogs.CommonDialogFragment
import app.dialogs.LinkDialogFragment
import app.dialogs.SortOrderDialog
import app.dialogs.TagsBottomSheetFragment
import app.dialogs.newInstance
import app.home.coroutines.AnimatorStarter as ExitAnimationStarter
import app.home.coroutines.FcmTokenSuccessListener
import app.home.coroutines.LinkUpdateStarter
import app.home.coroutines.MainViewModel
import app.home.coroutines.SignInDialogListener
import app.home.coroutines.TagsLoadCallback
import app.home.coroutines.ToolbarAnimationListener
import app.home.coroutines.VerificationEmailListener
import app.links.list.MyListFragment
import app.session.SlideTransitionActivity
import app.session.OnTagClickListener
import app.sync.AppUtils.getRepository
import app.sync.AppUtils.isNotNullOrEmpty
import app.sync.AppUtils.logTag
import app.sync.AppUtils.putPreferenceValue
import app.sync.AppUtils.setGone
import app.sync.AppUtils.setInvisible
import app.sync.AppUtils.setVisible
import app.sync.AppUtils.toastHere
import kotlinx.android.synthetic.main.activity_main.*
import timber.log.Timber
import java.util.Calendar
import java.util.TimeZone
import kotlin.random.Random

class MainActivity : SlideTransitionActivity(), OnTagClickListener {

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        const val UNSET_ID = -1

        /**
         * Gives code outside the class read access to the private view model; since the field is
         * lateinit, reading it before onCreate has set it throws.
         */
        @JvmStatic
        fun getMainViewModel(activity: MainActivity) = activity.mMainActivityViewModel
    }

    private lateinit var mMainActivityViewModel: MainViewModel
    /**
     * Preferences file used by the user id, sign-in flag and sync-time logic below; it is opened
     * on first use.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }
    /**
     * Set in onCreate on both branches; onTagClick and the search mode methods read it, so they
     * must not run before onCreate.
     */
    private lateinit var mMyListFragment: MyListFragment
    val appPreferences: SharedPreferences get() = sharedPreferences
    /**
     * Exposed as a Lazy field, so callers read .value and the analytics instance is created only
     * on the first read.
     */
    @JvmField val firebaseAnalytics: Lazy<FirebaseAnalytics> = lazy {
        FirebaseAnalytics.getInstance(this)
    }
    private val localBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    /**
     * The view with this id in the activity's layout.
     */
    fun findViewCached(id: Int): View? = findViewById(id)

    /**
     * Switches the bar into search mode first, then forwards the picked tag id to the list
     * fragment.
     */
    override fun onTagClick(tagId: Long) {
        enterSearchMode()
        mMyListFragment.onTagClick(tagId)
    }

    /**
     * Swaps the fab to the home icon and tells the fragment before the bar animation, so the list
     * mode changes at once even while the reveal still plays.
     */
    fun enterSearchMode() {
        fabSearch.setImageDrawable(
            AppCompatResources.getDrawable(
                this@MainActivity,
                R.drawable.ic_home_24dp
            )
        )
        mMyListFragment.setSearchMode(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal grows from the bar's center: for a 1080 by 168 bar it starts at (540, 84)
            // and widens to radius 540 over 300 ms, which spans the bar's width from the center.
            val cx = appBarMain.width / 2
            val cy = appBarMain.height / 2
            val finalRadius = (appBarMain.width / 2).toFloat()
            val anim = ViewAnimationUtils.createCircularReveal(appBarMain, cx, cy, 0f, finalRadius)
            anim.duration = 300

            // The title is hidden and the search views are kept invisible, still taking space,
            // while the reveal plays; they are shown only when it ends, and requestLayout asks for
            // a fresh layout pass once they appear.
            anim.addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    tvToolbarTitle.setGone()
                    groupSearchViews.setInvisible()
                }

                override fun onAnimationEnd(animation: Animator) {
                    groupSearchViews.setVisible()
                    groupSearchViews.requestLayout()
                }
            })
            // post queues the start on the bar's message queue, so it runs after the current click
            // handling returns rather than inside it.
            appBarMain.post(AnimatorStarter(anim))
        } else {
            tvToolbarTitle.setGone()
            groupSearchViews.setVisible()
            groupSearchViews.requestLayout()
        }
    }

    /**
     * True only within two seconds after a first back press.
     */
    private var backPressedOnce = false

    /**
     * The first press shows a toast and arms the flag, and a second press within 2000 ms lets the
     * default back handling run. Once that delay passes, the flag is cleared, so a later single
     * press only warns again.
     */
    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
        } else {
            toastHere("Press again to exit")
            backPressedOnce = true
            Handler().postDelayed( object: Runnable {
                override  fun run() {
                    backPressedOnce = false
                }
            }, 2000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(babMain)
        babMain.overflowIcon = AppCompatResources.getDrawable(this, R.drawable.ic_menu_new_24dp)

        // The view model is built through its factory with the repository and scoped to this
        // activity by ViewModelProvider, so a recreated activity gets the same instance.
        val factory = MainViewModel.Factory(getRepository())
        mMainActivityViewModel = ViewModelProvider(this, factory).get(MainViewModel::class.java)

        babMain.setNavigationOnClickListener {
            exitSearchMode()
        }
        progressBarContainer.setInvisible()
        fabSearch.setOnClickListener {
            enterSearchMode()
        }

        ivCloseSearch.setOnClickListener {
            exitSearchMode()
        }

        // Null only on first creation; on recreation the fragment manager restores the list
        // fragment, so the one-time setup in this branch runs only on a fresh start.
        if (savedInstanceState == null) {
            mMyListFragment = MyListFragment()
            // commitNow runs the transaction synchronously, so the fragment is added before the
            // next lines run; its tag is the one looked up on recreation.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentFrame, mMyListFragment, "MyListFragment")
                .commitNow()

            mMainActivityViewModel.searchAndSetCheckInToIncompleteMyList(LinkUpdateStarter(this))
            // The id is the signed-in account's uid when there is one; otherwise a stored id is
            // reused, or a new one is made and saved so it stays the same across launches.
            val uniqueUserId: String
            val user = FirebaseAuth.getInstance().currentUser
            uniqueUserId = if (user != null) {
                user.uid
            } else {
                val uniqueId = sharedPreferences.getString("uniqueUserId", "")!!
                if(uniqueId.isEmpty()) {
                    // Ten random upper-case letters
                    val id = sequence {
                        while (true) {
                            // nextInt(26) gives 0 to 25, and adding 65 maps that to character
                            // codes 65 to 90, so 0 becomes 'A' and 25 becomes 'Z'; take(10) stops
                            // the endless sequence.
                            yield(Random.nextInt(26))
                        }
                    }.take(10).map { (it + 65).toChar() }.joinToString("")
                    sharedPreferences.putPreferenceValue("uniqueUserId", id)
                    id
                } else {
                    uniqueId
                }
            }

            // The prefixed id is used both as the crash reporting user id and, together with this
            // activity, by the listener that receives the messaging token.
            val uniqueGaUserId = "user_v2.9_35_$uniqueUserId"
            FirebaseCrashlytics.getInstance().setUserId(uniqueGaUserId)
            FirebaseMessaging.getInstance().token.addOnSuccessListener(FcmTokenSuccessListener(this, uniqueGaUserId))

            mMainActivityViewModel.getAllTags(TagsLoadCallback(this))

            // The sign-in flag is raised when a temporary unverified email is stored. It is also
            // raised when the current user has an email that is not verified; in that case the
            // user is also signed out and a verification email is sent, with the outcome handled
            // by the listener.
            val showDialog = true
            val currentUser = FirebaseAuth.getInstance().currentUser
            val tempUnverifiedEmail = sharedPreferences.getString("unverifiedTempEmail", "")!!
            if(tempUnverifiedEmail.isNotEmpty()) {
                sharedPreferences.putPreferenceValue("showSignInDialog", showDialog)
            } else if(currentUser != null && currentUser.email.isNotNullOrEmpty() && !currentUser.isEmailVerified) {
                FirebaseAuth.getInstance().signOut()

                sharedPreferences.putPreferenceValue("showSignInDialog", showDialog)

                currentUser.sendEmailVerification().addOnCompleteListener(VerificationEmailListener(this))
            }

            // currentUser holds the value read before any sign-out above; a missing flag counts as
            // true, so the dialog is offered by default.
            if(currentUser == null) {
                val shouldShowDialog = sharedPreferences.getBoolean("showSignInDialog", true)

                if(shouldShowDialog) {
                    val dialog = CommonDialogFragment.Companion.newInstance(
                        title = "Sign-in to ${getString(R.string.app_name)}",
                        desc = "Sign-in to backup your locally saved links on server.\nSo, you can restore your data anytime.",
                        actionButton = "Sign-in",
                        isHtml = false,
                        isCancellable = true
                    )
                    dialog.setOnActionListener(SignInDialogListener(this))
                    dialog.show(supportFragmentManager, "NoticeInfoDialogFragmentForSignIn")
                }
            }
        } else {
            // On recreation the restored fragment is found by the tag used when it was added; if
            // none is found, a new instance is created without being added to the fragment
            // manager.
            mMyListFragment = if (supportFragmentManager.findFragmentByTag("MyListFragment") is MyListFragment) {
                supportFragmentManager.findFragmentByTag("MyListFragment") as MyListFragment
            } else {
                MyListFragment()
            }
        }
    }

    /**
     * Inflates the bar menu; setOptionalIconsVisible on MenuBuilder makes icons show for items in
     * the overflow list as well.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bottom_app_bar, menu)
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        return true
    }

    /**
     * Each known item opens its dialog, sheet or settings screen; true is returned for every item,
     * including a null or unknown one, so the event always counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_add_link -> {
                val dialog = LinkDialogFragment()
                dialog.show(supportFragmentManager, "AddLinkDialogFragment")
            }
            R.id.action_sort -> {
                val dialog = SortOrderDialog()
                dialog.show(supportFragmentManager, "SortLinksDialogFragment")
            }
            // The tags sheet reports the picked tag back through onTagClick.
            R.id.action_tags -> TagsBottomSheetFragment().show(supportFragmentManager, "TagsBottomSheetFragment")
            R.id.action_settings -> {
                startActivity(SettingsActivity.newIntent(this))
            }
        }
        return true
    }

    /**
     * Mirrors enterSearchMode: it restores the search icon and list mode first, then animates the
     * bar. Only the branch below Lollipop changes the title and search views here; on Lollipop and
     * up, the listener given this activity receives the animation events.
     */
    private fun exitSearchMode() {
        fabSearch.setImageDrawable(
            AppCompatResources.getDrawable(
                this@MainActivity,
                R.drawable.ic_search_24dp
            )
        )
        mMyListFragment.setSearchMode(false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val finalRadius = (appBarMain.width / 2).toFloat()
            val cx = appBarMain.width / 2
            val cy = appBarMain.height / 2
            val anim = ViewAnimationUtils.createCircularReveal(appBarMain, cx, cy, 0f, finalRadius)
            anim.duration = 300

            anim.addListener(ToolbarAnimationListener(this))
            appBarMain.post(ExitAnimationStarter(anim))
        } else {
            groupSearchViews.setGone()
            tvToolbarTitle.setVisible()
        }
    }

    /**
     * Reads the result code from EXTRAS_SERVICE_RESULT, which defaults to -1, and a success flag
     * from EXTRAS_SERVICE_RESULT_STATE, which defaults to false; a null intent is ignored.
     */
    private val serviceResultReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent != null) {
                Timber.d(
                    "${this.logTag}: SERVICE_RESULT: ${intent.getIntExtra("EXTRAS_SERVICE_RESULT", -1)}, RESULT_STATE: ${intent.getBooleanExtra(
                        "EXTRAS_SERVICE_RESULT_STATE", false)}"
                )

                when(intent.getIntExtra("EXTRAS_SERVICE_RESULT", -1)) {
                    // For result 111153, a true state shows success and stores the current time as
                    // the last sync time that the 111155 branch checks. A false or missing state
                    // shows the retry message instead.
                    111153 -> {
                        if (intent.getBooleanExtra("EXTRAS_SERVICE_RESULT_STATE", false)) {
                            this@MainActivity.toastHere("Sync successful")

                            sharedPreferences.putPreferenceValue(
                                "localDataLastSyncTime",
                                Calendar.getInstance().timeInMillis
                            )
                        } else {
                            this@MainActivity.toastHere("Sync failed, please retry")
                        }
                    }
                    // For result 111155, a foreground sync service with code 111153 is started
                    // only for a signed-in user, and only when now is later than the stored sync
                    // time after its hour field is set to 24. With nothing stored, the base is
                    // time 0, so a sync starts.
                    111155 -> {
                        val currentUser = FirebaseAuth.getInstance().currentUser
                        if(currentUser != null) {
                            val lastSyncDate = Calendar.getInstance(TimeZone.getDefault()).run {
                                timeInMillis = sharedPreferences.getLong("localDataLastSyncTime", 0)
                                set(Calendar.HOUR, 24)
                                timeInMillis
                            }
                            val currentTime = Calendar.getInstance(TimeZone.getDefault()).run {
                                timeInMillis
                            }
                            Timber.d("${this.logTag}: currentTime: $currentTime lastSyncDate: $lastSyncDate")
                            if(currentTime > lastSyncDate) {
                                ContextCompat.startForegroundService(this@MainActivity, DatabaseSyncService.newIntent(this@MainActivity, 111153))
                            }
                        }
                    }
                    else -> {
                        // Any other code is only logged as a warning.
                        Timber.w("${this.logTag}: ${intent.getIntExtra("EXTRAS_SERVICE_RESULT", -1)}")
                    }
                }
            }
        }

    }

    /**
     * Registration is paired with onResume, so results are received only while the activity is in
     * the foreground; broadcasts sent while it is paused do not reach this receiver.
     */
    override fun onPause() {
        super.onPause()
        localBroadcastManager.unregisterReceiver(serviceResultReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Listens for the ACTION_SERVICE_BROADCAST action, which LocalBroadcastManager delivers
        // only within this app's process.
        localBroadcastManager.registerReceiver(serviceResultReceiver, IntentFilter("ACTION_SERVICE_BROADCAST"))
    }
}
