/*
 * Each property is an extension getter that calls findViewById on every access. Nothing is cached:
 * the lookup runs against whatever layout the activity shows at that moment, so reading a property
 * before setContentView finds no view.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import com.jalvetra.saveme.R

/*
 * The views of layout activity_main that MainActivity uses, each found by the id of the same name.
 */

val Activity.fabSearch: ImageView get() = findViewById(R.id.fabSearch)

val Activity.appBarMain: View get() = findViewById(R.id.appBarMain)

val Activity.tvToolbarTitle: TextView get() = findViewById(R.id.tvToolbarTitle)

val Activity.groupSearchViews: Group get() = findViewById(R.id.groupSearchViews)

val Activity.babMain: Toolbar get() = findViewById(R.id.babMain)

val Activity.progressBarContainer: FrameLayout get() = findViewById(R.id.progressBarContainer)

val Activity.ivCloseSearch: ImageView get() = findViewById(R.id.ivCloseSearch)
