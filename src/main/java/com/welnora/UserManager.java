/*
 * Singleton that restores the signed-in user from JSON text kept in preferences.
 */
package com.welnora;

import android.text.TextUtils;

import com.biquge.ebook.app.bean.User;

import org.json.JSONObject;

/**
 * The signed-in user. Signing in stores the user as JSON under SP_USER_INFO_KEY.
 */
public final class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    /** Null when no user is in memory. */
    public User user;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /** Loads the stored user; none stays null. */
    public void loadUser() {
        String json = PrefsHelper.getString("SP_USER_INFO_KEY", "");
        // An empty or missing entry returns early without touching user, so a user loaded earlier
        // stays.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject stored = new JSONObject(json);
            // optBoolean gives false for a missing flag, so {} yields a user with neither
            // membership.
            user = new User(stored.optBoolean("noAd"), stored.optBoolean("kingPower"));
        } catch (Exception e) {
            // Unparsable JSON also leaves user unchanged.
            e.printStackTrace();
        }
    }
}
