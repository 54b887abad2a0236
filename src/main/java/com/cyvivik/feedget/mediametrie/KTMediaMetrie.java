package com.cyvivik.feedget.mediametrie;

import android.content.Context;
import android.util.Log;

/**
 * Audience measurement (Médiamétrie) session of the app: a session runs while at least one of the
 * app's activities is in front. No measurement service is reached: sessions are only counted (and
 * logged in debug mode), nothing is sent.
 */
public class KTMediaMetrie {

    private static final String TAG = KTMediaMetrie.class.getSimpleName();

    private static KTMediaMetrie sInstance;

    private final String mAppName;
    private boolean mDebugMode;
    private int mActivityCount;

    private KTMediaMetrie(String appName) {
        mAppName = appName;
    }

    public static synchronized KTMediaMetrie getInstance(Context context, String appName) {
        if (sInstance == null) {
            sInstance = new KTMediaMetrie(appName);
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    /** An activity came to the front; the first one starts a session. */
    public synchronized void addActivityTrack() {
        if (mActivityCount++ == 0 && mDebugMode) {
            Log.d(TAG, "session start: " + mAppName);
        }
    }

    /** An activity left the front; the last one ends the session. */
    public synchronized void deleteActivityTrack() {
        if (mActivityCount > 0 && --mActivityCount == 0 && mDebugMode) {
            Log.d(TAG, "session end: " + mAppName);
        }
    }
}
