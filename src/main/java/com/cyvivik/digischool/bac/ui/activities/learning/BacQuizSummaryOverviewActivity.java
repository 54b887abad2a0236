/*
 * Shows the shared learning module's quiz summary overview screen, adding a banner ad, an
 * interstitial ad when the application starts, and a fixed subtitle bar. onCreate sets up the
 * banner through the application's ads engine, restores the ad flag and the last orientation
 * reading, fills the subtitle bar and starts an orientation listener. onResume and onPause then
 * resume and pause that same banner. The orientation listener, onApplicationStart and the
 * interstitial callback all share the mAdReady flag. After the first reading, any change in device
 * orientation sets the flag, and the next onApplicationStart clears it instead of loading an
 * interstitial.
 */
package com.cyvivik.digischool.bac.ui.activities.learning;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewActivity;

import java.util.Locale;

public class BacQuizSummaryOverviewActivity extends QuizSummaryOverviewActivity implements BacAdsEngine.AdsEngineListener {

    protected TextView mSubTitleView;

    protected View mAdView;

    /**
     * Bundle key for mAdReady, used both when saving state in onSaveInstanceState and when
     * restoring it in onCreate.
     */
    protected static final String STATE_ADS_READY = "com.example.Bacearningproject.STATE_ADS_READY";

    /*
     * Rotation Handling --
     */
    private static final String STATE_ORIENTATION_DEGREE = "com.cyvivik.digischool.bac.STATE_ORIENTATION_DEGREE";
    protected OrientationEventListener mOrientationEventListener;
    /**
     * Set by a changed orientation reading, by onApplicationStart when the engine cannot display
     * ads, or by the interstitial-ready callback. While it is true, the next onApplicationStart
     * only resets it, and displayAd is allowed to show the waiting ad.
     */
    protected boolean mAdReady = false;
    /**
     * Last degree reported by the orientation listener, or -1 before any reading has been taken.
     */
    protected int mInititalDegree = -1;

    @Override
    protected void onCreate(Bundle savedInstance) {


        super.onCreate(savedInstance);

        mAdView = findViewById(R.id.ad);
        // The banner is only set up when the layout contains the ad view; onResume and onPause
        // repeat the same check, so they only drive a banner that was initialised here.
        if (mAdView != null && getApplication() != null) {
            ((BacApplication) getApplication()).getAdsEngine().initAds(mAdView, this);
            ((BacApplication) getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.BANNER);
        }

		/*
         * Rotation Handling --
		 */
        if (savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
        }

        //init subtitle bar
        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);

        // Puts View.VISIBLE into mIsDisplayedSubTitleBar, which the block below applies to the
        // subtitle view.
        setIsDisplayedSubTitleBar(true);

        if (mSubTitleView != null) {
            // The initial text is shown as written in the resource, whereas setSubTitle
            // upper-cases it with the default locale.
            mSubTitle = getResources().getString(R.string.quiz_overview_subtitle);
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }


        /*
         * Rotation Handling --
		 */
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int iOrientation) {

                // The first reading only records the degree because mInititalDegree is still -1;
                // any later differing reading sets mAdReady. For example, a first reading of 90
                // keeps the flag and stores 90, then a reading of 92 sets the flag to true.
                if (iOrientation != mInititalDegree) {

                    mAdReady = (mInititalDegree == -1) ? mAdReady : true;
                    mInititalDegree = iOrientation;

                }


            }
        };

        // The listener is only enabled when the device can report orientation; otherwise mAdReady
        // changes only through the ads paths.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_navigation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null && getApplication() != null) {
            ((BacApplication) getApplication()).getAdsEngine().resume(BacAdsEngine.AdsEngineType.BANNER);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null && getApplication() != null) {
            ((BacApplication) getApplication()).getAdsEngine().pause(BacAdsEngine.AdsEngineType.BANNER);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disable is called whether or not canDetectOrientation allowed the listener to be enabled
        // in onCreate.
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Save the current ads and orientation state
        outState.putBoolean(STATE_ADS_READY, mAdReady);
        // Restoring this degree in onCreate means the first reading after a recreation differs
        // from it when the device turned, which sets mAdReady so the following onApplicationStart
        // skips its interstitial.
        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);

    }

    @Override
    protected void onApplicationStart() {
        super.onApplicationStart();
        // A set flag is consumed here: it is cleared and no interstitial is requested, so the
        // start after this one loads one again.
        if (mAdReady) {
            mAdReady = false;
        } else {

            BacApplication application = (BacApplication) getApplication();
            if (application != null) {

                // When the engine reports that ads cannot be displayed, the flag is set so the
                // next start skips loading; the initialisation and load below still run this time.
                if (!application.getAdsEngine().canDisplayAds()) {
                    mAdReady = true;
                }

                application.getAdsEngine().initAds(this, this);
                application.getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.INTERTITIAL);
            }
        }
    }

    @Override
    public void onAdFinishDisplayed(BacAdsEngine.AdsEngineType iAdsEngineType) {

    }

    @Override
    public void onInterstitialAdReady(BacAdsEngine.AdsEngineType iAdsEngineType) {
        // The flag is set before displayAd, which shows nothing unless it is true.
        mAdReady = true;
        displayAd();

    }

    private void displayAd() {
        if (mAdReady) {
            BacApplication application = (BacApplication) getApplication();
            if (application != null) {
                application.getAdsEngine().displayWaitingIntertitialAd();
                // Records in preferences that an interstitial ad was displayed.
                PreferencesHelper.setDateAdsDisplayed(this);

            }
        }
    }

    private int mIsDisplayedSubTitleBar = 0;

    /*****************************************
     * setIsDisplayedSubTitleBar
     *
     * @param mustDisplayedSubTitleBar
     *****************************************/
    protected void setIsDisplayedSubTitleBar(boolean mustDisplayedSubTitleBar) {
        // Starts at View.GONE and switches to View.VISIBLE only when asked, so the field always
        // holds a value that setVisibility accepts.
        mIsDisplayedSubTitleBar = android.view.View.GONE;

        if (mustDisplayedSubTitleBar) {
            mIsDisplayedSubTitleBar = android.view.View.VISIBLE;
        }

    }

    private String mSubTitle = "";

    public void setSubTitle(String aSubTitle) {
        mSubTitle = aSubTitle;
        if (mSubTitleView != null) {
            // Upper-cases with the device's default locale only for display; mSubTitle keeps the
            // text as given.
            mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
        }
    }

}
