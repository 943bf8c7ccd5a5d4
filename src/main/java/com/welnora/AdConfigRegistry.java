/*
 * Process-wide map from placement name to its JSON config.
 */
package com.welnora;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The ad placement configs by name, for the code that shows ads.
 */
public final class AdConfigRegistry {
    /**
     * Package-visible and read directly by tests; register under an existing name replaces the
     * earlier config.
     */
    static final HashMap<String, JSONObject> CONFIGS = new HashMap<>();

    private AdConfigRegistry() {
    }

    public static synchronized void register(String name, JSONObject config) {
        CONFIGS.put(name, config);
    }
}
