/*
 * Shows the splash screen and launches the home screen only after two conditions both hold: a
 * delay has run out and the interstitial ad step is over. The delay is a Runnable posted for 3000
 * ms in onStart and cancelled in onStop. The ad step ends when the interstitial has been shown, or
 * when the content access engine is initialized and the ads engine says ads cannot be displayed.
 * Callbacks from the ads engine and from a locally registered ContentAccessReceiver update the
 * shared flags. Each callback then calls launchHome, and only the call made once both flags are
 * true starts the home screen.
 */
package com.cyvivik.digischool.bac.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.services.NotificationService;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.learning.receivers.ContentAccessReceiver;

import java.lang.ref.WeakReference;

/**
 * Basic splashscreen.
 *
 * Shows the splashscreen and an interstitial Ad, then launches the home screen.
 *
 */
public class BacSplashscreenActivity extends SherlockFragmentActivity implements BacAdsEngine.AdsEngineListener, ContentAccessReceiver.ContentAccessReceiverListener {

    private final static boolean DEBUG_MODE = false;
    private final static String TAG = BacSplashscreenActivity.class.getSimpleName();

    // Duration in milliseconds for which the splash screen shows up before launching home.
    private static final int SPLASH_DISPLAY_LENGHT = 3000;

    /**
     * Despite its name, this key stores mAdFinished. onSaveInstanceState writes it and onCreate
     * reads it back.
     */
    private static final String STATE_ADS_READY = "com.cyvivik.digischool.bac.STATE_ADS_READY";

    // Boolean is true if the runnable is finished.
    private boolean mRunnableFinished = true;
    // Boolean is true if ads are finished.
    private boolean mAdFinished = false;
    // Boolean is true if ads are ready.
    private boolean mAdReady = false;
    /**
     * Holds the content access engine's initialized state. displayAd only decides whether to show
     * the ad once this is true.
     */
    private boolean mInAppProductInitialized = false;

    private Handler mDelaySplash;
    /**
     * Holds only a weak reference, so a pending post on mDelaySplash does not keep a destroyed
     * splash alive.
     */
    private StartHomeRunnable mStartHomeRun;

    // Local Broadcast Manager to receive ContentAccess Intent.
    protected LocalBroadcastManager mLocalBroadcastManager;
    // ContentAccess Broadcast Receiver to receive ContentAccess Intent.
    protected ContentAccessReceiver mContentAccessReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        createFixedNotifications();

        // A recreated splash keeps a finished ad step, so it does not wait again for an ad that
        // was already handled.
        if (savedInstanceState != null) {
            mAdFinished = savedInstanceState.getBoolean(STATE_ADS_READY, mAdFinished);
        }

        BacApplication application = ((BacApplication) getApplication());
        if (application != null) {
            mInAppProductInitialized = application.getContentAccessEngine().isInitialized();

            // If content access is known and ads are not allowed, there is nothing to wait for on
            // the ad side.
            if (mInAppProductInitialized && !application.getAdsEngine().canDisplayAds()) {
                mAdFinished = true;
            }
            // Registers this activity as the listener, so onInterstitialAdReady and
            // onAdFinishDisplayed arrive here.
            application.getAdsEngine().initAds(this, this);
        }

        mStartHomeRun = new StartHomeRunnable(this);
        mDelaySplash = new Handler();

        // The receiver is created here but is only registered between onStart and onStop.
        if(mLocalBroadcastManager == null || mContentAccessReceiver == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            mContentAccessReceiver = new ContentAccessReceiver();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mLocalBroadcastManager != null && mContentAccessReceiver != null) {
            mLocalBroadcastManager.registerReceiver(mContentAccessReceiver, ContentAccessReceiver.getIntentFilter());
            mContentAccessReceiver.setListener(this);
        }
        if(getApplication() != null){
            ((BacApplication)getApplication()).addActivityTrack();
            ((BacApplication)getApplication()).handleApplicationOnStart();
        }
        // Each start restarts the full 3000 ms countdown. Clearing the flag first means launchHome
        // cannot pass before the delay runs out again.
        mRunnableFinished = false;
        mDelaySplash.postDelayed(mStartHomeRun, SPLASH_DISPLAY_LENGHT);

        BacApplication application = ((BacApplication) getApplication());
        if (application != null) {
            mInAppProductInitialized = application.getContentAccessEngine().isInitialized();
        }

        // The interstitial is requested only when no ad is waiting and the ad step is not over. A
        // ready ad left from before the stop is displayed instead.
        if (!mAdFinished && !mAdReady && application != null) {
            ((BacApplication) getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.INTERTITIAL);

            if (mInAppProductInitialized && !application.getAdsEngine().canDisplayAds()) {
                mAdFinished = true;
            }
        } else if (!mAdFinished && mAdReady) {
            // The content access may have become known while the splash was stopped.
            displayAd();
        }
        if(getApplication()!=null){
            ((BacApplication)getApplication()).trackView(getString(R.string.tag_view_splashscreen));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(getApplication()!=null){
            ((BacApplication)getApplication()).pingFacebook();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(getApplication() != null){
            ((BacApplication)getApplication()).removeActivityTrack();
        }
        // Removing the callback stops a stopped splash from launching home. onStart posts it
        // again.
        mDelaySplash.removeCallbacks(mStartHomeRun);
        mRunnableFinished = false;
        if(mLocalBroadcastManager != null && mContentAccessReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mContentAccessReceiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ADS_READY, mAdFinished);
    }

    @Override
    public void onInterstitialAdReady(BacAdsEngine.AdsEngineType type) {
        mAdReady = true;
        // The ad path is done only once the interstitial has been shown (onAdFinishDisplayed).
        displayAd();
    }

    /**
     * Re-reads the initialization state on each call. If the ad is not ready or content access is
     * unknown, it does nothing, and a later onTaskContentAccessInit calls it again.
     */
    private void displayAd() {
        BacApplication application = ((BacApplication) getApplication());
        mInAppProductInitialized = application.getContentAccessEngine().isInitialized();

        if (mAdReady && mInAppProductInitialized) {
            // If ads are allowed, the waiting interstitial is shown and the step ends later in
            // onAdFinishDisplayed. Otherwise the step ends now and launchHome is tried.
            if (application != null && application.getAdsEngine().canDisplayAds()) {
                application.getAdsEngine().displayWaitingIntertitialAd();
                PreferencesHelper.setDateAdsDisplayed(this);
            } else {
                mAdFinished = true;
                launchHome();
            }
        }
    }

    @Override
    public void onAdFinishDisplayed(final BacAdsEngine.AdsEngineType type) {
        mAdFinished = true;
        launchHome();
    }

    private void launchHome() {
        // Whichever of the timer, the ad callback or the content access callback arrives last
        // triggers the launch. For example, if the ad closes at 1 s, home opens when the runnable
        // runs at 3 s.
        if (mAdFinished && mRunnableFinished) {
            Intent intent = new Intent(this, BacHomeActivity.class);
            Intent launchIntent = getIntent();
            // A launch whose data URI host equals the lead_redirect_url string opens the home
            // screen on the lead drawer entry.
            if(launchIntent != null && launchIntent.getData()!=null && launchIntent.getData().getHost().equals(getString(R.string.lead_redirect_url))){
                intent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_LEAD);
            }
            // CLEAR_TOP together with finish() keeps the splash out of the back stack under home.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private static class StartHomeRunnable implements Runnable {

        WeakReference<BacSplashscreenActivity> mRefSplashscreen;

        public StartHomeRunnable(BacSplashscreenActivity splash) {
            mRefSplashscreen = new WeakReference<BacSplashscreenActivity>(splash);
        }

        @Override
        public void run() {
            BacSplashscreenActivity splashscreenActivity = mRefSplashscreen.get();
            // If the activity has already been collected, the timer simply has no effect.
            if (splashscreenActivity != null) {
                splashscreenActivity.mRunnableFinished = true;
                splashscreenActivity.launchHome();
            }
        }
    }

    private void createFixedNotifications() {
        // Asks NotificationService to set up its fixed notifications on every onCreate, including
        // recreations.
        Intent intentService = new Intent(this, NotificationService.class);
        intentService.setAction(NotificationService.ACTION_INIT_FIXED_NOTIFICATIONS);
        startService(intentService);
    }

    @Override
    public void onTaskContentAccessInit() {
        // This is the point where content access becomes known, so any ad decision that was put
        // off is made here.
        mInAppProductInitialized = true;
        BacApplication application = ((BacApplication) getApplication());
        // With no interstitial loaded yet, the now-known content access decides: ads not
        // displayable means nothing to wait for, otherwise the interstitial is requested. A loaded
        // one is shown now.
        if (!mAdReady) {

            if (!application.getAdsEngine().canDisplayAds()) {
                mAdFinished = true;
            } else {
                ((BacApplication) getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.INTERTITIAL);
            }
        } else {
            displayAd();
        }
        // This covers the case where ads are not allowed. When an interstitial was displayed
        // instead, mAdFinished stays false until onAdFinishDisplayed.
        if (mAdFinished) {
            launchHome();
        }
    }

    /**
     * These three content access results do not affect the splash flow.
     */
    @Override
    public void onTaskContentAccessStateAndInterractionsEnd(ContentAccessObject product, ContentAccessStatus status)
    {}

    @Override
    public void onTaskContentAccessConsumeAndGrantedEnd(ContentAccessObject product, boolean success)
    {}

    @Override
    public void onTaskContentAccessRevokeEnd(ContentAccessObject product, boolean success)
    {}

}
