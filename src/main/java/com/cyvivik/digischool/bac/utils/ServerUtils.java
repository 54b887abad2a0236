package com.cyvivik.digischool.bac.utils;

import android.content.Context;

import com.cyvivik.digischool.bac.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the push server, whose address is the setting R.string.push_server_url.
 */
public class ServerUtils {

    private static final int TIMEOUT_MS = 10000;

    /**
     * Posts the GCM registration id (form fields regId and app, the package name) to the push
     * server. One try, no retry.
     *
     * @throws IOException when the server cannot be reached or does not answer 2xx
     */
    public static void register(Context ctx, String regId) throws IOException {
        String body = "regId=" + URLEncoder.encode(regId, "UTF-8")
                + "&app=" + URLEncoder.encode(ctx.getPackageName(), "UTF-8");
        byte[] bytes = body.getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(ctx.getString(R.string.push_server_url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("Push server answered " + status);
            }
        } finally {
            conn.disconnect();
        }
    }
}
