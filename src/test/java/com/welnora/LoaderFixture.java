/*
 * Base for Robolectric tests that serves a config answer from a temporary file through a local
 * server and points the app's init host at it. serve writes the file and starts the server, use
 * stores the server's port in preferences, and stopServer shuts it down after each test. The other
 * helpers start the welcome screen, drive the main looper and build config JSON.
 */
package com.welnora;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.biquge.ebook.app.ui.activity.WelComeActivity;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the config server stub.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoaderFixture {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Path configFile;
    HttpServer server;

    /** Serves body as the app-init answer and points the app at it. */
    void serve(String body) throws Exception {
        configFile = folder.newFile().toPath();
        Files.writeString(configFile, body);
        // Port 0 lets the system pick a free port, which use reads back from the server's address.
        use(ConfigServer.start(configFile, 0));
    }

    /** Points the app at a running server, which the test stops after it. */
    void use(HttpServer running) {
        server = running;
        PrefsHelper.putString("SP_HOST_APP_INIT_KEY", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    static WelComeActivity start() {
        // setup runs create, start and resume, so onCreate has already started the config load.
        return Robolectric.buildActivity(WelComeActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // idle runs the tasks queued on the main looper, such as AsyncTask onPostExecute
            // calls, on each pass.
            shadowOf(getMainLooper()).idle();
        }
        // Asserts once more, so a timeout fails the test instead of letting it pass silently.
        assertTrue(done.getAsBoolean());
    }

    /** An app-init answer with data; single quotes stand for double ones. */
    static String answer(String data) {
        // Replaces every single quote, so a test value cannot contain an apostrophe.
        return "{\"data\":" + data.replace('\'', '"') + "}";
    }

    static JSONObject config(String data) throws Exception {
        return new JSONObject(answer(data));
    }

    static String pref(String key) {
        return PrefsHelper.getString(key, null);
    }
}
