/*
 * A manual runner that asserts nothing: it drives one real start of the welcome screen and reports
 * the outcome on standard output.
 */
package com.welnora;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.biquge.ebook.app.ui.activity.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app in Robolectric, its host here: launches the welcome screen as Android would, runs
 * the main looper in step with the clock until the screen has left, then prints what the start
 * did. Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void start() throws InterruptedException {
        WelComeActivity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // A 30-second wall-clock cap ends the loop if the screen never finishes.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // Sleeping lets background work such as the network call run in real time, while
            // idleFor moves the main looper's clock on by the same 10 ms so posted delays fall due
            // in step.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        System.out.println("welcome screen finished: " + activity.isFinishing());
        // Null when the start launched no activity.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("restarted: " + (restart != null));
        System.out.println("preferences:");
        // TreeMap sorts the keys so the listing comes out in a fixed order.
        for (Map.Entry<String, ?> entry : new TreeMap<>(PrefsHelper.prefs().getAll()).entrySet()) {
            System.out.println("  " + entry.getKey() + " = " + entry.getValue());
        }
    }
}
