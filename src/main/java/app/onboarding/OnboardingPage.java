/*
 * A mutable description of one slide. The constructor sets only the two texts, so every int field
 * stays 0 until it is assigned. OnboardingFragment reads that 0 as keeping the layout's own
 * colour, image or size.
 */
package app.onboarding;

/**
 * One onboarding slide: its texts, the colour resource ids of its card and the image shown on it.
 */
public class OnboardingPage {
    public String title;
    public String description;

    // Colour resource ids, resolved by OnboardingFragment; 0 keeps the layout's colour.
    public int titleColor;
    public int descriptionColor;
    public int backgroundColor;

    // Image resource id, its size and top margin in px; a size of 0 keeps the layout's size.
    public int imageRes;
    public int imageWidth;
    public int imageHeight;
    public int imageTopMargin;

    public OnboardingPage(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
