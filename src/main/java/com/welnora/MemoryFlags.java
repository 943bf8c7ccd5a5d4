/*
 * Thread-safe, process-wide map of Boolean flags that is lost when the process ends; get returns
 * null for a key that was never put.
 */
package com.welnora;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Flags that live as long as the process.
 */
public final class MemoryFlags {
    private static final ConcurrentHashMap<String, Boolean> FLAGS = new ConcurrentHashMap<>();

    private MemoryFlags() {
    }

    public static void put(String key, Boolean value) {
        FLAGS.put(key, value);
    }

    public static Boolean get(String key) {
        return FLAGS.get(key);
    }
}
