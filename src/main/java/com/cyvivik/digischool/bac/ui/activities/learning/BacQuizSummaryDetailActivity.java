/*
 * Shows a finished quiz question by question in read-only review with correct answers revealed,
 * plus a banner, a subtitle naming the quiz and an action bar label giving the current question
 * position. Page changes invalidate the options menu so that onPrepareOptionsMenu rewrites the
 * label. An orientation listener and the ad callbacks share the mAdReady flag, which decides
 * whether onApplicationStart loads an interstitial, and the flag and the last angle are kept
 * across recreation.
 */
package com.cyvivik.digischool.bac.ui.activities.learning;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuizSummaryDetailActivity;

import java.util.Locale;

public class BacQuizSummaryDetailActivity extends QuizSummaryDetailActivity implements BacAdsEngine.AdsEngineListener {
	/**
	 * Bundle keys for mAdReady and the last angle, saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	protected static final String STATE_ADS_READY = "com.example.Bacearningproject.STATE_ADS_READY";
	private static final String STATE_ORIENTATION_DEGREE = "com.cyvivik.digischool.bac.STATE_ORIENTATION_DEGREE";
	protected boolean mAdReady= false;
	/**
	 * Menu item used as a text label for the question position; null until onCreateOptionsMenu
	 * runs.
	 */
	MenuItem mQuestionPositionTextView;
	protected int mInititalDegree = -1;

	protected OrientationEventListener mOrientationEventListener;
	protected View mAdView;
	protected TextView mSubTitleView;
	private int mIsDisplayedSubTitleBar = View.GONE;
	private String mSubTitle = "";

	/**
	 * Review settings: no countdown, read-only, valid answers shown, unanswered questions allowed,
	 * auto-advance except in validation mode, and validation per question.
	 */
	@Override
	protected QuizConfiguration makeDefaultQuizConfiguration() {	
		return new QuizConfiguration.Builder()
		.setIsCountdownEnabled(false)
		.setIsMediaLoadedFromInternet(false)
		.setIsLessonAccessEnabled(false)
		.setIsExplanationAccessEnabled(false)		
		.setIsExplanationShownWithoutError(false)
		.setIsNoAnswerAllowed(true)
		.setIsAlwaysAutoAdvanceEnabled(false)
		.setIsAutoAdvanceEnabledExceptInValidationMode(true)
		.setIsReadOnly(true)
		.setIsShowValidAnswerEnabled(true)
		.setValidationMode(Quiz.ValidationMode.ByQuestion)
		.build();
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		mAdView = findViewById(R.id.ad);
		if (mAdView != null && getApplication() != null){
			((BacApplication)getApplication()).getAdsEngine().initAds(mAdView, this);
			((BacApplication)getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.BANNER);
		}
		// Restored before the orientation listener starts, so its first callback compares against
		// the angle saved before recreation.
		if(savedInstance != null){
			mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
			mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE, -1);
		}
		// Applies any subtitle that setSubTitle stored while the view was still null.
		mSubTitleView = (TextView)findViewById(R.id.subtitle_bar);
		setIsDisplayedSubTitleBar(true);
		if(mSubTitleView != null){
			mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
			mSubTitleView.setText(mSubTitle);
		}

		mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL){

			@Override
			public void onOrientationChanged(int degree) {
				if(degree != mInititalDegree){
					// A change from a known angle sets mAdReady, so the onApplicationStart after a
					// rotation skips the interstitial; the first reading after -1 only records the
					// angle.
					mAdReady = (mInititalDegree == -1?mAdReady: true);
					mInititalDegree = degree;
				}

			}
		};

		if(mOrientationEventListener.canDetectOrientation()){
			mOrientationEventListener.enable();
		} 

	}

	/**
	 * Both navigation paths invalidate the menu so the position label is recomputed for the new
	 * page.
	 */
	@Override
	protected void showQuestionAt(int position) {
		super.showQuestionAt(position);
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void dispatchPageChanged(int pageIndex) {
		super.dispatchPageChanged(pageIndex);
		supportInvalidateOptionsMenu();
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
	 * The position item is added before the superclass adds its own items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		addQuestionposition(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void addQuestionposition(Menu menu){
		mQuestionPositionTextView = menu.add(0,0,0, "");
		mQuestionPositionTextView.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);	
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean visibleQuestionPosition = false;

		// With 10 questions, page index 3 shows the label built from 4 and 10, while page index
		// 10, one past the last question, hides it.
		if(mQuiz!= null){
			int nbQuestions = mQuiz.getNbQuestion();
			visibleQuestionPosition = (mCurrentShownPageIndex != mQuiz.getNbQuestion());

			String title = String.format(getResources().getString(R.string.quiz_question_position_format), mCurrentShownPageIndex+1, nbQuestions );
			setQuestionPositionLabel(title);
		}

		// Before the quiz loads, visibleQuestionPosition stays false, so the label is hidden.
		if(mQuestionPositionTextView != null){
			mQuestionPositionTextView.setVisible(visibleQuestionPosition);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	protected void setQuestionPositionLabel(String formatQuestion){
		if(mQuestionPositionTextView != null){
			mQuestionPositionTextView.setTitle(formatQuestion);
		}
	}

	/**
	 * Clears a pending mAdReady without loading; otherwise it loads an interstitial, first setting
	 * mAdReady when the engine reports that ads cannot be shown, so the following start skips
	 * loading.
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

	@Override
	public void onInterstitialAdReady(BacAdsEngine.AdsEngineType type) {
		mAdReady = true;
		displayAd();
	}

	/**
	 * Displays only after onInterstitialAdReady has set the flag, and stores the display date in
	 * preferences.
	 */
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
	 * Only changes the stored value; the view's visibility is set from it in onCreate.
	 */
	protected void setIsDisplayedSubTitleBar(boolean mustDisplayedSubTitleBar) {
		this.mIsDisplayedSubTitleBar = View.GONE;

		if(mustDisplayedSubTitleBar){
			this.mIsDisplayedSubTitleBar = View.VISIBLE;
		}
	}

	/**
	 * Keeps the text even without a view and shows it in upper case.
	 */
	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
		if(mSubTitleView != null){
			mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
		}		
	}

	/**
	 * The subtitle is the quiz name inserted into a format string; nothing changes when no quiz is
	 * loaded.
	 */
	@Override
	protected void displayQuiz() {
		super.displayQuiz();
		if(mQuiz != null){
			String subtitle = String.format(getResources().getString(R.string.quiz_overview_detail_subtitle), mQuiz.getName());
			setSubTitle(subtitle.toUpperCase(Locale.getDefault()));
			setIsDisplayedSubTitleBar(true);		
		}
		
	}
}
