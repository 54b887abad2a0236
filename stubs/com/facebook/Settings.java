package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK 3.x Settings. The install ping sends nothing; the callback still
 * gets its (empty) response on the main thread, as the real asynchronous call would.
 */
public final class Settings {

    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId, final Request.Callback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onCompleted(new Response());
                }
            });
        }
    }
}
