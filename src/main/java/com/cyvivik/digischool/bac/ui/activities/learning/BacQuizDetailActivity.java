package com.cyvivik.digischool.bac.ui.activities.learning;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.CategoryDescriptionUtils;
import com.cyvivik.digischool.bac.receivers.NetworkChangeReceiver;
import com.cyvivik.digischool.bac.receivers.ProgressEventReceiver;
import com.cyvivik.digischool.bac.services.NotificationService;
import com.cyvivik.digischool.bac.ui.adapters.BacQuestionCursorAdapter;
import com.cyvivik.digischool.bac.utils.GamificationDisplayManager;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuizDetailActivity;
import com.cyvivik.feedget.learning.ui.views.BlockableViewPager;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;
import java.util.Locale;

/**
 * BAC specific implementation of the QuizDetailActivity
 */

public class BacQuizDetailActivity extends QuizDetailActivity implements
		BacAdsEngine.AdsEngineListener,
		CategoryDescriptionUtils.CategoryDescriptionListener,
		NetworkChangeReceiver.OnNetworkChangeListener {

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// IVARS

	/**
	 * The debuggable tag for this class
	 */
	private static final String TAG = BacQuizDetailActivity.class
			.getSimpleName();
	private static final boolean DEBUG_MODE = false;

	/**
	 * Parameters for saving the ads loading state
	 */
	private static final String STATE_ADS_READY = "com.cyvivik.digischool.bac.STATE_ADS_READY";
	private static final String STATE_ORIENTATION_DEGREE = "com.cyvivik.digischool.bac.STATE_ORIENTATION_DEGREE";
	protected static final long DELAY_TIME = 2000;
	private static final String STATE_ADS_LOADING_DISPLAYED = "com.cyvivik.digischool.bac.STATE_ADS_LOADING_DISPLAYED";

	/**
	 * Flag to inform the activity that the ad is ready.
	 */
	private boolean mAdReady = false;

	/**
	 * The subtitle
	 */
	protected TextView mSubTitleView;

	/**
	 * The last known rotation degree.
	 */
	protected int mInititalDegree = -1;

	/**
	 * The event ID that should be tagged, when we receive {@link #mCategoryName}.
	 */
	protected int mWaitingQuizEventTag = -1;

	/**
	 * The quiz category’ name to be tracked
	 */
	protected String mCategoryName;

	/**
	 * The subtitle bar’s visibility
	 */
	private int mIsDisplayedSubTitleBar = View.GONE;

	/**
	 * The subtitle’s value
	 */
	private String mSubTitle = "";

	/**
	 * The view that contains the ad view
	 */
	protected View mAdView;

	/**
	 * Utils class used for loading the category name
	 */
	private CategoryDescriptionUtils mCategoryNameUtils;

	/**
	 * The layout that holds the quiz content
	 */
	protected FrameLayout mContentLayout;

	/**
	 * The layout that contains the ads loading view
	 */

	protected ScrollView mAdsLoadingLayout;

	/**
	 * The Menu item displaying the question position in the quiz
	 */
	MenuItem mQuestionPositionTextView;

	/**
	 * The recepter thats detects orientations change
	 */
	protected OrientationEventListener mOrientationEventListener;

	/**
	 * The singleton that manages the gamification points display
	 */
	protected GamificationDisplayManager mPointsManager = GamificationDisplayManager
			.getInstance();

	/**
	 * The receiver that will detect Network changes
	 */
	protected NetworkChangeReceiver mNetworkChangeReceiver;

	/**
	 * The current connectivity state
	 */
	protected boolean mHasConnectivity = false;

	/**
	 * The flag that indicates if the activity should display the Ads loading
	 * view
	 */
	protected boolean mNeedAdsLoading = false;
	protected Handler mHandler = new Handler();
	protected Runnable mStartOrResumeQuizRunnable = new Runnable() {
		@Override
		public void run() {
			hideAdsLoadingView();
			restartLoader();
		}
	};
	

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LIFECYCLE
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The default QuizConfiguration that should be used by the activity.
	 */
	@Override
	protected QuizConfiguration makeDefaultQuizConfiguration() {
		// Validation is per question, with auto-advance except in validation mode. Countdown,
		// lessons and explanations are disabled, and the valid answer is shown.
		return new QuizConfiguration.Builder()
				.setIsCountdownEnabled(false)
				.setIsMediaLoadedFromInternet(false)
				.setIsLessonAccessEnabled(false)
				.setIsExplanationAccessEnabled(false)
				.setIsExplanationShownWithoutError(false)
				.setIsNoAnswerAllowed(true)
				.setIsAlwaysAutoAdvanceEnabled(false)
				.setIsAutoAdvanceEnabledExceptInValidationMode(true)
				.setIsReadOnly(false).setIsShowValidAnswerEnabled(true)
				.setValidationMode(Quiz.ValidationMode.ByQuestion)
				.setCanUserChangeExclusiveAnswer(true)
				.setIsNextQuizButtonEnabled(true).build();
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		mNetworkChangeReceiver = (((BacApplication) getApplication())
				.getNetworkChangeReceiver());
		mContentLayout = (FrameLayout) findViewById(R.id.content);
		mAdsLoadingLayout = (ScrollView) findViewById(R.id.ads_loading);
		/* Gestion BANNER AD */
		mAdView = findViewById(R.id.ad);
		// mAdView peut être null
		if (mAdView != null && getApplication() != null) {
			((BacApplication) getApplication()).getAdsEngine().initAds(mAdView,
					this);
			((BacApplication) getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.BANNER);
		}

		mSubTitleView = (TextView) findViewById(R.id.subtitle_bar);

		if (mSubTitleView != null) {
			mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
			mSubTitleView.setText(mSubTitle);
		}

		if (savedInstance != null) {
			mAdReady = savedInstance.getBoolean(STATE_ADS_READY, mAdReady);
			mInititalDegree = savedInstance.getInt(STATE_ORIENTATION_DEGREE,
					mInititalDegree);
			boolean adsLoadingDisplayed = savedInstance.getBoolean(STATE_ADS_LOADING_DISPLAYED, false);
			// This must run after mAdsLoadingLayout and mContentLayout are bound above, because
			// showAdsLoadingView changes both.
			if (adsLoadingDisplayed) {
				showAdsLoadingView();
			}
		}

		/* Initialisation du receptor d'orientation */

		mOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int degree) {
				// The first reading after a fresh start (degree still -1) only records the angle.
				// Later changes set mAdReady, so after a rotation onApplicationStart skips the
				// interstitial once instead of requesting another.
				if (degree != mInititalDegree) {
					/*
					 * On ne passe pas à true si c'est la première fois que le
					 * degré change
					 */
					mAdReady = ((mInititalDegree == -1) ? mAdReady : true);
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
	protected void bindView() {

		mViewPager = (BlockableViewPager) findViewById(R.id.question_pager);

		// Adapter

		mAdapter = new BacQuestionCursorAdapter(getSupportFragmentManager(),
				mQuizConfiguration, mCategoryId, mQuizListMode,mIsGeneratedQuiz);

		// Id de la leçon pour l'adapter
		((BacQuestionCursorAdapter) mAdapter).setLessonId(mLessonId);

		// On lie le QuestionPager avec l’adapter.
		mViewPager.setAdapter(mAdapter);

		// On surveille le changement de page dans le quiz.
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		mPointsManager.register(this);

		// récupérer le nom de la catégorie.
		if (!mIsGeneratedQuiz) {
			loadCategoryName(mCategoryId);
		}

		// The state is read before registering so mHasConnectivity is current even if no broadcast
		// arrives while started.
		mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();

		mNetworkChangeReceiver.registerOnNetworkChangeListener(this);

		// Register the broadcast receiver
		registerReceiver(mNetworkChangeReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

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
	protected void onStop() {
		super.onStop();

		mPointsManager.unregister(this);

		// The listener and the receiver are removed in onStop to balance their registration in
		// onStart. unregisterReceiver needs the same receiver instance that was registered.
		mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);

		// Unregister the broadcast receiver
		unregisterReceiver(mNetworkChangeReceiver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disabling the orientation listener here stops sensor callbacks after the activity is
		// destroyed.
		mOrientationEventListener.disable();
		// A quiz start still waiting for its ad would otherwise run on the destroyed activity.
		mHandler.removeCallbacks(mStartOrResumeQuizRunnable);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_ADS_READY, mAdReady);
		// Storing whether the loading view was visible lets onCreate show it again after
		// recreation, so refreshUI takes the reschedule branch instead of requesting a new ad.
		outState.putBoolean(STATE_ADS_LOADING_DISPLAYED, mAdsLoadingLayout.getVisibility() == View.VISIBLE);
		outState.putInt(STATE_ORIENTATION_DEGREE, mInititalDegree);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// MENU
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		addQuestionPosition(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Add the question position menu item to the menu
	 * 
	 * @param menu
	 */
	protected void addQuestionPosition(Menu menu) {

		mQuestionPositionTextView = menu.add(0, 0, 0, "");

		mQuestionPositionTextView.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean visibleQuestionPosition = false;

		if (mQuiz != null) {
			int total = mQuiz.getNbQuestion();

			// The label is hidden when the page index equals the question count, the page after
			// the last question. With 10 questions, index 10 hides it, while index 3 formats as 4
			// and 10.
			visibleQuestionPosition = (mCurrentShownPageIndex != mQuiz
					.getNbQuestion());

			String label = String.format(getResources().getString(
					R.string.quiz_question_position_format),
					(mCurrentShownPageIndex + 1), total);
			setQuestionPositionLabel(label);
		}

		if (mQuestionPositionTextView != null) {
			mQuestionPositionTextView.setVisible(visibleQuestionPosition);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Set the QuestionPosition label
	 * 
	 * @param label
	 */
	protected void setQuestionPositionLabel(String label) {

		if (mQuestionPositionTextView != null)
			mQuestionPositionTextView.setTitle(label);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LOGIC
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onApplicationStart() {
		// A pending mAdReady is consumed here: it is reset to false and no interstitial is
		// requested this time.
		super.onApplicationStart();

		// Il faut vérifier si on a reçu l'ad alors qu'on n'était pas sur la
		// vue. Si c'est la cas, et qu'on vient de l'activité, 2 cas :
		// - l'ad est déjà affichée (et donc le marqueur est consomé),
		// - l'ad n'a pas eu le teps d'être affichée. On la passe
		// - C'etait le premier lancement donc mReady reste à false,
		// Donc. Dans tout les cas, on la passe (soit bc elle va s'afficher, soit
		// bc elle est affichée, soit parce que c'etait le premier lancement.
		// :)

		if (mAdReady) {
			// On la passe
			mAdReady = false; // Pour si délai d'affichage

		} else {
			// Ads are only requested when none was pending. If the engine refuses to display ads,
			// mAdReady is set so the next start skips too, and refreshUI loads the quiz directly.
			BacApplication bacApp = ((BacApplication) getApplication());
			if (bacApp != null) {

				BacAdsEngine bacAdsEngine = bacApp.getAdsEngine();
				// S'assurer qu'on peut encore afficher la pub.

				if (!bacAdsEngine.canDisplayAds()) {
					mAdReady = true;
					mNeedAdsLoading = false;
				} else {
					/*
					 * Enfin, avant de demander le chargement de la pub, on
					 * verifie l'etat de la connectivité
					 */
					mHasConnectivity = mNetworkChangeReceiver
							.getConnectivityState();
					// Without connectivity mNeedAdsLoading stays as it was, and refreshUI falls
					// back to loading the quiz without an interstitial.
					if (mHasConnectivity) {
						mNeedAdsLoading = true;
					}
				}
			}
		}
	}

	/* Gestion des callbacks Ad */

	@Override
	public void onInterstitialAdReady(BacAdsEngine.AdsEngineType type) {
		mAdReady = true;
		displayAd();
	}

	private void displayAd() {
		// The interstitial is shown only when mAdReady is set, and the display date is then
		// recorded in preferences.
		if (mAdReady) {
			BacApplication bacApplication = (BacApplication) getApplication();
			if (bacApplication != null) {
				bacApplication.getAdsEngine().displayWaitingIntertitialAd();
				PreferencesHelper.setDateAdsDisplayed(this);
			}
		} 
	}

	@Override
	public void onAdFinishDisplayed(BacAdsEngine.AdsEngineType type) {
		// Only the interstitial ending while the loading view is up schedules the quiz start.
		// Banner callbacks are ignored here.
		if (type == BacAdsEngine.AdsEngineType.INTERTITIAL) {
			if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
				displayWaintingAdsAndScheduleStartQuiz();
				PreferencesHelper.setDateAdsDisplayed(this);
			}
		}
	}

	/* Gestion de l'affichage du Contenu */

	@Override
	protected void displayQuiz() {
		super.displayQuiz();
		if (mQuiz != null) {
			setSubTitle(mQuiz.getName().toUpperCase(Locale.getDefault()));
			setIsDisplayedSubTitleBar(true);
		}
	}

	@Override
	protected void startOrResumeQuiz() {
		super.startOrResumeQuiz();
		// The training time is stored as epoch milliseconds.
		PreferencesHelper.setLastTraining(this, System.currentTimeMillis());
		tagQuizAction(R.string.tag_quiz_event_start);
		updateQuizNotification();
	}

	@Override
	protected void showQuestionAt(int position) {
		super.showQuestionAt(position);

		// invalidate the update to refresh the label.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void dispatchPageChanged(int newPosition) {
		super.dispatchPageChanged(newPosition);

		// invalidate the update to refresh the label.
		supportInvalidateOptionsMenu();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// UTILS
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void endQuiz() {
		super.endQuiz();
		tagQuizAction(R.string.tag_quiz_event_end);
	}

	@Override
	protected void sendEndQuizEvent() {
		// broadcast the end quiz event with the quiz results
		if (mQuiz != null) {
			Intent endQuizEvent = ProgressEventReceiver.getEndQuizEvent(
					mQuizId, mUserQuizId, mQuiz.getCurrentMark(), new Date()
							.getTime(), mIsGeneratedQuiz, mQuiz.getTotalMark());

			sendBroadcast(endQuizEvent);
		}
	}

	@Override
	protected void refreshUI() {

		mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
		BacAdsEngine adsEngine = ((BacApplication) getApplication())
				.getAdsEngine();

		// Si une pub est déjà en cours d'affichage, on ne refresh pas (c'est le
		// runnable qui le fera)
		if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
			displayWaintingAdsAndScheduleStartQuiz();
		} else {
			// Si on n'a pas demandé à recevoir une pub et qu'elle ne peut pas
			// être affichée, on charge directement le quiz
			if (!mNeedAdsLoading && (mQuizConfiguration.isReadOnly()
					|| !mHasConnectivity
					|| !adsEngine.isTimeToDisplayNewIntertitiel(this))) {
				restartLoader();
			} else {
				startIntertitielLoading();
				// The request flag is cleared once loading starts, so a later refreshUI does not
				// trigger a second interstitial.
				mNeedAdsLoading = false;
			}
		}

	}

	/**
	 * Restart loading the quiz details
	 */
	protected void restartLoader() {
		Bundle b = new Bundle();
		b.putInt(EXTRA_QUIZ_ID, mQuizId);
		b.putInt(EXTRA_USER_QUIZ_ID, mUserQuizId);
		b.putBoolean(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
		// quiz details loader id
		Utils.restartLoader(this, LOADER_QUIZ_DETAIL_ID, b, this);
		loadLessonLink();
	}

	/**
	 * Tag the quizAction
	 * 
	 * @param resId The ID of the String resource which specify the action to
	 *            fill in the logged event text.
	 */
	protected void tagQuizAction(int resId) {

		if (getApplication() != null && mQuiz != null) {
			String event = getResources().getString(resId);

			if (mIsGeneratedQuiz) {
				String eventLabel = String.format(
						getResources().getString(
								R.string.tag_clic_megaquiz_event),
						mQuiz.getName(), event);
				((BacApplication) getApplication()).trackClic(eventLabel);
			} else if (!TextUtils.isEmpty(mCategoryName)) {
				String eventLabel = String.format(
						getResources().getString(R.string.tag_clic_quiz_event),
						mCategoryName, mQuiz.getName(), event);
				((BacApplication) getApplication()).trackClic(eventLabel);
			} else {
				// Without a category name the event is deferred. Only one resId is kept, so a
				// later call overwrites an earlier pending one.
				mWaitingQuizEventTag = resId;
			}
		}
	}

	/**
	 * Load the category name
	 */
	protected void loadCategoryName(int categoryId) {

		mCategoryNameUtils = new CategoryDescriptionUtils(this, categoryId,
				this);

		// category description loader id
		Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null,
				mCategoryNameUtils);
	}

	/* Analytics gestion */
	@Override
	public void onCategoryDescriptionLoaded(int categoryId,
			String categoryName, int parentCategoryId) {
		mCategoryName = categoryName;

		// mCategoryName is stored even when the view event is skipped, so later tagQuizAction
		// calls can use it.
		if (!mIsGeneratedQuiz && getApplication() != null && mQuiz != null) {

			String eventLabel = String.format(
					getResources().getString(R.string.tag_view_lessons_detail),
					mCategoryName, mQuiz.getName());
			((BacApplication) getApplication()).trackView(eventLabel);

			// A deferred quiz event from tagQuizAction is sent once the name arrives, then cleared
			// with -1 so it is not sent again.
			if (mWaitingQuizEventTag > -1) {
				String action = getResources()
						.getString(mWaitingQuizEventTag);
				String clicEvent = String.format(getResources().getString(
						R.string.tag_clic_quiz_event), mCategoryName,
						mQuiz.getName(), action);
				((BacApplication) getApplication()).trackClic(clicEvent);

				mWaitingQuizEventTag = -1;
			}
		}
	}

	/* SUBTITLE GESTION */

	public void setIsDisplayedSubTitleBar(boolean mustDisplayedSubTitleBar) {
		// Hiding is always applied, but showing is refused while the ads loading view is visible.
		// hideAdsLoadingView restores the bar after the loading view is gone.
		if (!mustDisplayedSubTitleBar
				|| mAdsLoadingLayout.getVisibility() != View.VISIBLE) {
			int actual = mSubTitleView.getVisibility();

			mIsDisplayedSubTitleBar = (mustDisplayedSubTitleBar ? View.VISIBLE
					: View.GONE);
			// Visibility is only written when it differs from the current state.
			if (actual != mIsDisplayedSubTitleBar) {
				mSubTitleView.setVisibility(mIsDisplayedSubTitleBar);
			}
		}
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
		if (mSubTitleView != null) {
			// The subtitle is uppercased with the default locale, so callers may pass it in any
			// case.
			mSubTitleView.setText(mSubTitle.toUpperCase(Locale.getDefault()));
		}
	}

	/* Update de la notification */

	/**
	 * Start the appropriate {@link NotificationService} to let it know that
	 * corresponding scheduled activity need rescheduling.
	 */
	private void updateQuizNotification() {
		// Read-only quizzes do not reschedule the reminder notification. Generated quizzes and
		// regular quizzes use different notification ids.
		if (!mQuizConfiguration.isReadOnly()) {
			int notificationId = (mIsGeneratedQuiz) ? R.id.notification_user_activity_megaquiz_10d_at_20h00
					: R.id.notification_user_activity_quiz_7d_at_20h00;
			Intent intentService = new Intent(this, NotificationService.class);
			intentService.putExtra(
					NotificationService.EXTRA_NOTIFICATION_ID,
					notificationId);
			intentService
					.setAction(NotificationService.ACTION_UPDATE_NOTIFICATION);
			startService(intentService);
		}
	}

	/* Network availibility */

	/**
	 * Called when the network connectivity has been restored.
	 */

	@Override
	public void onConnectivityRestored() {

		mHasConnectivity = true;
	}

	/**
	 * Called when the network connectivity has been lost.
	 */

	@Override
	public void onConnectivityLost() {

		mHasConnectivity = false;
	}

	/**
	 * Return the current connectivity state
	 * 
	 * @return The current connectivity state
	 */
	public boolean getConnectivityState() {
		return mHasConnectivity;
	}

	/**
	 * Start getting the interstitial ad 
	 */
	protected void startIntertitielLoading() {
		// The loading view is shown before the ad is requested, so onAdFinishDisplayed and
		// refreshUI see it as visible.
		showAdsLoadingView();
		((BacApplication) getApplication()).getAdsEngine().initAds(this, this);
		((BacApplication) getApplication()).getAdsEngine().loadAds(BacAdsEngine.AdsEngineType.INTERTITIAL);
	}
	
	/**
	 * Hide the subtitle bar and schedule the call to mStartOrResumeQuizRunnable
	 */
	protected void displayWaintingAdsAndScheduleStartQuiz() {
		// On schedule un appel a reprendre le quiz dans deux secondes
		setIsDisplayedSubTitleBar(false);
		// Au cas où ?
		mHandler.removeCallbacks(mStartOrResumeQuizRunnable);

		mHandler.postDelayed(mStartOrResumeQuizRunnable, DELAY_TIME);		
	}
	
	protected void showAdsLoadingView() {
		mContentLayout.setVisibility(View.GONE);
		mAdsLoadingLayout.setVisibility(View.VISIBLE);
		setIsDisplayedSubTitleBar(false);
	}
	
	protected void hideAdsLoadingView() {
		// The guard makes this a no-op when content is already visible, so the subtitle bar is not
		// re-shown on every call.
		if ( mContentLayout.getVisibility() != View.VISIBLE) {
			mContentLayout.setVisibility(View.VISIBLE);
			mAdsLoadingLayout.setVisibility(View.GONE);
			setIsDisplayedSubTitleBar(true);
		}
	}

}
