/*
 * Every setting is read from the fragment arguments, so requireArguments throws when none were
 * set. Bundle.getInt gives 0 for a missing key, so any page option left out keeps the look the
 * layout gives it. The three public views are assigned in onCreateView and stay null until it has
 * run.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvetra.saveme.R;

/**
 * Shows one onboarding card, built from the "ahoy_page_*" arguments set by OnboardingPagerAdapter.
 */
public class OnboardingFragment extends Fragment {
    public TextView titleView;
    public TextView descriptionView;
    public CardView cardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.fragment_ahoy, container, false);
        ImageView imageView = view.findViewById(R.id.iv_image);
        titleView = view.findViewById(R.id.tv_title);
        descriptionView = view.findViewById(R.id.tv_description);
        cardView = view.findViewById(R.id.cv_cardview);

        titleView.setText(args.getString("ahoy_page_title"));
        descriptionView.setText(args.getString("ahoy_page_description"));
        // Colours and the image are resource ids; 0 keeps what the layout sets.
        if (args.getInt("ahoy_page_title_color") != 0)
            titleView.setTextColor(ContextCompat.getColor(requireContext(), args.getInt("ahoy_page_title_color")));
        // ContextCompat resolves each colour id against this fragment's context, so an id that is
        // not a colour resource throws instead of being ignored.
        if (args.getInt("ahoy_page_description_color") != 0)
            descriptionView.setTextColor(ContextCompat.getColor(requireContext(), args.getInt("ahoy_page_description_color")));
        if (args.getInt("ahoy_page_background_color") != 0)
            cardView.setCardBackgroundColor(ContextCompat.getColor(requireContext(), args.getInt("ahoy_page_background_color")));
        if (args.getInt("ahoy_page_image_res_id") != 0)
            imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), args.getInt("ahoy_page_image_res_id")));

        // Icon size and margins are in px and only applied when both sizes are set.
        if (args.getInt("ahoy_page_icon_width") != 0 && args.getInt("ahoy_page_icon_height") != 0) {
            // This branch runs only when width and height are both non-zero. For example, width
            // 200 with height 0 skips the resizing and the margins alike.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = args.getInt("ahoy_page_icon_width");
            params.height = args.getInt("ahoy_page_icon_height");
            // Margins are applied only when the parent gives margin-aware params; otherwise the
            // four margin arguments have no effect.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(args.getInt("ahoy_page_margin_left"),
                        args.getInt("ahoy_page_margin_top"), args.getInt("ahoy_page_margin_right"),
                        args.getInt("ahoy_page_margin_bottom"));
            }
            // Assigning the params back makes the view request a new layout, so the changed size
            // takes effect.
            imageView.setLayoutParams(params);
        }
        return view;
    }
}
