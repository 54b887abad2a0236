/*
 * Content provider for the bac_es gamification data. On creation it points the shared contract
 * fields at the bac_es authority and opens the generic gamification database and the bac_es trophy
 * database. It then builds the URI matcher.
 */
package com.cyvivik.digischool.bac_es.provider.gamification;

import android.content.Context;
import android.util.Log;

import com.cyvivik.digischool.bac.provider.gamification.BacGamificationProvider;
import com.cyvivik.feedget.gamification.provider.GamificationDatabase;

/**
 * Provider for all gamification tables (i.e. gamification tables + Bac
 * gamification tables)
 */
public class BacESGamificationProvider extends BacGamificationProvider {

    private static final String TAG = BacESGamificationProvider.class.getSimpleName();

    /*
     * (non-Javadoc)
     * 
     * @see com.cyvivik.digischool.bac.provider.gamification.BacGamificationProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        Log.i(TAG, "onCreate()");

        // Has to run before buildUriMatcher below, because the matcher is built from
        // CONTENT_AUTHORITY and this call is what sets it.
        BacESGamificationContract.initAuthority();

        Context context = getContext();
        mDatabase = new GamificationDatabase(context, GamificationDatabase.DATABASE_VERSION);
        mTrophyDatabase = new BacESGamificationDatabase(context, BacESGamificationDatabase.DATABASE_VERSION);

        sUriMatcher = buildUriMatcher(BacESGamificationContract.CONTENT_AUTHORITY);
        return true;
    }
}
