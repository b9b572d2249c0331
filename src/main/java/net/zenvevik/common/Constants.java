/*
 * Shared string identifiers and integer codes for the watch face. The lower-case strings equal
 * their constant names in lower case and name background, hand and marker variants. The KEY_
 * strings are setting keys, and the int groups are the values those settings take. Draw reuses the
 * widget and hand-set keys, the widget codes, the hand-set codes and the colour-set codes as map
 * keys for its preview images.
 */
package net.zenvevik.common;

public class Constants {

    /**
     * Background variants for normal, ambient, date and widget use; each value is the constant
     * name in lower case.
     */
    public static final String BACKGROUND = "background";
    public static final String BACKGROUND_AMBIENT = "background_ambient";
    public static final String BACKGROUND_DATE = "background_date";
    public static final String BACKGROUND_WIDGET = "background_widget";

    public static final String HAND_HOUR = "hand_hour";
    public static final String HAND_MINUTE = "hand_minute";
    public static final String HAND_SECOND = "hand_second";

    public static final String HAND_HOUR_AMBIENT = "hand_hour_ambient";
    public static final String HAND_MINUTE_AMBIENT = "hand_minute_ambient";

    public static final String HAND_HOUR_LOW_BIT_AMBIENT = "hand_hour_low_bit_ambient";
    public static final String HAND_MINUTE_LOW_BIT_AMBIENT = "hand_minute_low_bit_ambient";
    public static final String HAND_HOUR_BURN_PROTECTION = "hand_hour_burn_protection";
    public static final String HAND_MINUTE_BURN_PROTECTION = "hand_minute_burn_protection";
    public static final String HAND_DATE = "hand_date";
    public static final String HAND_BATTERY = "hand_battery";
    public static final String HAND_TIMEZONE_HOUR = "hand_hour_timezone";
    public static final String HAND_TIMEZONE_MINUTE = "hand_minute_timezone";
    public static final String MARKERS_DATE = "markers_date";
    public static final String MARKERS_BATTERY = "markers_battery";
    /**
     * Widget type codes. Draw.getPreview uses 0 to 3 as the second-level key under each widget
     * position key.
     */
    public static final int WIDGET_NONE = 0;
    public static final int WIDGET_BATTERY = 1;
    public static final int WIDGET_DATE = 2;
    public static final int WIDGET_TIMEZONE = 3;
    public static final int WIDGET_WEATHER = 4;
    /**
     * Setting keys for the time zone values chosen for each of the three widget positions.
     */
    public static final String KEY_LEFT_WIDGET_TIMEZONE_VALUES = "LEFT_WIDGET_TIMEZONE_VALUES";
    public static final String KEY_RIGHT_WIDGET_TIMEZONE_VALUES = "RIGHT_WIDGET_TIMEZONE_VALUES";
    public static final String KEY_BOTTOM_WIDGET_TIMEZONE_VALUES = "BOTTOM_WIDGET_TIMEZONE_VALUES";
    public static final String KEY_USE_ROMAN_NUMERALS = "USE_ROMAN";
    /**
     * Key for the chosen colour set. Its codes 0 to 4 are the innermost key of every preview map
     * in Draw.
     */
    public static final String KEY_COLOR_SET = "COLOR_SET";
    public static final int COLOR_SET_A = 0;
    public static final int COLOR_SET_B = 1;
    public static final int COLOR_SET_C = 2;
    public static final int COLOR_SET_D = 3;
    public static final int COLOR_SET_E = 4;
    /**
     * Draw also uses this same string as the outer key for hand previews, with hand-set codes 0 to
     * 2 beneath it.
     */
    public static final String KEY_HAND_SET = "HAND_SET";
    public static final int HAND_SET_A = 0;
    public static final int HAND_SET_B = 1;
    public static final int HAND_SET_C = 2;
    public static final String KEY_TICK_SET = "TICK_SET";
    public static final int TICKS_SET_A = 0;
    public static final int TICKS_SET_B = 1;
    public static final int TICKS_SET_C = 2;
    /**
     * These three keys double as outer keys of Draw.previewDrawables, so changing a string changes
     * which preview table getPreview looks up.
     */
    public static final String KEY_LEFT_WIDGET = "LEFT_WIDGET";
    public static final String KEY_RIGHT_WIDGET = "RIGHT_WIDGET";
    public static final String KEY_BOTTOM_WIDGET = "BOTTOM_WIDGET";
    public static final String KEY_SHOW_BATTERY = "SHOW_BATTERY";
    public static final String PATH_WITH_FEATURE = "/watch_face_config/BusinessWatch";
}
