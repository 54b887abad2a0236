/*
 * Base activity for the app's screens, adding connectivity tracking, banner and interstitial ads,
 * an orientation listener and a subtitle bar on top of GenericActivity. onStart sets up the action
 * bar, reads the connectivity state, and registers the shared network receiver, which onStop
 * unregisters. It also starts the banner if the layout has R.id.ad and applies the stored subtitle
 * text and visibility; onResume and onPause resume and pause that banner. The mAdReady flag is
 * saved across recreation together with the last orientation degree, and it decides whether an
 * interstitial is loaded when the application starts and whether it is shown once ready.
 */
package com.cyvivik.digischool.bac.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.receivers.NetworkChangeReceiver;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.ui.GenericActivity;

import java.util.Locale;

public class BacGenericActivity extends GenericActivity implements NetworkChangeReceiver.OnNetworkChangeListener, BacAdsEngine.AdsEngineListener {

    //--------------------------------------------
    // Constants
    //--------------------------------------------
    public static final String REQUEST_CODE = "com.cyvivik.digischool.bac.REQUEST_CODE";

    /**
     * Instance-state keys that carry mAdReady and mInititalDegree across recreation.
     */
    private static final String STATE_ADS_READY = "com.cyvivik.digischool.bac.STATE_ADS_READY";
    private static final String STATE_ORIENTATION_DEGREE = "com.cyvivik.digischool.bac.STATE_ORIENTATION_DEGREE";

    //--------------------------------------------
    // Attributes
    //--------------------------------------------
    protected boolean mHasConnectivity = false;
    /**
     * The application owns this receiver; each activity registers it in onStart and unregisters it
     * in onStop, so those two calls must stay paired.
     */
    protected NetworkChangeReceiver mNetworkChangeReceiver;

    protected View mAdView;

    // handle to know when user chooses to be in landscape/portrait mode
    protected OrientationEventListener mOrientationEventListener;

    // handles flag if ad is ready or not
    private boolean mAdReady = false;

    // handles to know when user quits the activity with a change of orientation
    protected int mInititalDegree = -1;

    /**
     * Holds a View visibility constant instead of a boolean, so onStart can pass it straight to
     * setVisibility.
     */
    protected int mIsDisplayedSubTitleBar = View.GONE;

    /**
     * Subclasses set this before onStart; onStart shows it as given, while setSubTitle shows it
     * upper-cased.
     */
    protected String mSubTitle = "";

    protected TextView mSubTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the receiver for network change
        mNetworkChangeReceiver = ((BacApplication) getApplication()).getNetworkChangeReceiver();

        if (savedInstanceState != null) {
            // Restored before the orientation listener is built, so a recreated activity compares
            // new readings against the last saved degree.
            mAdReady = savedInstanceState.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstanceState.getInt(STATE_ORIENTATION_DEGREE, -1);
        }

        // register a listener to orientation change
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            public void onOrientationChanged(int degree) {
                // The first reading after -1 only records the degree, and any later change sets
                // mAdReady to true. For example, from -1 a reading of 90 stores 90, and a next
                // reading of 95 sets the flag. OrientationEventListener reports -1 when the device
                // lies flat, which resets this.
                if (degree != mInititalDegree) {

                    // set flag to ready if difference
                    mAdReady = (mInititalDegree == -1) ? mAdReady : true;
                    mInititalDegree = degree;
                }
            }
        };

        // Enable our handler if it can detect orientation
        if (mOrientationEventListener.canDetectOrientation() == true) {
            // Readings arrive only while enabled; the listener is disabled only in onDestroy.
            mOrientationEventListener.enable();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        initActionBar();

        // get connectivity state just after app restart
        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
        mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mAdView = findViewById(R.id.ad);
        // Layouts without R.id.ad skip the banner; onResume and onPause test the same field, so
        // they skip it too.
        if (mAdView != null && getApplication() != null) {
            ((BacApplication) getApplication()).getAdsEngine().initAds(mAdView, this);
            ((BacApplication) getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.BANNER);
        }

        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);
        if (mSubTitleView != null) {
            // Visibility and text reach the view only here, so flag changes made after onStart
            // show up at the next onStart.
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null && getApplication() != null) {
            ((BacApplication) getApplication()).getAdsEngine().resume(BacAdsEngine.AdsEngineType.BANNER);
        }
    }

    protected void onPause() {
        super.onPause();
        if (mAdView != null && getApplication() != null) {
            ((BacApplication) getApplication()).getAdsEngine().pause(BacAdsEngine.AdsEngineType.BANNER);
        }
    }

    protected void onStop() {
        super.onStop();
        // unregister connectivity receiver
        mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
        // Must balance the registerReceiver call in onStart.
        unregisterReceiver(mNetworkChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ADS_READY, mAdReady);
        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
    }

    @Override
    protected void initActionBar() {

        setHomeIconNavigationEnable(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Allow to improve the clickable area of the action bar
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_navigation);

        // Hides the action-bar progress indicator on each start.
        setRefreshingState(false);
    }

    @Override
    protected void setHomeIconNavigationEnable(boolean enable) {
        mIsHomeAsUpEnabled = enable;
        getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
        getSupportActionBar().setHomeButtonEnabled(enable);
    }

    /**
     * Sets the progress indicator for an action in the action bar.
     *
     * @param isRefreshing: true to make indicator visible or false to make it hidden
     */
    public void setRefreshingState(boolean isRefreshing) {
        setSupportProgressBarIndeterminateVisibility(isRefreshing);
    }

    @Override
    public void onConnectivityRestored() {
        mHasConnectivity = true;
    }

    @Override
    public void onConnectivityLost() {
        mHasConnectivity = false;
    }

    public boolean getConnectivityState() {
        return mHasConnectivity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // add request code as extra to intent
        intent.putExtra(REQUEST_CODE, requestCode);
        super.startActivityForResult(intent, requestCode);
    }


    //-------------------------------------------
    // Specific to Ads
    //-------------------------------------------
    @Override
    protected void onApplicationStart() {
        super.onApplicationStart();
        // inform ads engine we basically want to display the fullscreen advertisment
        if (!mAdReady && doesActivityDisplayIntertitiel()) {
            BacApplication bacApplication = (BacApplication) getApplication();
            if (bacApplication != null) {
                if (!bacApplication.getAdsEngine().canDisplayAds()) {
                    mAdReady = true;
                }
                bacApplication.getAdsEngine().initAds(this, this);
                bacApplication.getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.INTERTITIAL);
            }
        } else {
            mAdReady = false;
        }
    }

    protected boolean doesActivityDisplayIntertitiel() {
        return true;
    }

    @Override
    public void onInterstitialAdReady(BacAdsEngine.AdsEngineType adsEngineType) {
        // The flag is set before displayAd, so this callback always leads to a display.
        mAdReady = true;
        displayAd();
    }

    private void displayAd() {
        // When ready, it asks the engine to show the waiting interstitial and then stores the
        // display date in preferences.
        if (mAdReady) {
            // then notify ads engine ad displayed
            BacApplication bacApplication = (BacApplication) getApplication();
            if (bacApplication != null) {
                bacApplication.getAdsEngine().displayWaitingIntertitialAd();
            }

            // store the date the ads were displayed
            PreferencesHelper.setDateAdsDisplayed(this);
        }
    }

    @Override
    public void onAdFinishDisplayed(BacAdsEngine.AdsEngineType adsEngineType) {
    }

    protected boolean getIsDisplayedSubTitleBar() {
        return mIsDisplayedSubTitleBar == View.VISIBLE;
    }

    protected void setIsDisplayedSubTitleBar(boolean mustDisplayedSubTitleBar) {
        if (mustDisplayedSubTitleBar) {
            this.mIsDisplayedSubTitleBar = View.VISIBLE;
        } else {
            this.mIsDisplayedSubTitleBar = View.GONE;
        }
    }

    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
        if (mSubTitleView != null) {
            // Text set before the view exists is only stored; onStart later shows it without
            // upper-casing.
            mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
        }
    }
}
