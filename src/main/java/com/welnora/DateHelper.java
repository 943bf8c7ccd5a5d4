/*
 * Parses date text in a given pattern into epoch milliseconds.
 */
package com.welnora;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date text.
 */
public final class DateHelper {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateHelper() {
    }

    /** The time that text gives in pattern, in milliseconds; 0 when it doesn't parse. */
    public static long parseToMillis(String text, String pattern) {
        try {
            // A new SimpleDateFormat on every call, because instances are not thread safe; it
            // parses in the default time zone, and Locale.US fixes the digits and names.
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }
}
