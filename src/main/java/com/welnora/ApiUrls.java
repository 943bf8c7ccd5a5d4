/*
 * Builds the app-init address from a host override in preferences, falling back to the app's
 * resource.
 */
package com.welnora;

import android.text.TextUtils;

/**
 * Addresses of the app's servers.
 */
public final class ApiUrls {
    private static final String APP_INIT_PATH = "/app/init";

    private ApiUrls() {
    }

    /** The host stored under SP_HOST_APP_INIT_KEY, else the app_init_host resource. */
    public static String getAppInitUrl() {
        String host = PrefsHelper.getString("SP_HOST_APP_INIT_KEY", "");
        // isEmpty covers both a missing key, which yields the empty default, and a stored empty
        // string.
        if (TextUtils.isEmpty(host)) {
            host = AppHelper.getContext().getString(R.string.app_init_host);
        }
        return host + APP_INIT_PATH;
    }
}
