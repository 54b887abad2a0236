package com.cyvivik.feedget.learning.model;

/**
 * The app's user. The app has a single local user, stored as row 1 of the user table.
 */
public class User {

    public static final int DEFAULT_USER_ID = 1;

    public static int getUserId() {
        return DEFAULT_USER_ID;
    }
}
