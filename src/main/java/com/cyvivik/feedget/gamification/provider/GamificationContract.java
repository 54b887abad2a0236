package com.cyvivik.feedget.gamification.provider;

import android.net.Uri;

/**
 * Names of the gamification provider. The app sets its own authority, base URI and vendor name
 * (hence the fields are not final) before its tables' URIs are first built; these defaults keep
 * them non-null until then.
 */
public class GamificationContract {

    public static String CONTENT_AUTHORITY = "com.cyvivik.feedget.gamification.authority";

    public static Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static String VENDOR_NAME = "/vnd.com.cyvivik.feedget.gamification";
}
