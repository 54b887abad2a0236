package com.cyvivik.feedget.learning;

import android.app.Application;
import android.content.Intent;

import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.learning.task.ContentAccessService;

/**
 * Base application of a learning app: holds the engines the library works with, counts the started
 * activities to know when the application comes to the foreground or leaves it, and starts the
 * content-access service that registers the content restrictions.
 */
public abstract class KTLearningApplication extends Application {

    private static KTLearningApplication sInstance;

    /**
     * Number of started activities: greater than 0 while the application is in the foreground.
     */
    protected int mActivityCount = 0;
    // count before the last add/remove, to tell the 0 -> 1 and 1 -> 0 transitions
    private int mPreviousActivityCount = 0;

    protected QuizGeneratorEngine mQuizGeneratorEngine;
    protected MediaDownloadEngine mMediaDownloadEngine;
    protected LearningProgressEngine mLearningProgressEngine;
    protected QuizMarkEngine mQuizMarkEngine;
    protected ContentAccessEngine mContentAccessEngine;

    public static KTLearningApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        startContentAccessInit();
    }

    /**
     * Starts the content-access service with the init action: it defines the restrictions and
     * reports the end by ContentAccessReceiver.onTaskContentAccessInit.
     */
    protected void startContentAccessInit() {
        Intent intent = new Intent(this, getContentAccessServiceClass());
        intent.setAction(ContentAccessService.ACTION_INIT);
        startService(intent);
    }

    public void addActivityTrack() {
        mPreviousActivityCount = mActivityCount;
        mActivityCount++;
    }

    public void removeActivityTrack() {
        mPreviousActivityCount = mActivityCount;
        if (mActivityCount > 0) {
            mActivityCount--;
        }
    }

    /**
     * True when the last tracked activity is the first one of the foreground session.
     */
    public boolean isApplicationOnStart() {
        return mPreviousActivityCount == 0 && mActivityCount == 1;
    }

    /**
     * True when the last untracked activity was the last visible one.
     */
    public boolean isApplicationOnStop() {
        return mPreviousActivityCount == 1 && mActivityCount == 0;
    }

    /**
     * The application comes to the foreground: the content-access init is asked again while the
     * restrictions are not defined (the service ignores it once they are).
     */
    public void handleApplicationOnStart() {
        if (!getContentAccessEngine().isInitialized()) {
            startContentAccessInit();
        }
    }

    /**
     * The application leaves the foreground (its last visible activity stops). Hook for the app;
     * the library keeps nothing to release then.
     */
    public void handleApplicationOnStop() {
    }

    public synchronized QuizGeneratorEngine getQuizGeneratorEngine() {
        return mQuizGeneratorEngine;
    }

    public synchronized MediaDownloadEngine getMediaDownloadEngine() {
        if (mMediaDownloadEngine == null) {
            mMediaDownloadEngine = new MediaDownloadEngine();
        }
        return mMediaDownloadEngine;
    }

    public synchronized LearningProgressEngine getLearningProgressEngine() {
        if (mLearningProgressEngine == null) {
            mLearningProgressEngine = new LearningProgressEngine();
        }
        return mLearningProgressEngine;
    }

    public synchronized QuizMarkEngine getQuizMarkEngine() {
        if (mQuizMarkEngine == null) {
            mQuizMarkEngine = new QuizMarkEngine();
        }
        return mQuizMarkEngine;
    }

    public synchronized ContentAccessEngine getContentAccessEngine() {
        if (mContentAccessEngine == null) {
            mContentAccessEngine = new ContentAccessEngine();
        }
        return mContentAccessEngine;
    }

    /**
     * The ContentAccessService subclass that defines the restrictions of the app.
     */
    public abstract Class<?> getContentAccessServiceClass();

    public abstract Class<?> getQuizSummaryDetailActivityClass();

    public abstract Class<?> getQuizSummaryOverviewActivityClass();
}
