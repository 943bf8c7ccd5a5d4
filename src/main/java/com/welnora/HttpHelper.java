/*
 * Blocking HTTP GET helper that reads a whole response body as UTF-8 and parses it as a JSON
 * object. It must run off the main thread, because Android rejects network calls there.
 */
package com.welnora;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests of the app.
 */
public final class HttpHelper {
    /**
     * Ten seconds, used both for connecting and for each read.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private HttpHelper() {
    }

    /**
     * GETs url and parses the body as a JSON object, which also goes to the callback. Returns null
     * when the request fails, the status is not 200 or the body is not a JSON object. cacheTime,
     * mode and key are the HTTP layer's caching; with NO_CACHE nothing is cached.
     */
    public static JSONObject getJson(String url, long cacheTime, RequestCacheMode mode, InitResultCallback callback, String key) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request; any status other than 200 returns null before the
            // body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The JSONObject constructor throws for a body that is not a JSON object, and the
            // catch then returns null.
            JSONObject result = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            if (callback != null) {
                // The callback sees the result on this thread before the caller does.
                callback.onResult(result);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early null return and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
