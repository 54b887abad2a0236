/*
 * Sends HEAD, GET and form-POST requests and turns each outcome into a Response. Every public
 * method funnels into execute, which opens the connection, writes any body and reads the status.
 * It then returns at once for HEAD, reads the body into a string, or streams it into a file with
 * progress callbacks. An IOException is caught there and turned into an error Response, and the
 * connection is disconnected once opened. The debug flag is static, so it applies to all
 * instances.
 */
package com.cyvivik.feedget.networkclient;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP client (HttpURLConnection): call it from a worker thread. Every request returns a
 * Response, never null; a failure gives an error Response.
 */
public class GenericHttpClient {

    private static final String TAG = GenericHttpClient.class.getSimpleName();
    /**
     * Applied separately to connecting and to each read, so a slow but steady download is not cut
     * off by it.
     */
    private static final int TIMEOUT_MS = 15000;
    private static boolean sDebugMode = false;

    protected final String mBaseUrl;

    public interface SaveToDiskProgressionListener {
        /**
         * @param bytesWrote bytes written so far
         * @param total      Content-Length, or -1 when the server gives none
         */
        void onProgress(String fileName, int bytesWrote, long total);
    }

    public GenericHttpClient(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean getDebugMode() {
        return sDebugMode;
    }

    /**
     * Resolves a path against the base url given to the constructor.
     */
    public URL buildUrl(String path) throws MalformedURLException {
        return new URL(new URL(mBaseUrl), path);
    }

    public Response head(URL url, Map<String, String> headers, Context context) {
        return execute("HEAD", url, headers, null, null, null);
    }

    public Response get(URL url, Map<String, String> headers, Context context) {
        return execute("GET", url, headers, null, null, null);
    }

    /**
     * Posts the parameters form-encoded (UTF-8).
     */
    public Response post(URL url, Map<String, String> params, Context context) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The separator goes before every pair but the first. For example {a="x y",
                // b=null} encodes to "a=x+y&b=", with the null value sent as empty.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected. It is
            // rethrown unchecked rather than returned as a Response.
            throw new IllegalStateException(e);
        }
        return execute("POST", url, null, body.toString(), null, null);
    }

    /**
     * Downloads the body into diskPath. On any failure the partial file is deleted.
     */
    public Response getAndWriteToDisk(URL url, Map<String, String> headers, Context context, String diskPath, SaveToDiskProgressionListener listener) {
        return execute("GET", url, headers, null, diskPath, listener);
    }

    protected Response execute(String method, URL url, Map<String, String> headers, String body, String diskPath, SaveToDiskProgressionListener listener) {
        HttpURLConnection connection = null;
        // Status stays 0 if failure happens before a response code is read. The catch block uses
        // this to tell an unreachable server from a failed read.
        int status = 0;
        long size = 0;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            // A missing length (-1) becomes 0 in the Response. writeToDisk below gets the raw
            // value, so the listener sees -1.
            size = Math.max(0, connection.getContentLength());
            if (sDebugMode) {
                Log.d(TAG, method + " " + url + " -> " + status);
            }
            if ("HEAD".equals(method)) {
                return new Response(status, size, null, null);
            }
            // For error statuses the body comes from the error stream, which can be null when
            // there is none. The in-memory path then returns null content.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (diskPath == null) {
                return new Response(status, size, in == null ? null : readAll(in), null);
            }
            // An error status writes nothing, so no file is created and the Response has no disk
            // path.
            if (status >= 400) {
                return new Response(status, size, null, null);
            }
            writeToDisk(in, diskPath, connection.getContentLength(), listener);
            return new Response(status, size, null, diskPath);
        } catch (IOException e) {
            if (sDebugMode) {
                Log.e(TAG, method + " " + url + " failed", e);
            }
            if (diskPath != null) {
                // Removes the partial file so a failed download does not leave a truncated file at
                // diskPath.
                new File(diskPath).delete();
            }
            // A failure after a status was read still counts as an error: 200 becomes 400, while
            // 404 stays 404.
            return new Response(status == 0 ? 0 : Math.max(status, 400), size, null, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // Decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    private static void writeToDisk(InputStream in, String diskPath, long total, SaveToDiskProgressionListener listener) throws IOException {
        File file = new File(diskPath);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int wrote = 0;
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                wrote += read;
                if (listener != null) {
                    // Called after every chunk with the running byte count, not the chunk size.
                    listener.onProgress(file.getName(), wrote, total);
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
