package com.cyvivik.feedget.gamification;

/**
 * The app's gamification hooks. Creating the app's engine makes it the instance that the library
 * and the events use (see {@link #getInstance()}).
 */
public abstract class GamificationEngine {

    private static GamificationEngine sInstance;

    public GamificationEngine() {
        sInstance = this;
    }

    /**
     * The engine created last, or null before the app has created one.
     */
    public static GamificationEngine getInstance() {
        return sInstance;
    }

    /**
     * The id of the current user, whose events are recorded and whose trophies are read.
     */
    public abstract int getUserId();
}
