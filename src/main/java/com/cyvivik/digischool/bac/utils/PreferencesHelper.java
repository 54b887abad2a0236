package com.cyvivik.digischool.bac.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the app keeps between launches, in one private SharedPreferences file.
 */
public class PreferencesHelper {

    private static final String PREFS_NAME = "bac_preferences";
    private static final String KEY_DATE_ADS_DISPLAYED = "date_ads_displayed";
    private static final String KEY_LAST_TRAINING = "last_training";
    private static final String KEY_GCM_REG_ID = "gcm_registration_id";
    private static final String KEY_GCM_APP_VERSION = "gcm_app_version";
    private static final String KEY_TUTORIAL_PREFIX = "tutorial_displayed_";

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Time in ms of the last interstitial shown, 0 if none was. */
    public static long getDateAdsDisplayed(Context ctx) {
        return getPreferences(ctx).getLong(KEY_DATE_ADS_DISPLAYED, 0L);
    }

    /** Stores now as the time of the last interstitial shown. */
    public static void setDateAdsDisplayed(Context ctx) {
        getPreferences(ctx).edit().putLong(KEY_DATE_ADS_DISPLAYED, System.currentTimeMillis()).commit();
    }

    /** Time in ms of the last quiz started, -1 if none was. */
    public static long getLastTraining(Context ctx) {
        return getPreferences(ctx).getLong(KEY_LAST_TRAINING, -1L);
    }

    public static void setLastTraining(Context ctx, long time) {
        getPreferences(ctx).edit().putLong(KEY_LAST_TRAINING, time).commit();
    }

    /** The GCM registration id sent to the push server, "" if none. */
    public static String getLastGCMIdRegistred(Context ctx) {
        return getPreferences(ctx).getString(KEY_GCM_REG_ID, "");
    }

    /** Version code of the app that got the stored registration id, Integer.MIN_VALUE if none. */
    public static int getLastGCMAppVersion(Context ctx) {
        return getPreferences(ctx).getInt(KEY_GCM_APP_VERSION, Integer.MIN_VALUE);
    }

    /** Stores the registration id together with the running app's version code. */
    public static void setLastGCMIdRegistred(Context ctx, String regId) {
        getPreferences(ctx).edit().putString(KEY_GCM_REG_ID, regId)
                .putInt(KEY_GCM_APP_VERSION, PushGCMUtils.getAppVersion(ctx)).commit();
    }

    /** Tutorials are keyed by the entry name of their id, which stays the same across builds. */
    public static boolean isTutorialDisplayed(Context ctx, int tutorialId) {
        return getPreferences(ctx).getBoolean(getTutorialKey(ctx, tutorialId), false);
    }

    public static void setTutorialDisplayed(Context ctx, int tutorialId) {
        getPreferences(ctx).edit().putBoolean(getTutorialKey(ctx, tutorialId), true).commit();
    }

    private static String getTutorialKey(Context ctx, int tutorialId) {
        return KEY_TUTORIAL_PREFIX + ctx.getResources().getResourceEntryName(tutorialId);
    }
}
