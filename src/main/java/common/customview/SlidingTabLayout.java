package common.customview;

/**
 * Colours of the main tabs' titles, set from the loaded theme (ThemeData) and read where the tabs
 * are bound (ThemeInfoInstant).
 */
public class SlidingTabLayout {

    /** Tab title colour; 0 keeps the layout's own colour. */
    public static int TEXT_COLOR = 0xffffffff;
    /** The theme's selection colour, tinting the tabs' pressed state; 0 keeps the default. */
    public static int SELECTION_COLOR = 0x00000000;
}
