/*
 * Tests starts that have a cached config and a reachable server, when the ad ids stored under
 * SP_APP_AD_APPID_DATA_KEY are compared with the cached csjappid entry. cachedStart seeds the
 * cache and the stored ids, clears the host-list pref and starts the welcome screen. Each test
 * then checks prefs, started intents and EventBus events. Changed ids restart the app and skip the
 * server answer. Equal ids, or a cleared restart flag, let the answer through.
 */
package com.welnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.biquge.ebook.app.ui.activity.WelComeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

public class RestartTest extends LoaderFixture {
    /**
     * The csjappid entry for package com.welnora carries id new, which the stored ids are compared
     * against.
     */
    private static final String CACHED = answer("{'listhost':'http://cached','csjappid':[{'pkg':'com.welnora','id':'new'}]}");

    /**
     * Records the key of every EventNotifier event posted on the default bus, in arrival order.
     */
    public static class Subscriber {
        final List<String> keys = new ArrayList<>();

        @Subscribe
        public void onEvent(EventNotifier.Event event) {
            keys.add(event.key);
        }
    }

    /** A cached start against a server that answers with listhost http://server. */
    private WelComeActivity cachedStart(String storedIds) throws Exception {
        PrefsHelper.putString("SP_AD_CACHE_DATA_KEY", CACHED);
        PrefsHelper.putString("SP_APP_AD_APPID_DATA_KEY", storedIds);
        // Removing the host-list pref lets a waitFor on it see only a value that this start wrote,
        // not one left by an earlier call.
        AppHelper.removePref("URL_HOST_LIST_KEY");
        if (server == null) {
            serve(answer("{'listhost':'http://server'}"));
        }
        return start();
    }

    @Test
    public void changedAdIdsRestartTheAppWithoutApplyingTheAnswer() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        try {
            WelComeActivity activity = cachedStart("old=");
            // peek leaves the intent queued, so the next line can take it.
            waitFor(() -> app.peekNextStartedActivity() != null);
            Intent restart = app.getNextStartedActivity();
            assertEquals(WelComeActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            assertTrue(activity.isFinishing());
            assertEquals("new", pref("SP_APP_AD_APPID_DATA_KEY"));
            assertTrue(RestartHelper.needRestart("SP_APP_AD_APPID_DATA_KEY"));
            assertEquals(List.of("SP_APP_AD_APPID_DATA_KEY"), subscriber.keys);
            assertEquals("http://cached", pref("URL_HOST_LIST_KEY"));
        } finally {
            // The default bus is shared by all tests, so the subscriber is removed even when an
            // assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void unchangedIdsOrRestartFlagOffApplyTheAnswer() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The test expects stored ids =new== to count as unchanged against the cached id new, so
        // the answer is applied with no restart.
        cachedStart("=new==");
        waitFor(() -> "http://server".equals(pref("URL_HOST_LIST_KEY")));
        // With the restart flag off, even changed ids (old) cause no restart, and the stored value
        // stays old.
        PrefsHelper.putBoolean("SP_RESTART_APP_FLAG_KEY", false);
        cachedStart("old");
        waitFor(() -> "http://server".equals(pref("URL_HOST_LIST_KEY")));
        assertEquals("old", pref("SP_APP_AD_APPID_DATA_KEY"));
        // Null means neither start queued any activity.
        assertNull(app.getNextStartedActivity());
    }
}
