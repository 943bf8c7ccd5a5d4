/*
 * Timer task that, when it fires, clears the book free flag in FreeAdState and removes the stored
 * book end time.
 */
package com.welnora;

import java.util.TimerTask;

/**
 * Ends the book free period.
 */
public class BookFreeEndTask extends TimerTask {
    private final FreeAdState state;

    public BookFreeEndTask(FreeAdState state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.bookFreeActive = false;
        AppHelper.removePref("SP_FREE_AD_END_TIME_KEY");
    }
}
