/*
 * Stand-in for io.github.dreierf.materialintroscreen's SlideFragmentBuilder (not served by any registry
 * here): builds one SlideFragment from colour and drawable resources and its texts.
 */
package io.github.dreierf.materialintroscreen;

public class SlideFragmentBuilder {

    private final SlideFragment slide = new SlideFragment();

    public SlideFragmentBuilder backgroundColor(int colorRes) {
        slide.backgroundColor = colorRes;
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int colorRes) {
        slide.buttonsColor = colorRes;
        return this;
    }

    public SlideFragmentBuilder image(int drawableRes) {
        slide.image = drawableRes;
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        slide.title = title;
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        slide.description = description;
        return this;
    }

    public SlideFragment build() {
        return slide;
    }
}
