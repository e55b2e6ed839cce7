package common.customview;

/**
 * Colours of the main tab strip, set from the loaded theme (ThemeData) and read where the tabs are
 * bound (InstantViewPagerHelper, ThemeInfoInstant).
 */
public class SlidingTabStrip {

    public static int DEFAULT_SELECTED_INDICATOR_COLOR = 0x5fffffff;
    /**
     * Six hex digits leave alpha at 0, so this colour is fully transparent.
     */
    public static int DEFAULT_BOTTOM_BORDER_COLOR = 0x000000;
    public static int DEFAULT_TAB_BUBBLE_COLOR = 0x3634b6e4;
    public static int DEFAULT_DIVIDER_COLOR = 0x7fffffff;
    public static int DEFAULT_BKGROUND_COLOR = 0x00000000;
}
