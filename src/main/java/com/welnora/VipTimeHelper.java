/*
 * Reads the stored VIP end time and server time as text, and clears the end time once it has
 * passed.
 */
package com.welnora;

import android.text.TextUtils;

/**
 * The VIP free period's end and the server's time, as DEFAULT_PATTERN text in preferences.
 */
public final class VipTimeHelper {
    private static final String END_TIME_KEY = "SP_VIP_END_TIME_KEY";
    private static final String SERVER_TIME_KEY = "SP_VIP_SERVER_TIME_KEY";

    private VipTimeHelper() {
    }

    public static String getEndTime() {
        return PrefsHelper.getString(END_TIME_KEY, "");
    }

    public static String getServerTime() {
        return PrefsHelper.getString(SERVER_TIME_KEY, "");
    }

    /** Drops an end time that has passed. */
    public static void refresh() {
        String end = getEndTime();
        // Text that fails to parse counts as 0 milliseconds, which is in the past, so it is
        // removed too; for example, an end time one hour ago parses to below now, and the key is
        // removed.
        if (!TextUtils.isEmpty(end) && DateHelper.parseToMillis(end, DateHelper.DEFAULT_PATTERN) <= System.currentTimeMillis()) {
            AppHelper.removePref(END_TIME_KEY);
        }
    }
}
