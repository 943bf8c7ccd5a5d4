/*
 * Stores the application context in AppHelper at process start, before any activity or helper that
 * reads preferences runs.
 */
package com.welnora;

import android.app.Application;

/**
 * The application: hands its context to AppHelper before any screen starts.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.init(this);
    }
}
