/*
 * Each load call runs fetch on its own new thread, parses the body as a JSON object and posts the
 * outcome to the main looper, where the callback runs. Any exception is logged and mapped by
 * flagOf to a failure flag, with a null object. Calls share no state, so callbacks of parallel
 * loads arrive in the order the loads finish.
 */
package com.zentero.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * Fetches a URL off the main thread and hands the JSON body, or the kind of failure, to the
 * callback on the main thread.
 */
public final class HttpLoader {
    private static final int TIMEOUT = 15000;

    public static void load(final String url, final HttpLoaderCallback callback) {
        // Bound to the main looper, not the caller's, so the callback runs on the main thread
        // whichever thread called load.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int flag;
                JSONObject json = null;
                try {
                    json = new JSONObject(fetch(url));
                    flag = 1;
                } catch (Exception e) {
                    LogUtil.e("HttpLoader", "load failed: " + url, e);
                    flag = flagOf(e);
                }
                final int result = flag;
                final JSONObject body = json;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result, body);
                    }
                });
            }
        }).start();
    }

    /**
     * SSL handshake and timeout exceptions are IOExceptions too, so they must be tested first; a
     * body that is not a JSON object throws JSONException and gets 5.
     */
    private static int flagOf(Exception e) {
        if (e instanceof SSLHandshakeException) {
            return 6;
        } else if (e instanceof SocketTimeoutException) {
            return 3;
        } else if (e instanceof IOException) {
            return 2;
        } else if (e instanceof NullPointerException) {
            return 4;
        }
        return 5;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // An HTTP error status such as 404 makes this throw an IOException, so it reaches the
            // callback as flag 2.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
