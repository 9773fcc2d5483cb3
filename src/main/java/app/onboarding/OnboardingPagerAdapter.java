package app.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import h.l.b.a;
import h.l.b.r;
import h.l.b.x;
import h.l.b.y;
import h.l.b.z;

import java.util.ArrayList;
import java.util.List;

public class OnboardingPagerAdapter extends y implements CardScaleListener.Listener {

    public String tag = OnboardingPagerAdapter.class.getSimpleName();

    public List<OnboardingPage> pages;
    public List<OnboardingFragment> fragments;
    public float elevation;
    public Typeface typeface;

    /**
     * One fragment is built per page up front, in page order, so fragments and pages share
     * indices.
     */
    public OnboardingPagerAdapter(List<OnboardingPage> pages, r fm, float elevation, Typeface typeface) {
        super(fm);
        fragments = new ArrayList<>();
        this.pages = new ArrayList<>();
        // The caller's list is kept, not copied, and c() reads its size; adding pages afterwards
        // makes the count exceed the built fragments.
        this.pages = pages;
        this.elevation = elevation;
        this.typeface = null;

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
            bundle.putInt("ahoy_page_image_res_id", page.imageResourceId);
            bundle.putFloat("ahoy_page_title_text_size", 0.0F);
            bundle.putFloat("ahoy_page_description_text_size", 0.0F);
            bundle.putInt("ahoy_page_background_color", page.backgroundColor);
            bundle.putInt("ahoy_page_icon_height", page.iconHeight);
            bundle.putInt("ahoy_page_icon_width", page.iconWidth);
            bundle.putInt("ahoy_page_margin_left", 0);
            bundle.putInt("ahoy_page_margin_right", 0);
            bundle.putInt("ahoy_page_margin_top", page.marginTop);
            bundle.putInt("ahoy_page_margin_bottom", 0);
            OnboardingFragment fragment = new OnboardingFragment();
            fragment.C0(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public int c() {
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
            else if (fragments.get(position).titleView == null)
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
    public void a(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (c == null) {
            c = new a(this.a_4);
        }

        // Pads the saved-state list with nulls so set(position) cannot go out of range: size 2 and
        // position 4 append three nulls.
        while (this.d_5.size() <= position) {
            this.d_5.add((Fragment.c) null);
        }

        ArrayList<Fragment.c> savedStates = this.d_5;
        Fragment.c savedState;
        // A Bundle is kept only when M() is true and the store holds this same fragment with f_4
        // above -1; every other case stores null.
        if (fragment.M()) {
            r fragmentManager = this.a_4;
            z store = fragmentManager.c;
            String who = fragment.j;
            x fragmentState = (x) store.b.get(who);
            if (fragmentState != null && fragmentState.b_3.equals(fragment)) {
                if (fragmentState.b_3.f_4 > -1) {
                    Bundle bundle = fragmentState.b();
                    if (bundle != null) {
                        savedState = new Fragment.c(bundle);
                    } else {
                        savedState = null;
                    }
                } else {
                    savedState = null;
                }
            } else {
                // throw null raises a NullPointerException unless o0 throws first, so this path
                // never returns.
                fragmentManager.o0(new IllegalStateException("Fragment " + fragment + " is not currently in the FragmentManager"));
                throw null;
            }
        } else {
            savedState = null;
        }

        savedStates.set(position, savedState);
        e.set(position, (Fragment) null);
        c.g(fragment);
        // f is cleared when it is the removed fragment, so no reference to it stays here.
        if (fragment.equals(f)) {
            f = null;
        }
    }
}
