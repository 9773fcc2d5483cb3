/*
 * Shows a floating overlay of two touchable bubbles when started with a link id, then stops itself
 * after five seconds and removes the overlay. onStartCommand reads the id, builds window
 * parameters, attaches a touch listener to each bubble, detaches the view if it is still attached
 * from an earlier start, adds it again and schedules stopRunnable. The shared handler and
 * stopRunnable let each new start cancel the pending stop, so the five seconds count from the
 * latest start. onDestroy removes the view only if it was ever inflated.
 */
package com.jalvetra.linkaive.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import app.sync.AddTagsTouchListener
import app.sync.AppUtils
import app.sync.OpenMainTouchListener
import com.jalvetra.saveme.R
import timber.log.Timber

class OverlayStarterService : Service() {


    /**
     * Inflated on first access only, which lets onDestroy check isInitialized instead of inflating
     * a view just to remove it.
     */
    private val overlayViewProvider = lazy {
        AppUtils.inflateLayoutDefault(this, R.layout.layout_add_tag_overlay)
    }

    val overlayView: View by overlayViewProvider

    override fun onBind(intent: Intent?): IBinder? {
        return null;
    }

    override fun onDestroy() {
        Timber.d(" _________onDestroy_________")

        try {
            if (overlayViewProvider.isInitialized()) {
                windowManager.removeView(overlayView)
            }
        } catch (e: Exception) {
            val logTag = AppUtils.getLogTag(this)
            Timber.e(e, "$logTag: windowManager.removeView")
        }

        super.onDestroy()
    }

    /**
     * stopSelf leads to onDestroy, which takes the overlay off the screen.
     */
    val stopRunnable = Runnable() {
        stopSelf()
    }

    // Single handler so that a pending stop can be cancelled again
    private val handler = Handler()

    /**
     * Deferred until first use, after the service's base context is attached.
     */
    private val windowManagerLazy = lazy {
        getSystemService(WINDOW_SERVICE) as WindowManager
    }

    val windowManager: WindowManager by windowManagerLazy

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Timber.d(" _________onStartCommand_________")

        // A null intent gives null, and a missing extra gives the default -1; both stop the
        // service at once.
        val linkId: Long? = intent?.getLongExtra("EXTRAS_LINK_ID", -1)
        if (linkId == null || linkId == -1L) {
            stopSelf()
            return START_NOT_STICKY
        }

        Timber.d("${AppUtils.getLogTag(this)}: _________drawOverlay_________")
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        // For example, a 2000 px tall display gives y = 600, which with Gravity.CENTER places the
        // bubble 600 px below the centre.
        val layoutDisplayY = (height * 0.3).toInt()
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }

        // Not focusable keeps input focus with the app underneath, and not touch-modal lets
        // touches outside the bubble reach that app.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.gravity = Gravity.CENTER
        layoutParams.y = layoutDisplayY

        overlayView.findViewById<FrameLayout>(R.id.flAddTagOverlay)?.let {
            it.background = AppCompatResources.getDrawable(this, R.drawable.icon_bubble_right);
        }

        overlayView.findViewById<FrameLayout>(R.id.flAddTagOverlay)?.setOnTouchListener(
            AddTagsTouchListener(
                this,
                linkId
            )
        )

        overlayView.findViewById<FrameLayout>(R.id.flOpenAppOverlay)?.let {
            it.background = AppCompatResources.getDrawable(this, R.drawable.icon_bubble_left);
        }

        overlayView.findViewById<FrameLayout>(R.id.flOpenAppOverlay)?.setOnTouchListener(
            OpenMainTouchListener(
                this
            )
        )

        // A non-null token means the view is still attached from an earlier start; addView on an
        // attached view throws, so it is detached first.
        if (overlayView.windowToken != null) {
            handler.removeCallbacks(stopRunnable)
            windowManager.removeViewImmediate(overlayView)
            // Retries removal through the application context's WindowManager if the first removal
            // left the view attached.
            if (overlayView.windowToken != null) {
                (applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .removeViewImmediate(overlayView)
                Timber.i("Failed to remove view with windowManager so tried WINDOW_SERVICE as WindowManager. Result: ${overlayView.windowToken}")
            }
        }

        windowManager.addView(overlayView, layoutParams)

        // Five seconds after the latest start the service stops and onDestroy removes the overlay.
        handler.postDelayed(stopRunnable, 5000)


        return START_NOT_STICKY
    }
}
