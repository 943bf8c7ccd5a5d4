/*
 * Typed wrappers over one private SharedPreferences file, looked up through AppHelper's context on
 * each call. Writes use apply, which updates memory at once and disk later.
 */
package com.welnora;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences.
 */
public final class PrefsHelper {
    private static final String PREFS_NAME = "app_prefs";

    private PrefsHelper() {
    }

    public static SharedPreferences prefs() {
        // Needs AppHelper.init to have run first; the system caches the instance per name, so
        // repeated lookups return the same object.
        return AppHelper.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        // Throws ClassCastException if the key holds a value that is not a long.
        return prefs().getLong(key, defValue);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }
}
