/*
 * Compile-time switches and constants for the app. The quiz type constants mark question pools;
 * the quiz generator limits users without premium to QUIZ_TYPE_NOT_PREMIUM.
 */
package com.cyvivik.digischool.bac;

import com.cyvivik.feedget.learning.Config;

public class BacConfig extends Config {


    public static final boolean GA_ENABLE = true;
    public static final boolean PING_FACEBOOK_ENABLE = true;

    public final static boolean PUSH_ENABLE = true;

    public static final boolean DEBUG_INTEGRATION = true;

    public static final boolean INTERNAL_NEED_CONTENT_ACCESS_AND_APP_PRODUCT = true;

    public static final int QUIZ_TYPE_NOT_PREMIUM = 2;
    public static final int QUIZ_TYPE_PREMIUM = 3;

    public static final String TAG_INTEGRATION_ERROR = "com.cyvivik.aklearning.template.TAG_INTEGRATION_ERROR";
}
