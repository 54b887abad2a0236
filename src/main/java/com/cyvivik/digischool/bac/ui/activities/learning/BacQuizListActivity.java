/*
 * Shows a list of quizzes for one category or lesson, hosting the list fragment and adding banner
 * and interstitial ads, a subtitle bar and in-app product handling on top of the shared quiz list
 * screen. onCreate sets up the banner, the subtitle and an orientation listener, and sets up the
 * product engine, which onDestroy cleans up. onStart loads the category description, whose
 * callback fills the subtitle and records the parent category used by up navigation. The
 * orientation listener and the ad callbacks share the mAdReady flag, which decides whether
 * onApplicationStart loads an interstitial. Product engine callbacks refresh the fragment's
 * premium state when the premium product is involved.
 */
package com.cyvivik.digischool.bac.ui.activities.learning;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.BacAppProductEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.CategoryDescriptionUtils;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.fragments.BacQuizListFragment;
import com.cyvivik.digischool.bac.utils.BacIntentUtils;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.util.IabResult;
import com.cyvivik.feedget.appproduct.util.SkuDetails;
import com.cyvivik.feedget.learning.ui.QuizListActivity;
import com.cyvivik.feedget.learning.ui.QuizListFragment;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.List;
import java.util.Locale;

public class BacQuizListActivity extends QuizListActivity implements BacAdsEngine.AdsEngineListener, CategoryDescriptionUtils.CategoryDescriptionListener, AppProductEngine.InAppProductContract {

	/**
	 * Bundle keys that carry mAdReady and the last orientation across recreation; written in
	 * onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_ADS_READY = "com.cyvivik.digischool.bac.STATE_ADS_READY";
	private static final String STATE_ORIENTATION_DEGREE = "com.cyvivik.digischool.bac.STATE_ORIENTATION_DEGREE";

	/**
	 * When true, the next onApplicationStart clears the flag and loads no interstitial; set by the
	 * orientation listener, by onInterstitialAdReady, and when the ads engine says ads cannot be
	 * displayed.
	 */
	private boolean mAdReady = false;

	private CategoryDescriptionUtils mCategoryNameUtils;
	/**
	 * Last degree seen by the orientation listener; -1 means none seen yet, so the first reading
	 * only records the angle.
	 */
	protected int mInititalDegree = -1;
	protected OrientationEventListener mOrientationEventListener;

	protected View mAdView;
	protected TextView mSubTitleView;
	/**
	 * Holds View.GONE or View.VISIBLE; it is applied to the subtitle view only in onCreate.
	 */
	private int mIsDisplayedSubTitleBar = View.GONE;
	private String mSubTitle = "";
	/**
	 * Parent of the loaded category; stays -1 until the description loads, and
	 * isParentActivityHome treats -1 as home.
	 */
	protected int mParentCategoryId = -1;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// The banner is set up only when the layout has an ad view; onResume and onPause check the
		// same condition.
		mAdView = findViewById(R.id.ad);
		if (mAdView != null && getApplication() != null){
			((BacApplication)getApplication()).getAdsEngine().initAds(mAdView, this);
			((BacApplication)getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.BANNER);
		}

		// Shows any subtitle stored by setSubTitle while the view was still unknown; otherwise
		// mSubTitle is still the empty default here.
		mSubTitleView = (TextView)findViewById(R.id.subtitle_bar);
		setIsDisplayedSubTitleBar(true);
		if(mSubTitleView != null){
			mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
			mSubTitleView.setText(mSubTitle);
		}

		// Restoring keeps the ad flag and the angle from before recreation, so a rotation is not
		// treated as a fresh start.
		if(savedInstance != null){
			mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
			mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
		}

		mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL){

			@Override
			public void onOrientationChanged(int degree) {
				if(degree != mInititalDegree){
					// Only a change from a known angle sets the flag: -1 then 90 just records 90,
					// while 90 then 180 sets mAdReady, so the onApplicationStart after a rotation
					// skips loading an interstitial.
					mAdReady = (mInititalDegree == -1?mAdReady: true);
					mInititalDegree = degree;
				}

			}
		};
		// Without an orientation sensor the listener stays disabled and rotation never sets
		// mAdReady.
		if(mOrientationEventListener.canDetectOrientation()){
			mOrientationEventListener.enable();
		}

		((BacApplication)getApplication()).getAppProductEngine().setUp(this);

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
		// Only mode 0 loads a category description; in other modes the subtitle and
		// mParentCategoryId keep their defaults.
		if(mQuizListMode == 0){
			loadCategoryName(mCategoryId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mAdView != null && getApplication() != null){
			((BacApplication)getApplication()).getAdsEngine().resume(BacAdsEngine.AdsEngineType.BANNER);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mAdView != null && getApplication() != null){
			((BacApplication)getApplication()).getAdsEngine().pause(BacAdsEngine.AdsEngineType.BANNER);
		}
	}


	/**
	 * Releases the product engine set up in onCreate and stops the orientation sensor, which would
	 * otherwise keep reporting after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((BacApplication)getApplication()).getAppProductEngine().cleanUp();

		mOrientationEventListener.disable();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_ADS_READY, mAdReady);
		outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
	}

	/**
	 * Restarting rather than initialising the loader makes each onStart query again with the
	 * current id; results arrive in onCategoryDescriptionLoaded.
	 */
	protected void loadCategoryName(int id){
		mCategoryNameUtils = new CategoryDescriptionUtils(this, id, this);
		Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryNameUtils);
	}

	/**
	 * Fills the subtitle in upper case, remembers the parent category for up navigation, and
	 * tracks a view whose path is the category name inserted into a format string.
	 */
	@Override
	public void onCategoryDescriptionLoaded(int categoryId, String categoryName, int parentCategoryId) {
		setSubTitle(categoryName.toUpperCase(Locale.getDefault()));
		setIsDisplayedSubTitleBar(true);
		mParentCategoryId = parentCategoryId;
		if(getApplication() != null) {
			String trackPath = String.format(getResources().getString(R.string.tag_view_lessons_list), categoryName);
			((BacApplication)getApplication()).trackView(trackPath);
		}
		
	}

	/**
	 * True when the category sits directly under the lesson or quiz root, or when no parent is
	 * known yet.
	 */
	protected boolean isParentActivityHome(){
		return mParentCategoryId == BacHomeActivity.LESSON_PARENT_CATEGORY_ID || mParentCategoryId == BacHomeActivity.QUIZ_PARENT_CATEGORY_ID || mParentCategoryId == -1;

	} 


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (mIsHomeAsUpEnabled) {

				// Mode 1 goes back to the lesson; otherwise it goes to the home screen when
				// isParentActivityHome holds, and else to the parent declared for this activity.
				Intent upIntent = null;
				// choose the parent activity to navigate up to
				if(mQuizListMode == 1){
					upIntent =  IntentUtils.getLessonIntent(mCategoryId, mLessonId);
				} else if (isParentActivityHome()){
					upIntent = getHomeParentActivityIntent();
				} else {
					upIntent = NavUtils.getParentActivityIntent(this);					
				}

				// When a new task is built, the drawer extras are not added; only the intent used
				// for plain up navigation gets them.
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					navigateUpRecreatingBackStack(upIntent);
				} else {
					// add extras if needed
					upIntent = addParentExtrasAndGetIntent(upIntent);
					// simply use navigate up
					navigateUpTo(this, upIntent);
				}

			}
			break;
		default:
			processed = super.onOptionsItemSelected(item);
			break;			
		}
		return processed;

	}

	protected Intent getHomeParentActivityIntent(){
		return BacIntentUtils.getHomeIntent(this);
	}

	/**
	 * Makes home open on the quiz list entry with its drawer closed, then lets the superclass add
	 * its own extras.
	 */
	@Override
	protected Intent addParentExtrasAndGetIntent(Intent upIntent) {

		upIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_QUIZ_LIST);
		upIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, false);
		return super.addParentExtrasAndGetIntent(upIntent);
	}

	/**
	 * Either clears a pending mAdReady without loading anything, or starts loading an
	 * interstitial; if the engine reports that ads cannot be shown, mAdReady is set first so the
	 * next start skips loading.
	 */
	@Override
	protected void onApplicationStart() {
		super.onApplicationStart();
		if(mAdReady){
			mAdReady = false;
		} else {
			BacApplication appli = ((BacApplication)getApplication());
			if(appli != null){
				if(!appli.getAdsEngine().canDisplayAds()){
					mAdReady = true;
				}
				appli.getAdsEngine().initAds(this, this);
				appli.getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.INTERTITIAL);
			}
		}
	}

	/**
	 * Shows the waiting interstitial at once, and displayAd records the display date in
	 * preferences.
	 */
	@Override
	public void onInterstitialAdReady(BacAdsEngine.AdsEngineType type) {
		mAdReady = true;
		displayAd();
	}

	private void displayAd(){
		if(mAdReady){
			BacApplication appli = ((BacApplication)getApplication());
			if(appli != null){
				appli.getAdsEngine().displayWaitingIntertitialAd();
				PreferencesHelper.setDateAdsDisplayed(this);
			}
		}
	}

	@Override
	public void onAdFinishDisplayed(BacAdsEngine.AdsEngineType type) {
	}

	/**
	 * Reuses the fragment found by tag, for example after recreation, so a second copy is not
	 * added to the content container.
	 */
	@Override
	protected QuizListFragment getAndAddFragment(){	
		FragmentManager fm = getSupportFragmentManager();
		QuizListFragment fragment = (QuizListFragment)fm.findFragmentByTag(BacQuizListFragment.TAG);

		if(fragment == null){
			fragment = BacQuizListFragment.newInstance(mIsGeneratedQuiz, mCategoryId, mLessonId, mQuizListMode);
			getSupportFragmentManager().beginTransaction()
			.add(R.id.content, fragment, BacQuizListFragment.TAG)
			.commit();
		} 
		return fragment;
	}

	/**
	 * Only updates the stored visibility; the view picks it up in onCreate.
	 */
	public void setIsDisplayedSubTitleBar(boolean mustDisplayedSubTitleBar) {
		this.mIsDisplayedSubTitleBar = View.GONE;

		if(mustDisplayedSubTitleBar){
			this.mIsDisplayedSubTitleBar = View.VISIBLE;
		}
	}

	/**
	 * Stores the text even when the view is missing, so onCreate can apply it later; the view
	 * receives it in upper case.
	 */
	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
		if(mSubTitleView != null){
			mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
		}
	}

	@Override
	public void onInAppProductSetUp(AppProductEngine sender,
			List<SkuDetails> skusWithDetails) {
		
	}

	@Override
	public void onInAppProductSetUpError(AppProductEngine sender,
			IabResult result) {
		
	}

	@Override
	public void onInAppProductPurchaseError(AppProductEngine sender,
			String currentProductSKu, IabResult result) {
		
	}

	/**
	 * These callbacks all lead to updateListIfpremiumChange, so the list reflects the premium
	 * state after a user update or after a failed update, consume or restore.
	 */
	@Override
	public void onInAppProductUpdateUserSuccessful(AppProductEngine sender,
			String currentProductSKu, boolean isInitialUpdate) {
		updateListIfpremiumChange(currentProductSKu);
		
	}

	@Override
	public void onInAppProductUpdateUserError(AppProductEngine sender,
			String currentProductSKu, boolean isInitialUpdate,
			boolean isSubscription) {
		updateListIfpremiumChange(currentProductSKu);
		
	}

	@Override
	public void onInAppProductConsumeError(AppProductEngine sender,
			String currentProductSku, IabResult result,
			boolean isSubscription) {
		updateListIfpremiumChange(currentProductSku);
		
	}

	@Override
	public void onInAppProductRestoreError(AppProductEngine sender,
			String currentProductSKu, IabResult result) {
		updateListIfpremiumChange(currentProductSKu);		
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Refreshes the fragment's premium flag only when the product tied to the SKU is the premium
	 * one, with names compared ignoring case, and the hosted fragment is a BacQuizListFragment.
	 */
	protected void updateListIfpremiumChange(String currentProductSku){
		BacAppProductEngine engine = (BacAppProductEngine)((BacApplication)getApplication()).getAppProductEngine();
		AppProduct product =  engine.getAppProductLinkedToSku(currentProductSku);
		String premium = engine.getPreniumName();
		if(premium != null && premium.equalsIgnoreCase(product.getName())&& mFragment != null && mFragment instanceof BacQuizListFragment ){
			((BacQuizListFragment)mFragment).setAdapterHasPremium(engine.hasPremiumProduct());
		}
	}
}
