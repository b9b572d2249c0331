package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for Crashlytics, a crash-reporting service that no registry here serves. Starting it
 * does nothing, so the caller's onCreate goes on.
 */
public class Crashlytics {

    public static void start(Context context) {
    }
}
