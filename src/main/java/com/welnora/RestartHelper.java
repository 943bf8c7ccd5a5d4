/*
 * Reports whether the flag under a key is true; a missing flag counts as false.
 */
package com.welnora;

/**
 * Whether a change asks for the app to restart.
 */
public final class RestartHelper {
    private RestartHelper() {
    }

    public static boolean needRestart(String key) {
        return Boolean.TRUE.equals(MemoryFlags.get(key));
    }
}
