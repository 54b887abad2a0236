package com.cyvivik.digischool.bac;

/**
 * Build constants of the app. The Maven build does not generate this class, so it is kept here;
 * DEBUG is false for the shipped build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
