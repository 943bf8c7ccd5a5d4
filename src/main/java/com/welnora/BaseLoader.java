/*
 * Base for loaders, holding the activity they serve in a public field.
 */
package com.welnora;

import android.app.Activity;

/**
 * A loader that works for a screen.
 */
public abstract class BaseLoader {
    public Activity hostActivity;
}
