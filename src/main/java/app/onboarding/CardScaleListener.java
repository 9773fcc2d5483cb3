package app.onboarding;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class CardScaleListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    public float lastOffset;    // Used to determine scroll direction
    public boolean scaleCards = false;     // if set to false just change z-axis, no text scaling.
    public ViewPager pager;
    public CardAdapter adapter;

    /**
     * Registers itself on construction; each new instance for the same pager adds another
     * listener.
     */
    public CardScaleListener(ViewPager pager, CardAdapter adapter) {

        this.pager = pager;
        // Register as page change listener
        pager.addOnPageChangeListener(this);
        this.adapter = adapter;
    }

    /**
     * Source of the cards scaled by {@link CardScaleListener}.
     */
    public interface CardAdapter {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // adapter is cast to OnboardingPagerAdapter here and below, so any other CardAdapter
        // implementation throws ClassCastException.
        float maxElevationFactor = ((OnboardingPagerAdapter) adapter).elevation;
        int currentPage;
        int nextPage;
        float realOffset;
        // A falling offset means the swipe moves back toward position: with lastOffset 0.6 and
        // offset 0.4, current is position + 1 and realOffset is 0.6.
        boolean goingRight = lastOffset > positionOffset;

        if (goingRight) {
            currentPage = position + 1;
            nextPage = position;
            realOffset = 1 - positionOffset;
        } else {
            currentPage = position;
            nextPage = position + 1;
            realOffset = positionOffset;
        }

        // Stops at the end of the list: on the last page with offset 0, nextPage equals the page
        // count.
        if (nextPage > ((OnboardingPagerAdapter) adapter).getCount() - 1 || currentPage > ((OnboardingPagerAdapter) adapter).getCount() - 1) {
            return;
        }

        // Scale and raise the current card
        CardView currentTab = ((OnboardingPagerAdapter) adapter).getCardAt(currentPage);
        if (currentTab != null) {
            if (scaleCards) {
                // Scale runs from 1.1 at realOffset 0 to 1.0 at 1; the next card gets the
                // opposite.
                currentTab.setScaleX((float) (0.1 * (1 - realOffset) + 1.0));
                currentTab.setScaleY((float) (0.1 * (1 - realOffset) + 1.0));
            }
            // Elevation runs from e to 6e: with elevation 4, a card at realOffset 0 gets 4 + 1 *
            // 20 = 24.
            currentTab.setCardElevation(maxElevationFactor + ((1 - realOffset) * (maxElevationFactor * 5)));

        }

        // Scale and raise the next card
        CardView nextTab = ((OnboardingPagerAdapter) adapter).getCardAt(nextPage);
        if (nextTab != null) {
            if (scaleCards) {
                nextTab.setScaleX((float) (0.1 * realOffset + 1.0));
                nextTab.setScaleY((float) (0.1 * realOffset + 1.0));
            }
            nextTab.setCardElevation(maxElevationFactor + (realOffset * (maxElevationFactor * 5)));
        }
        // Starts at 0, so the first callback with a non-negative offset takes the forward branch.
        lastOffset = positionOffset;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void transformPage(View page, float position) {
        // Cards are scaled and raised in onPageScrolled; pages themselves are left as laid out.
    }
}
