package com.youth.banner;

/** Stand-in for youth banner 1.4.x (not served here): the style and gravity constants used. */
public class BannerConfig {
    /** Dots below the images. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator centred horizontally. */
    public static final int CENTER = 6;
}
