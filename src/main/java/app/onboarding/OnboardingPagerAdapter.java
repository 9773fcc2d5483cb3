package app.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OnboardingPagerAdapter extends FragmentStatePagerAdapter implements CardScaleListener.CardAdapter {

    public String tag = OnboardingPagerAdapter.class.getSimpleName();

    public List<OnboardingPage> pages;
    public List<OnboardingFragment> fragments;
    public float elevation;
    public Typeface typeface;

    /**
     * One fragment is built per page up front, in page order, so fragments and pages share
     * indices.
     */
    public OnboardingPagerAdapter(List<OnboardingPage> pages, FragmentManager fm, float elevation, Typeface typeface) {
        super(fm);
        fragments = new ArrayList<>();
        this.pages = new ArrayList<>();
        // The caller's list is kept, not copied, and getCount() reads its size; adding pages afterwards
        // makes the count exceed the built fragments.
        this.pages = pages;
        this.elevation = elevation;
        this.typeface = typeface;

        for (int i = 0; i < pages.size(); i++) {
            OnboardingPage page = pages.get(i);
            // build the arguments of the page fragment
            Bundle bundle = new Bundle();
            bundle.putString("ahoy_page_title", page.title);
            bundle.putString("ahoy_page_description", page.description);
            // Resource ids, text sizes and the left, right and bottom margins are always 0; only
            // the fields read from page vary.
            bundle.putInt("ahoy_page_title_res_id", 0);
            bundle.putInt("ahoy_page_description_res_id", 0);
            bundle.putInt("ahoy_page_title_color", page.titleColor);
            bundle.putInt("ahoy_page_description_color", page.descriptionColor);
            bundle.putInt("ahoy_page_image_res_id", page.imageRes);
            bundle.putFloat("ahoy_page_title_text_size", 0.0F);
            bundle.putFloat("ahoy_page_description_text_size", 0.0F);
            bundle.putInt("ahoy_page_background_color", page.backgroundColor);
            bundle.putInt("ahoy_page_icon_height", page.imageHeight);
            bundle.putInt("ahoy_page_icon_width", page.imageWidth);
            bundle.putInt("ahoy_page_margin_left", 0);
            bundle.putInt("ahoy_page_margin_right", 0);
            bundle.putInt("ahoy_page_margin_top", page.imageTopMargin);
            bundle.putInt("ahoy_page_margin_bottom", 0);
            OnboardingFragment fragment = new OnboardingFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * @param position position
     *                 Returns the card of the page at the position,
     *                 applying the typeface to its texts when one is set
     */
    public CardView getCardAt(int position) {
        // The typeface is set again on every call, and CardScaleListener calls this on each scroll
        // step.
        if (typeface != null) {
            if (fragments.get(position) == null)
                Log.i(tag, "Fragment is null");
            else if (fragments.get(position).titleView == null)
                Log.i(tag, "TitleView is null");
            else if (fragments.get(position).descriptionView == null)
                Log.i(tag, "DescriptionView is null");
            else {
                fragments.get(position).titleView.setTypeface(typeface);
                fragments.get(position).descriptionView.setTypeface(typeface);
            }
        }
        // Callers check the returned card for null.
        return fragments.get(position).cardView;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
