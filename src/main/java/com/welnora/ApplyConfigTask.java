/*
 * Background task that applies a loaded config off the main thread. Back on the main thread, it
 * tells the welcome screen to move on through the loader's listener.
 */
package com.welnora;

import com.biquge.ebook.app.ui.activity.WelComeActivity;

import org.json.JSONObject;

/**
 * Applies a config in the background, then moves the welcome screen on.
 */
public class ApplyConfigTask extends AsyncTaskCallback<JSONObject> {
    private final AdConfigLoader loader;
    private final JSONObject config;

    public ApplyConfigTask(AdConfigLoader loader, JSONObject config) {
        this.loader = loader;
        this.config = config;
    }

    @Override
    public Object doInBackground() {
        AdConfigLoader.applyRemoteConfig(config);
        return config;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        InitListener listener = loader.initListener;
        // A null listener skips the hand-off, so the welcome screen stays where it is.
        if (listener != null) {
            ((WelComeActivity) listener).enterNext(false, null);
        }
    }
}
