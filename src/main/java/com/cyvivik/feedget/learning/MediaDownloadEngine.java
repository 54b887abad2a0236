package com.cyvivik.feedget.learning;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Tells where the media files (lesson HTML, images) are read from: a media url is relative to
 * getBaseUrl(), which points into the app assets when areMediaStoredInAsset().
 */
public class MediaDownloadEngine {

    public static final String ASSET_URL_PREFIX = "file:///android_asset/";

    public boolean areMediaStoredInAsset() {
        return true;
    }

    public String getMediaEncoding() {
        return "UTF-8";
    }

    public String getBaseUrl() {
        return ASSET_URL_PREFIX + "export";
    }

    /**
     * Opens the media file of the given url (relative to the base url, e.g. "/lesson/1.html").
     */
    public InputStream openMediaStream(Context context, String mediaUrl) throws IOException {
        String url = getBaseUrl() + mediaUrl;
        if (areMediaStoredInAsset() && url.startsWith(ASSET_URL_PREFIX)) {
            return context.getAssets().open(url.substring(ASSET_URL_PREFIX.length()));
        }
        return new URL(url).openStream();
    }
}
