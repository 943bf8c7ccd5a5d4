/*
 * Static holder of the application context, which every preference and package helper reads. init
 * must therefore run first, and App.onCreate does that.
 */
package com.welnora;

import android.content.Context;

/**
 * The application context and the app's own package and preferences.
 */
public final class AppHelper {
    private static Context context;

    private AppHelper() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        // Throws a NullPointerException if init has not run yet.
        return context.getPackageName();
    }

    /** Reads the same store that PrefsHelper writes; null when the key is not there. */
    public static String getPrefValue(String key) {
        return PrefsHelper.getString(key, null);
    }

    public static void removePref(String key) {
        // apply drops the key from memory at once and writes it to disk asynchronously.
        PrefsHelper.prefs().edit().remove(key).apply();
    }
}
