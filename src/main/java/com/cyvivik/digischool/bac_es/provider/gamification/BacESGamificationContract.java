package com.cyvivik.digischool.bac_es.provider.gamification;

import android.net.Uri;
import android.util.Log;

import com.cyvivik.digischool.bac.provider.gamification.BacGamificationContract;

/**
 * Class which contains content provider URI. This has to be known by
 * client apps and the content provider.
 * <p/>
 * See BacGamificationContract for more details about the gamification content provider
 * tables
 */
public class BacESGamificationContract extends BacGamificationContract {

    private static final String TAG = BacESGamificationContract.class.getSimpleName();

    /**
     * Init the content authority. It depends on the application package name
     */
    public static void initAuthority() {
        // Overwrites the static fields inherited from BacGamificationContract, so this must run
        // before anything reads the authority, the base URI or the vendor name.
        CONTENT_AUTHORITY = "com.cyvivik.digischool.bac_es.gamification.authority";
        // Built from the authority set just above, so these two lines must stay in this order.
        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

        VENDOR_NAME = "/vnd.com.cyvivik.digischool.bac_es.gamification";

        Log.d(TAG, "CONTENT_AUTHORITY=[" + CONTENT_AUTHORITY + "]");
        Log.d(TAG, "BASE_CONTENT_URI=[" + BASE_CONTENT_URI + "]");
        Log.d(TAG, "VENDOR_NAME=[" + VENDOR_NAME + "]");
    }
}
