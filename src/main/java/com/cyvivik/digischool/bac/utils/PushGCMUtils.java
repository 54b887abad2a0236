package com.cyvivik.digischool.bac.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * GCM registration state. A registration id is only valid for the app version that got it, so
 * after an update the app has to register again.
 */
public class PushGCMUtils {

    /**
     * @return the stored registration id, or "" when there is none or it was got by another
     *         version of the app
     */
    public static String getRegistrationId(Context ctx) {
        String regId = PreferencesHelper.getLastGCMIdRegistred(ctx);
        if (PreferencesHelper.getLastGCMAppVersion(ctx) != getAppVersion(ctx)) {
            return "";
        }
        return regId;
    }

    /** Version code of the running app. */
    public static int getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get package name: " + e);
        }
    }
}
