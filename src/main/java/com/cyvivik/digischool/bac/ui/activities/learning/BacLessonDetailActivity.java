/*
 * Lesson detail screen that adds a lesson fragment, runs a banner ad, and on some starts swaps the
 * lesson content for a loading screen while an interstitial ad loads, then restores the content
 * after a delay. onApplicationStart uses mAdReady and the network state to decide whether the next
 * onStart should load an interstitial. onStart then either schedules the hide of a loading screen
 * that is already visible or starts a new load. An orientation listener sets mAdReady once the
 * reported degree changes, so the following onApplicationStart only clears that flag instead of
 * requesting an ad. The ad flag, loading-screen visibility and last degree are saved in the bundle
 * and restored in onCreate.
 */
package com.cyvivik.digischool.bac.ui.activities.learning;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.BacAdsEngine.AdsEngineListener;
import com.cyvivik.digischool.bac.BacAdsEngine.AdsEngineType;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.receivers.NetworkChangeReceiver;
import com.cyvivik.digischool.bac.receivers.NetworkChangeReceiver.OnNetworkChangeListener;
import com.cyvivik.digischool.bac.services.NotificationService;
import com.cyvivik.digischool.bac.ui.fragments.BacLessonDetailFragment;
import com.cyvivik.digischool.bac.utils.GamificationDisplayManager;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.ui.LessonDetailActivity;
import com.cyvivik.feedget.learning.ui.LessonDetailFragment;

import java.util.Locale;

public class BacLessonDetailActivity extends LessonDetailActivity implements AdsEngineListener, OnNetworkChangeListener {
	private static final String TAG = BacLessonDetailActivity.class.getSimpleName();


    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_ADS_READY = "com.cyvivik.digischool.bac.STATE_ADS_READY";
    private static final String STATE_ADS_LOADING_DISPLAYED = "com.cyvivik.digischool.bac.STATE_ADS_LOADING_DISPLAYED";
    private static final String STATE_ORIENTATION_DEGREE = "com.cyvivik.digischool.bac.STATE_ORIENTATION_DEGREE";

	
	protected GamificationDisplayManager mPointsManager = GamificationDisplayManager.getInstance();


	/**
	 * When true, the next onApplicationStart only resets it to false. displayAd shows an
	 * interstitial only while it is true.
	 */
	private boolean mAdReady = false;
	/**
	 * Last degree reported by the orientation listener; -1 means no reading has been recorded yet.
	 */
	protected int mInititalDegree = -1;

	/**
	 * Visibility constant for the subtitle bar, kept so it can be reapplied in onCreate.
	 */
	private int mIsDisplayedSubTitleBar = View.GONE;

    private String mSubTitle = "";

    protected View mAdView;

    protected LinearLayout mContentLayout;
    protected ScrollView mAdsLoadingLayout;

    /**
     * Set by onApplicationStart when ads may be shown and the network is up. onStart consumes it
     * once to start interstitial loading.
     */
    protected boolean mNeedAdsLoading = false;

    protected Handler mHandler = new Handler();

    /**
     * Milliseconds the loading screen stays up before mHideRunnable restores the content.
     */
    protected static final long DELAY_TIME = 2000;

    /**
     * Refreshed from the shared receiver in onStart and onApplicationStart, and kept current by
     * the connectivity callbacks.
     */
    protected boolean mHasConnectivity = false;
    protected NetworkChangeReceiver mNetworkChangeReceiver;

    protected TextView mSubTitleView;
    protected OrientationEventListener mOrientationEventListener;
	
	/**
	 * Looks the fragment up by tag first, for example after recreation, so a second copy is not
	 * added. A new fragment is created and committed only when none is attached.
	 */
	@Override
	protected LessonDetailFragment getAndAddFragment() {
		FragmentManager fm = getSupportFragmentManager();
		
		BacLessonDetailFragment fragment = (BacLessonDetailFragment) fm.findFragmentByTag(BacLessonDetailFragment.TAG);
		if (fragment == null) {
			fragment = BacLessonDetailFragment.createInstance(mCategoryId, mLessonId);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, BacLessonDetailFragment.TAG).commit();
		}
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

        // The receiver belongs to the application object; this activity registers it in onStart
        // and unregisters it in onStop.
        mNetworkChangeReceiver = ((BacApplication)getApplication()).getNetworkChangeReceiver();

        mContentLayout = (LinearLayout) findViewById(R.id.content);
        mAdsLoadingLayout = (ScrollView) findViewById(R.id.ads_loading);

		// The banner is set up only when the layout contains an ad view.
		mAdView = findViewById(R.id.ad);
		if (mAdView != null) {
			if (getApplication() != null) {
				((BacApplication)getApplication()).getAdsEngine().initAds(mAdView, this);
                ((BacApplication)getApplication()).getAdsEngine().loadAds(AdsEngineType.BANNER);
			}
		}

        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);
        if (mSubTitleView != null) {
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }

        // Restoring the loading screen makes it visible before onStart, which then only schedules
        // its hide instead of starting another load.
        if (savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);

            boolean adsLoadingDisplayed = savedInstance.getBoolean(STATE_ADS_LOADING_DISPLAYED, false);

            if (adsLoadingDisplayed) {
                showAdsLoadingView();
            }
        }

        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degree) {
                // Example: the stored value is -1 and a reading of 90 arrives, so mAdReady is left
                // as it is and 90 is recorded. A later reading of 91 then sets mAdReady to true.
                if (degree != mInititalDegree) {
                    mAdReady = (mInititalDegree == -1) ? mAdReady : true;

                    mInititalDegree = degree;
                }
            }
        };

        // Without an orientation sensor, mAdReady changes only through the ad callbacks,
        // onApplicationStart and the restored state.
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
	protected void onStart() {
		super.onStart();
		
		mPointsManager.register(this);
		
		updateLessonNotification();

        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();

        mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
        // This registration pairs with unregisterReceiver in onStop, so the activity receives
        // connectivity broadcasts only while started.
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // This value, read after registration, is the one the interstitial decision below uses.
        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();

        BacAdsEngine engine = ((BacApplication)getApplication()).getAdsEngine();

        // A loading screen that is already visible only gets its hide rescheduled. Otherwise
        // loading starts when the engine says a new interstitial is due, or when
        // onApplicationStart left a request pending and the network is up. The pending flag is
        // cleared afterwards so the request fires once.
        if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
            displayWaintingAdsAndScheduleHide();
        } else if (engine.isTimeToDisplayNewIntertitiel(this) || (mNeedAdsLoading && mHasConnectivity)) {
            startIntertitielLoading();

            mNeedAdsLoading = false;
        }
	}



	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			if (getApplication() != null) {
				((BacApplication)getApplication()).getAdsEngine().resume(AdsEngineType.BANNER);
			}
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            if (getApplication() != null) {
                ((BacApplication)getApplication()).getAdsEngine().pause(AdsEngineType.BANNER);
            }
        }
    }

	
	@Override
	protected void onStop() {
		super.onStop();

		mPointsManager.unregister(this);

        // Mirrors onStart, so the listener and receiver are registered only between onStart and
        // onStop.
        mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
        unregisterReceiver(mNetworkChangeReceiver);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sensor listener that was enabled in onCreate.
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_ADS_READY, mAdReady);

        // The loading screen's visibility is stored as a boolean and read back in onCreate.
        outState.putBoolean(STATE_ADS_LOADING_DISPLAYED, (mAdsLoadingLayout.getVisibility() == View.VISIBLE));

        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
    }

	/**
	 * There are three cases. If mAdReady is set, it is only cleared. If the engine cannot display
	 * ads, the flag is set and any pending request is dropped. Otherwise a request is left for
	 * onStart, but only when the network is up. Without a network, mNeedAdsLoading keeps its
	 * earlier value.
	 */
	@Override
    protected void onApplicationStart() {
        super.onApplicationStart();
        if (mAdReady) {
            mAdReady = false;
        } else {
            BacApplication application = (BacApplication) getApplication();
            if (application != null) {
                if (!application.getAdsEngine().canDisplayAds()) {
                    mAdReady = true;
                    mNeedAdsLoading = false;
                } else {
                    mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();

                    if (mHasConnectivity) {
                        // On attend la connectivity avant d'afficher les Ads
                        mNeedAdsLoading = true;
                    }
                }
            }
        }
    }

    /**
     * Fired by the engine once an interstitial requested in startIntertitielLoading has loaded.
     */
    @Override
	public void onInterstitialAdReady(AdsEngineType type) {
		mAdReady = true;
		displayAd();
	}
	
	/**
	 * Shows the waiting interstitial and stores the display date in preferences. Both steps are
	 * skipped when the application object is null.
	 */
	private void displayAd() {
		if (mAdReady) {
			BacApplication application = (BacApplication) getApplication();
			if (application != null) {
				application.getAdsEngine().displayWaitingIntertitialAd();

                PreferencesHelper.setDateAdsDisplayed(this);
			}
		}
	}
	


	/**
	 * Only interstitials count here. If the loading screen is still up, its hide is scheduled
	 * DELAY_TIME later and the display date is stored again.
	 */
	@Override
	public void onAdFinishDisplayed(AdsEngineType type) {
        if (type == AdsEngineType.INTERTITIAL) {
            if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
                displayWaintingAdsAndScheduleHide();

                PreferencesHelper.setDateAdsDisplayed(this);
            }
        }
	}
	
	/**
	 * Showing the bar is refused while the loading screen is visible, but hiding is always
	 * applied. For example, passing true during loading changes nothing. The view is touched only
	 * when its visibility actually differs.
	 */
	public void setIsDisplayedSubTitleBar(boolean pMustDisplayedSubTitleBar) {
        if (!pMustDisplayedSubTitleBar || mAdsLoadingLayout.getVisibility() != View.VISIBLE) {
            int actual = mSubTitleView.getVisibility();
            mIsDisplayedSubTitleBar = View.GONE;
            if (pMustDisplayedSubTitleBar) {
                mIsDisplayedSubTitleBar = View.VISIBLE;
            }

            if (actual != mIsDisplayedSubTitleBar) {
                mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            }
        }
	}
	
	/**
	 * Stores the text as given and shows it upper-cased in the default locale.
	 */
	public void setSubTitle(String pSubTitle) {
        mSubTitle = pSubTitle;
        if (mSubTitleView != null) {
            mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
        }
	}
	
	/**
	 * Asks the notification service to update the lesson activity notification.
	 */
	private void updateLessonNotification() {
		// Asks NotificationService to update the lesson-activity notification identified by this
		// resource id.
		Intent intentService = new Intent(this, NotificationService.class);
		intentService.putExtra(NotificationService.EXTRA_NOTIFICATION_ID, R.id.notification_user_activity_lesson_5d_at_20h00);
		intentService.setAction(NotificationService.ACTION_UPDATE_NOTIFICATION);
		startService(intentService);
	}

    /**
     * The loading screen is shown first. The engine is then bound to this activity and loads an
     * interstitial, and onInterstitialAdReady displays it when ready.
     */
    protected void startIntertitielLoading() {
        showAdsLoadingView();

        ((BacApplication)getApplication()).getAdsEngine().initAds(this, this);
        ((BacApplication)getApplication()).getAdsEngine().loadAds(AdsEngineType.INTERTITIAL);
    }

    /**
     * Removing the callback before posting keeps at most one hide pending, so repeated calls
     * restart the two-second countdown instead of stacking hides.
     */
    protected void displayWaintingAdsAndScheduleHide() {
        setIsDisplayedSubTitleBar(false);
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, DELAY_TIME);
    }

    protected Runnable mHideRunnable = new Runnable() {

        @Override
        public void run() {
            hideAdsLoadingView();
        }
    };

    protected void showAdsLoadingView() {
        mContentLayout.setVisibility(View.GONE);
        mAdsLoadingLayout.setVisibility(View.VISIBLE);

        setIsDisplayedSubTitleBar(false);
    }

    protected void hideAdsLoadingView() {
        // The guard makes repeated calls do nothing once the content is visible again.
        if (mContentLayout.getVisibility() != View.VISIBLE) {
            mContentLayout.setVisibility(View.VISIBLE);
            mAdsLoadingLayout.setVisibility(View.GONE);

            setIsDisplayedSubTitleBar(true);
        }
    }

    /**
     * These receiver callbacks keep mHasConnectivity current between onStart calls.
     */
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
}
