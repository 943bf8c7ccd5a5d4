/*
 * Singleton that keeps the vip object from the app config and tracks the state of the load
 * request.
 */
package com.welnora;

import org.json.JSONObject;

/**
 * The app config from the config server.
 */
public final class AppConfigManager {
    private static final AppConfigManager INSTANCE = new AppConfigManager();

    /** 1 while the request runs, 2 after a result, 0 after none. */
    public int loadState;
    private JSONObject vipConfig;

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public void parse(JSONObject data) {
        // optJSONObject gives null when vip is missing or is not an object, and each parse
        // replaces the previous value.
        vipConfig = data.optJSONObject("vip");
    }

    /** The VIP free-period config, null when the config has none. */
    public JSONObject getVipConfig() {
        return vipConfig;
    }
}
