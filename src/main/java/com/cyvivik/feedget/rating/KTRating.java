package com.cyvivik.feedget.rating;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvivik.feedget.rating.renderer.KTRatingRenderer;
import com.cyvivik.feedget.rating.sender.KTRatingSender;

/**
 * Asks the user to rate the app once it has been launched a given number of times. "Rate" opens
 * the sender's page and ends the requests, "never" ends them, "not now" asks again after as many
 * launches. Counts and choices are kept in the preferences.
 */
public class KTRating {

    public static final int DEFAULT_LAUNCH_COUNT = 3;

    private static final String PREFERENCES = "com.cyvivik.feedget.rating";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_RATED = "rated";
    private static final String KEY_NEVER = "never";

    private static KTRating sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private int mLaunchCount = DEFAULT_LAUNCH_COUNT;
    private KTRatingSender mSender;

    private KTRating(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized KTRating getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new KTRating(context);
        }
        return sInstance;
    }

    /**
     * Sets the number of launches before the request and where a rating is sent.
     */
    public static synchronized KTRating getInstance(Context context, int launchCount, KTRatingSender sender) {
        KTRating rating = getInstance(context);
        rating.mLaunchCount = launchCount;
        rating.mSender = sender;
        return rating;
    }

    /**
     * Counts a launch and has the renderer show the request once the count is reached, unless the
     * user has rated or refused.
     */
    public void checkNeedRating(KTRatingRenderer renderer) {
        if (mPreferences.getBoolean(KEY_RATED, false) || mPreferences.getBoolean(KEY_NEVER, false)) {
            return;
        }
        int launches = mPreferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        mPreferences.edit().putInt(KEY_LAUNCH_COUNT, launches).commit();
        if (launches >= mLaunchCount && renderer != null) {
            renderer.show(this);
        }
    }

    /**
     * Sends the user to the rating page; asked again later if it could not be opened.
     */
    public void rate() {
        if (mSender != null && mSender.sendRating(mContext)) {
            mPreferences.edit().putBoolean(KEY_RATED, true).commit();
        } else {
            notNow();
        }
    }

    public void notNow() {
        mPreferences.edit().putInt(KEY_LAUNCH_COUNT, 0).commit();
    }

    public void never() {
        mPreferences.edit().putBoolean(KEY_NEVER, true).commit();
    }
}
