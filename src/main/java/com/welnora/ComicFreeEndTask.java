/*
 * Timer task that, when it fires, clears the comic free flag in FreeAdState and removes the stored
 * comic end time.
 */
package com.welnora;

import java.util.TimerTask;

/**
 * Ends the comic free period.
 */
public class ComicFreeEndTask extends TimerTask {
    private final FreeAdState state;

    public ComicFreeEndTask(FreeAdState state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.comicFreeActive = false;
        AppHelper.removePref("SP_FREE_AD_END_TIME_COMIC_KEY");
    }
}
