/*
 * Tests the welcome screen's start against a local server from the fixture. Each case checks what
 * is cached under SP_AD_CACHE_DATA_KEY, which host prefs get written, the loader's loadState, and
 * when the screen finishes. The cases are: no cache, an answer that is no config, a server slower
 * than the two-second fallback, a cache followed by a fresh answer, and where readCachedConfig
 * finds its data.
 */
package com.welnora;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.biquge.ebook.app.ui.activity.WelComeActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class StartupTest extends LoaderFixture {
    @Test
    public void withoutCacheTheServerAnswerIsCachedAppliedAndTheScreenLeaves() throws Exception {
        String body = answer("{'listhost':'http://list','host_mh':{'souhost':'http://comic-search'}}");
        serve(body);
        WelComeActivity activity = start();
        waitFor(activity::isFinishing);
        assertEquals("http://list", pref("URL_HOST_LIST_KEY"));
        assertEquals("http://comic-search", pref("COMIC_URL_HOST_SOUSUO_KEY"));
        // The cache is compared after a round trip through JSONObject, so the key order and
        // spacing of the stored text don't matter.
        assertEquals(new JSONObject(body).toString(), pref("SP_AD_CACHE_DATA_KEY"));
        assertEquals(2, AppConfigManager.getInstance().loadState);
        // the two-second fallback was dropped
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void anAnswerThatIsNoConfigCachesNothingAndTheScreenStillLeaves() throws Exception {
        serve("<html>not json</html>");
        WelComeActivity notJson = start();
        waitFor(notJson::isFinishing);
        // Deleting configFile gives the second start a failed request instead of a non-JSON body;
        // after both, nothing may be cached and loadState must be 0.
        Files.delete(configFile);
        WelComeActivity notFound = start();
        waitFor(notFound::isFinishing);
        assertEquals(0, AppConfigManager.getInstance().loadState);
        assertFalse(PrefsHelper.contains("SP_AD_CACHE_DATA_KEY"));
    }

    @Test
    public void afterTheTwoSecondFallbackALateAnswerIsAppliedDirectly() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the handler blocks on the latch, so the answer
        // stays pending until the test releases it.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = answer("{'listhost':'http://late'}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        // Points the fixture's start at this server instead of one made by serve.
        use(slow);
        WelComeActivity activity = start();
        assertFalse(activity.isFinishing());
        // Advancing the paused main looper by two seconds fires the fallback, which makes the
        // screen leave with no answer yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        release.countDown();
        // The answer arrives after the screen is gone and is still expected to reach the prefs.
        waitFor(() -> "http://late".equals(pref("URL_HOST_LIST_KEY")));
    }

    @Test
    public void aCachedConfigIsAppliedAtOnceThenTheServerAnswerReplacesIt() throws Exception {
        // The cache holds a dirhost that the server answer lacks.
        PrefsHelper.putString("SP_AD_CACHE_DATA_KEY", answer("{'listhost':'http://cached','dirhost':'http://cached-dir'}"));
        String body = answer("{'listhost':'http://server'}");
        serve(body);
        WelComeActivity activity = start();
        waitFor(activity::isFinishing);
        // The cached listhost is applied first, so the test waits until the server's value
        // replaces it.
        waitFor(() -> "http://server".equals(pref("URL_HOST_LIST_KEY")));
        // dirhost is absent from the server answer, so the value written from the cache must
        // survive.
        assertEquals("http://cached-dir", pref("URL_HOST_INFO_DIR_KEY"));
        assertEquals(new JSONObject(body).toString(), pref("SP_AD_CACHE_DATA_KEY"));
    }

    @Test
    public void readCachedConfigFallsBackToTheDatabaseRow() throws Exception {
        // With nothing in the prefs or the database, the result is null.
        assertNull(AdConfigLoader.readCachedConfig());
        ContentValues row = new ContentValues();
        row.put("key", "SP_AD_CACHE_DATA_KEY");
        row.put("data", answer("{'listhost':'row'}"));
        // try-with-resources closes the helper once the row is written.
        try (CacheDbHelper helper = new CacheDbHelper()) {
            helper.getWritableDatabase().insert(CacheDbHelper.TABLE, null, row);
        }
        assertEquals("row", AdConfigLoader.readCachedConfig().getJSONObject("data").getString("listhost"));
        // A pref entry takes precedence over the database row.
        PrefsHelper.putString("SP_AD_CACHE_DATA_KEY", answer("{'listhost':'pref'}"));
        assertEquals("pref", AdConfigLoader.readCachedConfig().getJSONObject("data").getString("listhost"));
        // An unparsable pref gives null rather than falling back to the row, which still holds
        // valid data.
        PrefsHelper.putString("SP_AD_CACHE_DATA_KEY", "not json");
        assertNull(AdConfigLoader.readCachedConfig());
    }
}
