/*
 * Lesson list screen that runs a banner ad and loads the category's description to show its name
 * as an upper-cased subtitle and to track the view. The loaded parent category id decides whether
 * Up navigation goes to the home screen or to the declared parent activity. Each
 * onApplicationStart either clears mAdReady or loads an interstitial directly, with no loading
 * screen. The orientation listener sets mAdReady once the reported degree changes. The ad flag and
 * the last degree survive recreation through the saved bundle.
 */
package com.cyvivik.digischool.bac.ui.activities.learning;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.digischool.bac.BacAdsEngine.AdsEngineListener;
import com.cyvivik.digischool.bac.BacAdsEngine.AdsEngineType;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.CategoryDescriptionUtils;
import com.cyvivik.digischool.bac.loaders.CategoryDescriptionUtils.CategoryDescriptionListener;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.utils.BacIntentUtils;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.ui.LessonListActivity;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Locale;

public class BacLessonListActivity extends LessonListActivity implements AdsEngineListener, CategoryDescriptionListener{
	
	
	/**
	 * Loader callbacks object, recreated on each onStart; it reports back through
	 * onCategoryDescriptionLoaded.
	 */
	private CategoryDescriptionUtils mCategoryNameUtils;

    private static final String STATE_ADS_READY = "com.cyvivik.digischool.bac.STATE_ADS_READY";
    private static final String STATE_ORIENTATION_DEGREE = "com.cyvivik.digischool.bac.STATE_ORIENTATION_DEGREE";

    private boolean mAdReady = false;
    protected int mInititalDegree = -1;

    protected View mAdView;

    protected TextView mSubTitleView;

    private int mIsDisplayedSubTitleBar = View.GONE;
	private String mSubTitle = "";

    /**
     * Stays -1 until the category description loads; isParentActivityHome treats -1 as the home
     * screen.
     */
    protected int mParentCategoryId = -1;

    protected OrientationEventListener mOrientationEventListener;

    @Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

        mAdView = findViewById(R.id.ad);
		if (mAdView != null) {
			if (getApplication() != null) {
				((BacApplication)getApplication()).getAdsEngine().initAds(mAdView, this);
				((BacApplication)getApplication()).getAdsEngine().loadAds(AdsEngineType.BANNER);
			}
		}

        mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);
        // This call only records VISIBLE in the field, and the lines below apply it to the view.
        setIsDisplayedSubTitleBar(true);
        if (mSubTitleView != null) {
            mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
            mSubTitleView.setText(mSubTitle);
        }

        if (savedInstance != null) {
            mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
            mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
        }

        // Example: while the stored value is -1, the first reading is only recorded. Any later
        // different reading sets mAdReady to true.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degree) {
                if (degree != mInititalDegree) {
                    mAdReady = (mInititalDegree == -1) ? mAdReady : true;

                    mInititalDegree = degree;
                }
            }
        };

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

        // Reloaded on every start so the subtitle and parent category id follow mCategoryId.
        loadCategoryName(mCategoryId);
    }
	
	protected void loadCategoryName(int categoryId) {
		mCategoryNameUtils = new CategoryDescriptionUtils(this, categoryId, this);
		Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryNameUtils);
	}

	@Override
	public void onCategoryDescriptionLoaded(int categoryId, String name,
                                            int parentCategoryId) {
		// The name must be non-null because it is dereferenced here. setIsDisplayedSubTitleBar
		// only records the state and does not change the view.
		setSubTitle(name.toUpperCase(Locale.getDefault()));
        setIsDisplayedSubTitleBar(true);

        mParentCategoryId = parentCategoryId;

        if (getApplication() != null) {
            // The tracking path is the tag_view_lessons_list string formatted with the category
            // name.
            String trackPath = String.format(getResources().getString(R.string.tag_view_lessons_list), name);
            ((BacApplication)getApplication()).trackView(trackPath);
        }
	}

    /**
     * Home is used when the parent is either home root category, or when no description has loaded
     * yet (-1).
     */
    private boolean isParentActivityHome() {
        return (mParentCategoryId == BacHomeActivity.LESSON_PARENT_CATEGORY_ID || mParentCategoryId == BacHomeActivity.QUIZ_PARENT_CATEGORY_ID) || mParentCategoryId == -1;
    }

	
	/**
	 * The Up event is consumed even when home-as-up is disabled. The back stack is rebuilt when
	 * NavUtils asks for it. Otherwise the drawer extras are added and the activity navigates up
	 * directly.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            if (mIsHomeAsUpEnabled) {
                Intent upIntent = isParentActivityHome() ? getHomeParentActivityIntent() : NavUtils.getParentActivityIntent(this);

                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    navigateUpRecreatingBackStack(upIntent);
                } else {
                    upIntent = addParentExtrasAndGetIntent(upIntent);
                    navigateUpTo(this, upIntent);
                }
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private Intent getHomeParentActivityIntent() {
        return BacIntentUtils.getHomeIntent(this);
    }
	
	/**
	 * These extras make the home screen select the lesson list drawer entry with the drawer
	 * closed.
	 */
	@Override
	protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
		 parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_LESSON_LIST);
		 parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, false);

		return super.addParentExtrasAndGetIntent(parentIntent);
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

    /**
     * If mAdReady is set, it is only cleared. Otherwise, when the engine cannot display ads,
     * mAdReady is set, and an interstitial is still requested in both cases. Example: the engine
     * can display ads and the flag is false, so the load starts, and onInterstitialAdReady sets
     * the flag and shows the ad.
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
                }

                application.getAdsEngine().initAds(this, this);
                application.getAdsEngine().loadAds(AdsEngineType.INTERTITIAL);
            }
        }
	}

	@Override
	public void onInterstitialAdReady(AdsEngineType type) {
		mAdReady = true;
		displayAd();
	}
	
	/**
	 * Shows the waiting interstitial and stores the display date. Both steps are skipped when the
	 * application object is null.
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
	 * This screen has no loading view to hide, so finished ads need no handling.
	 */
	@Override
	public void onAdFinishDisplayed(AdsEngineType type) {
	}
	
	/**
	 * Only records the visibility in the field and does not touch the view. onCreate applies the
	 * recorded value.
	 */
	protected void setIsDisplayedSubTitleBar(boolean pMustDisplayedSubTitleBar) {
		mIsDisplayedSubTitleBar = View.GONE;
		if (pMustDisplayedSubTitleBar) {
			mIsDisplayedSubTitleBar = View.VISIBLE;
		}
	}
	
	public void setSubTitle(String pSubTitle) {
        mSubTitle = pSubTitle;
        if (mSubTitleView != null) {
            mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
        }
	}
}
