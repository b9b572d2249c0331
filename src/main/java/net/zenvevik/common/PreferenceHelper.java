/*
 * Keeps two values in the private preferences file app.prefs: whether the user has rated, which
 * defaults to false, and an access count, which defaults to 0. Each method opens the file through
 * getSharedPreferences with the given context.
 */
package net.zenvevik.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static final String FILE_NAME = "app.prefs";
    private static final String TIMES_ACCESSED = "times_accessed";
    private static final String RATE = "rate";

    /**
     * Each commit() below writes synchronously, and its result is not checked.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setRate(Context context, boolean isRate){
        getSharedPreferences(context).edit().putBoolean(RATE, isRate).commit();
    }

    public static boolean isRated(Context context){
        return getSharedPreferences(context).getBoolean(RATE, false);
    }


    /**
     * Reads the stored count, taking 0 when none is stored, and writes it back plus one, so the
     * first call stores 1.
     */
    public static void incrementTimesAccessed(Context context) {
        int times = getSharedPreferences(context).getInt(TIMES_ACCESSED, 0);
        getSharedPreferences(context).edit().putInt(TIMES_ACCESSED, times + 1).commit();
    }


    public static int getTimesAccessed(Context context) {
        return getSharedPreferences(context).getInt(TIMES_ACCESSED, 0);
    }
}
