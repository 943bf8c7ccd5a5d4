/*
 * Launcher screen that starts the remote config load when it is created, passing itself both as
 * the screen and as the listener. It finishes when the loader calls enterNext.
 */
package com.biquge.ebook.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welnora.AdConfigLoader;
import com.welnora.InitListener;

/**
 * The launcher screen: loads and applies the remote config, then leaves.
 */
public class WelComeActivity extends Activity implements InitListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AdConfigLoader(this, this).startLoad();
    }

    /** Leaves the welcome screen. */
    public void enterNext(boolean flag, Object extra) {
        finish();
    }
}
