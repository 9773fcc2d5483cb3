/*
 * Entry gate: on the first run it shows a five-page onboarding carousel, and on later runs it
 * opens MainActivity at once and finishes. The choice rests on the "onBoardingShown" flag in the
 * private "app_preferences" file. Only skipOnboarding writes that flag, so until it runs, every
 * launch shows the pages again. The carousel setup fills the base class's pages, adapter and
 * pageListener fields, and only then attaches them to the pager.
 */
package com.jalvetra.linkaive.views.miscellaneous

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.os.Bundle
import androidx.appcompat.content.res.AppCompatResources
import app.onboarding.CardScaleListener
import app.onboarding.OnboardingActivity
import app.onboarding.OnboardingPage
import app.onboarding.OnboardingPagerAdapter
import app.sync.AppUtils
import com.jalvetra.linkaive.views.home.MainActivity
import com.jalvetra.saveme.R

class WelcomeActivity : OnboardingActivity() {

    /**
     * Lazy, because getSharedPreferences needs a context that exists only after the activity is
     * attached.
     */
    private val preferences by lazy {
        getSharedPreferences("app_preferences", MODE_PRIVATE)
    }

    override fun skipOnboarding() {
        startActivity(Intent(this, MainActivity::class.java))
        // Stores true before finishing, so the next launch takes the else branch in onCreate.
        AppUtils.putPreferenceValue(preferences, "onBoardingShown", true)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the views the base class
        // inflates.
        setTheme(R.style.MyTheme_DayNight)
        super.onCreate(savedInstanceState)
        /** Read from the SharedPreferences whether
         *  the onboarding was already shown
         **/
        val isOnBoardingShown = preferences.getBoolean("onBoardingShown", false)
        /** If the onboarding was not shown yet, show the onboarding experience
         *  Else, navigate them to the Main Activity
         **/
        if (!isOnBoardingShown) {
            // The first page uses a 500x500 image at top margin 80, and the others use 250x250 at
            // margin 160.
            val splash1 = OnboardingPage(getString(R.string.app_name)+"  2 .☆", "The All New Experience").also {
                it.imageRes = R.mipmap.ic_launcher_foreground
                it.imageWidth = 500
                it.imageHeight = 500
                it.imageTopMargin = 80
            }
            val splash2 = OnboardingPage("Save For Later", "Collect Everything At One Place").also {
                it.imageRes = R.drawable.ic_add_link_24dp
                it.imageWidth = 250
                it.imageHeight = 250
                it.imageTopMargin = 160
            }
            val splash3 = OnboardingPage("Search Anything", "Advanced Search To Get Results").also {
                it.imageRes = R.drawable.ic_search_24dp
                it.imageWidth = 250
                it.imageHeight = 250
                it.imageTopMargin = 160
            }
            val splash4 = OnboardingPage("Organize Easily","Search & Group Links With Tags").also {
                it.imageRes = R.drawable.ic_tag_24dp
                it.imageWidth = 250
                it.imageHeight = 250
                it.imageTopMargin = 160
            }

            val splash5 = OnboardingPage("Save On Cloud","Be Safe With Cloud Backup").also {
                it.imageRes = R.drawable.ic_profile_holder
                it.imageWidth = 250
                it.imageHeight = 250
                it.imageTopMargin = 160
            }

            val pages =
                arrayListOf(splash1,splash2 , splash3 ,splash4,splash5)

            // The same title, description and background colors are applied to every page.
            pages.forEach {
                it.titleColor = R.color.color_on_primary
                it.descriptionColor = R.color.color_on_primary
                it.backgroundColor = R.color.black_transparent_image
            }

            skipButton.text = "Let's Begin"
            arrowsLayout.visibility = View.VISIBLE
            parentLayout?.setBackgroundResource(R.drawable.translate)
            // The cast needs the background set just above to be an AnimationDrawable, and the
            // 4000 ms fades blend its frames.
            val animationDrawable = parentLayout?.background as AnimationDrawable
            animationDrawable.setEnterFadeDuration(4000)
            animationDrawable.setExitFadeDuration(4000)
            animationDrawable.start()
            val skip_button_background = AppCompatResources.getDrawable(this, R.drawable.rounded_button)
            skipButton.background = skip_button_background

            this.pages = pages

            val pagerAdapter = OnboardingPagerAdapter(
                pages,
                supportFragmentManager,
                dpToPx(0, this),
                null)
            adapter = pagerAdapter

            val scaleListener = CardScaleListener(pager, pagerAdapter)
            pageListener = scaleListener
            // If the listener is not scaling yet, the current card grows to 1.1 on both axes. Both
            // animate() calls return the view's single animator, so the two scales run together.
            // Then scaling is switched on for the listener.
            if (!scaleListener.scaleCards) (scaleListener.adapter as OnboardingPagerAdapter).getCardAt(pager.currentItem)?.apply {
                animate().scaleY(1.1f)
                animate().scaleX(1.1f)
            }
            scaleListener.scaleCards = true

            pager.adapter = adapter
            // Passing false draws the pages in their normal order, and the scale listener serves
            // as the transformer.
            pager.setPageTransformer(false, pageListener)
            // One indicator for each of the five pages.
            indicator.setPageIndicators(pages.size)

        } else {
            // Finishing here keeps Back from returning to this screen.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
