/*
 * Base screen for a category list. It reads the category id and mode (quiz or lesson) from the
 * launch URI and extras, and hosts a BacCategoryListFragment built from them. On each start a
 * loader fetches the category's name and parent id. These set an upper-cased subtitle and decide
 * whether Up goes to the home screen or to the declared parent activity. A banner ad is set up in
 * onCreate and paused and resumed with the activity. An interstitial is requested on application
 * start, unless mAdReady is already set. Either a rotation detected by an orientation listener or
 * ads not being allowed sets that flag. Both mAdReady and the last orientation reading survive
 * recreation through the saved state.
 */
package com.cyvivik.digischool.bac.ui.activities.learning;

import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.CategoryDescriptionUtils;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.fragments.BacCategoryListFragment;
import com.cyvivik.digischool.bac.utils.BacIntentUtils;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.ui.CategoryListFragment;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Locale;

/**
 * Base class for activities that display a {@link BacCategoryListFragment}.
 * <p/>
 * It loads the correct one in order to configure the activity for the feature needed.
 *
 */
public class BacCategoryListActivity extends CategoryListActivity implements BacAdsEngine.AdsEngineListener, CategoryDescriptionUtils.CategoryDescriptionListener {

    private final static String STATE_ADS_READY = "com.cyvivik.digischool.bac.STATE_ADS_READY";
    /**
     * Saves the last orientation reading so a recreation compares new readings against it and not
     * against -1.
     */
    private final static String STATE_ORIENTATION_DEGREE =
            "com.cyvivik.digischool.bac.STATE_ORIENTATION_DEGREE";

    protected TextView mSubTitleView;
    protected View mAdView;

    /**
     * Besides marking a loaded interstitial, a true value makes the next onApplicationStart skip
     * the interstitial request and clear the flag.
     */
    private boolean mAdReady = false;
    protected OrientationEventListener mOrientationEventListener;
    /**
     * The value -1 means no reading yet. It equals OrientationEventListener.ORIENTATION_UNKNOWN,
     * which the listener reports when the device lies flat.
     */
    protected int mInititalDegree = -1;

    private int mIsDisplayedSubTitleBar = View.GONE;
    private String mSubTitle = "";

    protected BacCategoryListFragment.BacMode mCategoryMode = BacCategoryListFragment.BacMode.QUIZ;
    protected int mParentCategoryId = -1;

    // Utils to generate the category description
    private CategoryDescriptionUtils mCategoryNameUtils;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        mAdView = findViewById(R.id.ad);

        // The banner is set up only in layouts that contain an R.id.ad view. Resume and pause
        // check the same condition.
        if (mAdView != null && getApplication() != null) {
            ((BacApplication) getApplication()).getAdsEngine().initAds(mAdView, this);
            ((BacApplication) getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.BANNER);
        }

        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);
        // The bar is made visible at once with empty text. onCategoryDescriptionLoaded fills in
        // the text later.
        setIsDisplayedSubTitleBar(true);
        if (mSubTitleView != null) {
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }

        if (savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
        }

        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int degree) {
                // Any degree that differs from the last reading counts as a change. Only the very
                // first reading (from -1) leaves mAdReady alone. For example, readings 90 then 91
                // set it true.
                if (degree != mInititalDegree) {

                    mAdReady = mInititalDegree == -1 ? mAdReady : true;
                    mInititalDegree = degree;
                }
            }
        };

        // Devices without a usable sensor never enable the listener, so mAdReady then changes only
        // through ads.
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
        // Reloads on every start with the current mCategoryId, so the subtitle and parent id
        // reflect the category shown.
        loadCategoryName(mCategoryId);
    }

    protected void loadCategoryName(int categoryId) {
        mCategoryNameUtils = new CategoryDescriptionUtils(this, categoryId, this);
        // Restarts rather than initializes the loader, so each call delivers fresh results to the
        // new CategoryDescriptionUtils.
        Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryNameUtils);
    }

    @Override
    public void onCategoryDescriptionLoaded(int categoryId, String categoryName, int parentCategoryId) {
        // mSubTitleView is used without a null check here, unlike in onCreate and setSubTitle.
        setSubTitle(categoryName.toUpperCase(Locale.getDefault()));
        // This applies the visibility already stored, which onCreate set to VISIBLE. The setter
        // call after it only keeps that value.
        mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
        // The parent id decides where Up navigation goes. Until it loads, the -1 default sends Up
        // to the home screen.
        mParentCategoryId = parentCategoryId;
        setIsDisplayedSubTitleBar(true);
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
        mOrientationEventListener.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ADS_READY, mAdReady);
        outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
    }

    @Override
    protected void onApplicationStart() {
        super.onApplicationStart();
        // A true flag skips exactly one interstitial request and resets itself, so the next
        // application start requests one again.
        if (mAdReady) {
            mAdReady = false;
        } else {
            BacApplication application = ((BacApplication) getApplication());
            if (application != null) {
                // When ads are not allowed, setting the flag makes the next application start skip
                // the request as well.
                if (!application.getAdsEngine().canDisplayAds()) {
                    mAdReady = true;
                }
                application.getAdsEngine().initAds(this, this);
                application.getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.INTERTITIAL);
            }
        }
    }

    protected boolean isParentActivityHome() {
        boolean parentIsHome = false;
        if (mCategoryMode == BacCategoryListFragment.BacMode.LESSON) {
        }
        // Returns true for the lesson or quiz parent category ids, or for -1 when no parent is
        // known yet. Any other id gives false, and Up then uses the declared parent activity.
        return mParentCategoryId == BacHomeActivity.LESSON_PARENT_CATEGORY_ID || mParentCategoryId == BacHomeActivity.QUIZ_PARENT_CATEGORY_ID || mParentCategoryId == -1 ? true : parentIsHome;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent upIntent;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mIsHomeAsUpEnabled) {
                    if (isParentActivityHome()) {
                        upIntent = getHomeParentActivityIntent();
                    } else {
                        upIntent = NavUtils.getParentActivityIntent(this);
                    }
                    // When Up must rebuild the task, the intent goes straight to
                    // navigateUpRecreatingBackStack without the drawer extras added in the other
                    // branch.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        navigateUpRecreatingBackStack(upIntent);
                    } else {
                        upIntent = addParentExtrasAndGetIntent(upIntent);
                        navigateUpTo(this, upIntent);
                    }
                }
                // The home item is consumed even when home-as-up is disabled.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    private Intent getHomeParentActivityIntent() {
        return BacIntentUtils.getHomeIntent(this);
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        // LESSON mode selects the lesson list drawer entry. Every other mode selects the quiz
        // list.
        if (mCategoryMode == BacCategoryListFragment.BacMode.LESSON) {
            parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_LESSON_LIST);
        } else {
            parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_QUIZ_LIST);
        }
        parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, false);
        return super.addParentExtrasAndGetIntent(parentIntent);
    }

    @Override
    public void onInterstitialAdReady(BacAdsEngine.AdsEngineType type) {
        mAdReady = true;
        displayAd();
    }

    private void displayAd() {
        // Shows whatever interstitial the engine holds and records the display date. Unlike the
        // splash, it does not check canDisplayAds here.
        if (mAdReady) {
            BacApplication application = ((BacApplication) getApplication());
            if (application != null) {
                application.getAdsEngine().displayWaitingIntertitialAd();
                PreferencesHelper.setDateAdsDisplayed(this);
            }
        }
    }

    @Override
    public void onAdFinishDisplayed(BacAdsEngine.AdsEngineType type) {
        // do nothing
    }

    @Override
    protected CategoryListFragment getAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        BacCategoryListFragment categoryListFragment = (BacCategoryListFragment) fm.findFragmentByTag(BacCategoryListFragment.TAG);

        // Reuses a fragment restored under the tag, so a recreation does not add a second list.
        if (categoryListFragment == null) {
            categoryListFragment = BacCategoryListFragment.newInstance(mCategoryId, mCategoryMode);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, categoryListFragment, BacCategoryListFragment.TAG)
                    .commit();
        }

        return categoryListFragment;
    }

    /**
     * Stores the visibility constant only, without touching the view. Callers apply
     * mIsDisplayedSubTitleBar to mSubTitleView themselves.
     */
    protected void setIsDisplayedSubTitleBar(boolean mustDisplayedSubTitleBar) {
        mIsDisplayedSubTitleBar = View.GONE;
        if (mustDisplayedSubTitleBar) {
            mIsDisplayedSubTitleBar = View.VISIBLE;
        }
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
        if (mSubTitleView != null) {
            // The stored value keeps the caller's casing, while the shown text is upper-cased with
            // the default locale.
            mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
        }
    }

    @Override
    protected void initArgsWithStartIntent() {
        // Extract and load correct arguments
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            Uri launchUri = launchIntent.getData();
            if (launchUri != null) {
                // We get the category id by getting the parent data of the Uri.
                String categoryIdStr = LearningContract.CategoryTable.getParentId(launchUri);
                try {
                    // A null or non-numeric segment raises NumberFormatException, which is
                    // rethrown as IllegalArgumentException. Creation fails rather than showing an
                    // unknown category.
                    mCategoryId = Integer.valueOf(categoryIdStr);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Category Id can't be extract from uri");
                }

                // A missing mode extra falls back to QUIZ. Without a data URI, both mCategoryId
                // and mCategoryMode keep their current values.
                int categoryModeInt = launchIntent.getIntExtra(EXTRA_CATEGORY_MODE, BacCategoryListFragment.BacMode.QUIZ.value());
                mCategoryMode = BacCategoryListFragment.BacMode.fromInt(categoryModeInt);
            }
        }
    }
}
