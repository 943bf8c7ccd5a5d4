/*
 * Singleton that stores the limit tips and the download tips, each with its ad target. The fields
 * are package-visible and read directly by tests.
 */
package com.welnora;

import org.json.JSONObject;

/**
 * The limit and download tips, each with the ad-target object it applies to.
 */
public final class TipsConfigManager {
    private static final TipsConfigManager INSTANCE = new TipsConfigManager();

    JSONObject limitTips;
    JSONObject limitTipsTarget;
    JSONObject downloadTips;
    JSONObject downloadTipsTarget;

    private TipsConfigManager() {
    }

    public static TipsConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The tip and its target are replaced together, so a tip never pairs with an older target.
     */
    public void applyLimitTips(JSONObject tips, JSONObject adObject) {
        limitTips = tips;
        limitTipsTarget = adObject;
    }

    public void applyDownloadTips(JSONObject tips, JSONObject adObject) {
        downloadTips = tips;
        downloadTipsTarget = adObject;
    }
}
