/*
 * Maps a screen position or hand-set key, a widget or hand-set code, and a colour set to a preview
 * image resource id. getPreview builds the static previewDrawables table on its first call, then
 * walks its three nested maps. The left, right and bottom widget keys each hold entries for the
 * none, battery, timezone and date widget codes. The hand-set key holds codes A to C. Every
 * innermost map covers colour sets A to E.
 */
package net.zenvevik.suitandtie;

import android.support.v4.util.ArrayMap;

import net.zenvevik.common.Constants;

public class Draw {

    /**
     * Outer key is a Constants key string, middle key a widget or hand-set code, inner key a
     * colour-set code, and values are drawable or colour resource ids. It stays null until the
     * first getPreview call.
     */
    public static ArrayMap<String, ArrayMap<Integer, ArrayMap<Integer, Integer>>> previewDrawables;
    /**
     * Replaces previewDrawables with a newly built table. getPreview calls it only while the field
     * is null.
     */
    private static void setPreviewDrawables() {
        previewDrawables = new ArrayMap<>();
        // The none entry maps every colour set to the transparent colour resource, so an empty
        // widget slot still returns a usable id.
        ArrayMap<Integer,Integer> none = new ArrayMap<>();
        none.put(Constants.COLOR_SET_A, android.R.color.transparent);
        none.put(Constants.COLOR_SET_B, android.R.color.transparent);
        none.put(Constants.COLOR_SET_C, android.R.color.transparent);
        none.put(Constants.COLOR_SET_D, android.R.color.transparent);
        none.put(Constants.COLOR_SET_E, android.R.color.transparent);

        // The bottom position uses the p2 drawables.
        ArrayMap<Integer,Integer> battery = new ArrayMap<>();
        battery.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_battery_p2_c1);
        battery.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_battery_p2_c2);
        battery.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_battery_p2_c3);
        battery.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_battery_p2_c4);
        battery.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_battery_p2_c5);

        ArrayMap<Integer,Integer> timezone = new ArrayMap<>();
        timezone.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_timesone_p2_c1);
        timezone.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_timesone_p2_c2);
        timezone.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_timesone_p2_c3);
        timezone.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_timesone_p2_c4);
        timezone.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_timesone_p2_c5);

        ArrayMap<Integer,Integer> date = new ArrayMap<>();
        date.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_date_p2_c1);
        date.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_date_p2_c2);
        date.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_date_p2_c3);
        date.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_date_p2_c4);
        date.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_date_p2_c5);

        // The bottom table is keyed by widget code, so WIDGET_DATE (2) selects the date map.
        ArrayMap<Integer,ArrayMap<Integer,Integer>> bottom = new ArrayMap<>();
        bottom.put(Constants.WIDGET_NONE, none);
        bottom.put(Constants.WIDGET_BATTERY, battery);
        bottom.put(Constants.WIDGET_TIMEZONE, timezone);
        bottom.put(Constants.WIDGET_DATE, date);
        previewDrawables.put(Constants.KEY_BOTTOM_WIDGET, bottom);

        // New maps are built for each position rather than reusing the bottom ones, so each
        // position owns separate map objects.
        none = new ArrayMap<>();
        none.put(Constants.COLOR_SET_A, android.R.color.transparent);
        none.put(Constants.COLOR_SET_B, android.R.color.transparent);
        none.put(Constants.COLOR_SET_C, android.R.color.transparent);
        none.put(Constants.COLOR_SET_D, android.R.color.transparent);
        none.put(Constants.COLOR_SET_E, android.R.color.transparent);

        // The right position uses the p3 drawables.
        battery = new ArrayMap<>();
        battery.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_battery_p3_c1);
        battery.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_battery_p3_c2);
        battery.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_battery_p3_c3);
        battery.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_battery_p3_c4);
        battery.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_battery_p3_c5);

        timezone = new ArrayMap<>();
        timezone.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_timesone_p3_c1);
        timezone.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_timesone_p3_c2);
        timezone.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_timesone_p3_c3);
        timezone.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_timesone_p3_c4);
        timezone.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_timesone_p3_c5);

        date = new ArrayMap<>();
        date.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_date_p3_c1);
        date.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_date_p3_c2);
        date.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_date_p3_c3);
        date.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_date_p3_c4);
        date.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_date_p3_c5);

        ArrayMap<Integer,ArrayMap<Integer,Integer>> right = new ArrayMap<>();
        right.put(Constants.WIDGET_NONE, none);
        right.put(Constants.WIDGET_BATTERY, battery);
        right.put(Constants.WIDGET_TIMEZONE, timezone);
        right.put(Constants.WIDGET_DATE, date);

        previewDrawables.put(Constants.KEY_RIGHT_WIDGET, right);

        none = new ArrayMap<>();
        none.put(Constants.COLOR_SET_A, android.R.color.transparent);
        none.put(Constants.COLOR_SET_B, android.R.color.transparent);
        none.put(Constants.COLOR_SET_C, android.R.color.transparent);
        none.put(Constants.COLOR_SET_D, android.R.color.transparent);
        none.put(Constants.COLOR_SET_E, android.R.color.transparent);

        // The left position uses the p1 drawables.
        battery = new ArrayMap<>();
        battery.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_battery_p1_c1);
        battery.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_battery_p1_c2);
        battery.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_battery_p1_c3);
        battery.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_battery_p1_c4);
        battery.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_battery_p1_c5);

        timezone = new ArrayMap<>();
        timezone.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_timesone_p1_c1);
        timezone.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_timesone_p1_c2);
        timezone.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_timesone_p1_c3);
        timezone.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_timesone_p1_c4);
        timezone.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_timesone_p1_c5);

        date = new ArrayMap<>();
        date.put(Constants.COLOR_SET_A, R.drawable.preview_gadget_date_p1_c1);
        date.put(Constants.COLOR_SET_B, R.drawable.preview_gadget_date_p1_c2);
        date.put(Constants.COLOR_SET_C, R.drawable.preview_gadget_date_p1_c3);
        date.put(Constants.COLOR_SET_D, R.drawable.preview_gadget_date_p1_c4);
        date.put(Constants.COLOR_SET_E, R.drawable.preview_gadget_date_p1_c5);

        ArrayMap<Integer,ArrayMap<Integer,Integer>> left = new ArrayMap<>();
        left.put(Constants.WIDGET_NONE, none);
        left.put(Constants.WIDGET_BATTERY, battery);
        left.put(Constants.WIDGET_TIMEZONE, timezone);
        left.put(Constants.WIDGET_DATE, date);

        previewDrawables.put(Constants.KEY_LEFT_WIDGET, left);

        // Each hand set's preview uses its sec image, keyed by colour set like the widget tables.
        ArrayMap<Integer,Integer> setA = new ArrayMap<>();
        setA.put(Constants.COLOR_SET_A, R.drawable.preview_hads_set_a_sec_c1);
        setA.put(Constants.COLOR_SET_B, R.drawable.preview_hads_set_a_sec_c2);
        setA.put(Constants.COLOR_SET_C, R.drawable.preview_hads_set_a_sec_c3);
        setA.put(Constants.COLOR_SET_D, R.drawable.preview_hads_set_a_sec_c4);
        setA.put(Constants.COLOR_SET_E, R.drawable.preview_hads_set_a_sec_c5);

        ArrayMap<Integer,Integer> setB = new ArrayMap<>();
        setB.put(Constants.COLOR_SET_A, R.drawable.preview_hads_set_b_sec_c1);
        setB.put(Constants.COLOR_SET_B, R.drawable.preview_hads_set_b_sec_c2);
        setB.put(Constants.COLOR_SET_C, R.drawable.preview_hads_set_b_sec_c3);
        setB.put(Constants.COLOR_SET_D, R.drawable.preview_hads_set_b_sec_c4);
        setB.put(Constants.COLOR_SET_E, R.drawable.preview_hads_set_b_sec_c5);

        ArrayMap<Integer,Integer> setC = new ArrayMap<>();
        setC.put(Constants.COLOR_SET_A, R.drawable.preview_hads_set_c_sec_c1);
        setC.put(Constants.COLOR_SET_B, R.drawable.preview_hads_set_c_sec_c2);
        setC.put(Constants.COLOR_SET_C, R.drawable.preview_hads_set_c_sec_c3);
        setC.put(Constants.COLOR_SET_D, R.drawable.preview_hads_set_c_sec_c4);
        setC.put(Constants.COLOR_SET_E, R.drawable.preview_hads_set_c_sec_c5);

        // Hand-set codes 0 to 2 share numeric values with WIDGET_NONE, WIDGET_BATTERY and
        // WIDGET_DATE, but they sit under a different outer key, so the two sets of codes never
        // meet in one map.
        ArrayMap<Integer,ArrayMap<Integer,Integer>> hands = new ArrayMap<>();
        hands.put(Constants.HAND_SET_A, setA);
        hands.put(Constants.HAND_SET_B, setB);
        hands.put(Constants.HAND_SET_C, setC);

        previewDrawables.put(Constants.KEY_HAND_SET, hands);
    }

    /**
     * Example: getPreview(KEY_RIGHT_WIDGET, WIDGET_DATE, COLOR_SET_C) goes to the right table,
     * then the date map, and returns preview_gadget_date_p3_c3. getPreview(KEY_HAND_SET,
     * HAND_SET_B, COLOR_SET_A) returns preview_hads_set_b_sec_c1.
     */
    public static int getPreview(String key, int element, int option) {
        // The table is built on the first call, and later calls reuse the same maps.
        if(previewDrawables==null)
            setPreviewDrawables();
        // Each get returns null for a missing key. A missing key, element or option therefore
        // throws NullPointerException, either at the next chained get or when the final Integer is
        // unboxed to int.
        return previewDrawables.get(key).get(element).get(option);
    }

}
