/*
 * Converts learning-progress broadcasts into user events and forwards them to a gamification
 * service in the same package. onReceive matches the action against five overridable getters,
 * builds a BacUserEvent from the extras for the match, and starts a service whose action comes
 * from getActionEvent, carrying that event. The static builders create the start-quiz, end-quiz
 * and share-score intents, with action strings taken from the application's learning progress
 * engine. Those strings must equal what the getters return for the event to be recognised.
 */
package com.cyvivik.digischool.bac.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.BacLearningProgressEngine;
import com.cyvivik.digischool.bac.model.BacUserEvent;
import com.cyvivik.feedget.gamification.model.UserEvent;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;

public class ProgressEventReceiver extends ProgressReceiver {

	protected static final boolean DEBUG_MODE = false;
	private static final String TAG = ProgressEventReceiver.class.getSimpleName();

	public static final String ACTION_QUIZ_PAUSE = "com.cyvivik.digischool.bac.ACTION_QUIZ_PAUSE";
	public static final String ACTION_CATEGORY_CHANGE_STATE = "com.cyvivik.digischool.bac.ACTION_CATEGORY_CHANGE_STATE";
	public static final String ACTION_QUIZ_END = "com.cyvivik.digischool.bac.ACTION_QUIZ_END";
	public static final String ACTION_QUIZ_START = "com.cyvivik.digischool.bac.ACTION_QUIZ_START";
	public static final String ACTION_SHARE_SCORE = "com.cyvivik.digischool.bac.ACTION_SHARE_SCORE";
	public static final String ACTION_CATEGORY_OPEN = "com.cyvivik.digischool.bac.ACTION_CATEGORY_OPEN";
	public static final String ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS = "com.cyvivik.digischool.bac.ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";
	public static final String ACTION_LESSON_OPEN = "com.cyvivik.digischool.bac.ACTION_LESSON_OPEN";

	public static final String EXTRA_QUIZ_MAX_MARK = "com.cyvivik.digischool.bac.EXTRA_QUIZ_MAX_MARK";
	public static final String EXTRA_IS_COMPLETE_QUIZ = "com.cyvivik.digischool.bac.EXTRA_IS_COMPLETE_QUIZ";
	public static final String EXTRA_IS_PREMIUM_QUIZ = "com.cyvivik.digischool.bac.EXTRA_IS_PREMIUM_QUIZ";
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			// A broadcast without extras is dropped even when its action matches, because every
			// event factory reads from the bundle.
			if(extras != null) {
				// Stays null when no action matches, and then the service start below is skipped;
				// the same happens if a factory returns null.
				UserEvent userEvent = null;

				String action = intent.getAction();
				// Matching is case-insensitive and stops at the first match. Only the five getter
				// actions produce an event; the pause, category-state and category-open actions
				// fall through with no event.
				if (getActionUpdateCategoryQuizProgress().equalsIgnoreCase(action)) {
					userEvent = BacUserEvent.createFromProgressCategoryEvent(extras);
				}
				else if (getActionOpenLesson().equalsIgnoreCase(action)) {
					userEvent = BacUserEvent.createFromReadLessonEvent(extras);
				}
				else if (getActionEndQuiz().equalsIgnoreCase(action)) {
					userEvent = BacUserEvent.createFromFinishQuizEvent(extras);
				}
				else if (getActionStartQuiz().equalsIgnoreCase(action)) {
					userEvent = BacUserEvent.createFromStartQuizEvent(extras);
				}
				else if (getActionShareScore().equalsIgnoreCase(action)) {
					userEvent = BacUserEvent.createFromShareScoreEvent(extras);
				}

				if(userEvent != null) {
					Intent gamificationService = new Intent();
					// Android 5.0 and later reject implicit service intents, so setPackage is
					// needed for startService to accept this action-only intent.
					gamificationService.setAction(getActionEvent()).setPackage(context.getPackageName());
					gamificationService.putExtra("com.cyvivik.feedget.gamification.EXTRA_USER_EVENT", userEvent);
					context.startService(gamificationService);
				}
			}
		}
	}
	
	/**
	 * Subclasses can override this and the five action getters to reuse the same routing with
	 * different action strings.
	 */
	protected String getActionEvent() {
		return "com.cyvivik.digischool.bac.ACTION_EVENT";
	}

	/**
	 * Casts the application's engine to BacLearningProgressEngine to reach the share action; the
	 * intent carries only the timestamp.
	 */
	public static Intent getShareScoreEvent(long timestamp) {
		Intent shareScoreEvent = new Intent(((BacLearningProgressEngine) BacApplication.getInstance().getLearningProgressEngine()).getShareMarkAction());
		shareScoreEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
		return shareScoreEvent;
	}

	/**
	 * Uses the library's extra keys for the id, timestamp and generated flag, and this class's
	 * keys for the complete and premium flags.
	 */
	public static Intent getStartQuizEvent(int quizId, long timestamp, boolean isGeneratedQuiz, boolean isPremiumQuiz, boolean isCompletedQuiz) {
		Intent startQuizEvent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getStartQuizAction());
		startQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
		startQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
		startQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
		startQuizEvent.putExtra(EXTRA_IS_COMPLETE_QUIZ, isCompletedQuiz);
		startQuizEvent.putExtra(EXTRA_IS_PREMIUM_QUIZ, isPremiumQuiz);
		return startQuizEvent;
	}

	/**
	 * The mark and max mark are stored as floats, so a reader must use getFloatExtra to get them
	 * back.
	 */
	public static Intent getEndQuizEvent(int quizId, int userQuizId, float mark, long timestamp, boolean isGeneratedQuiz, float maxMark) {
		Intent endQuizEvent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getEndQuizAction());
		endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
		endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK", mark);
		endQuizEvent.putExtra(EXTRA_QUIZ_MAX_MARK, maxMark);
		endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
		endQuizEvent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);

		return endQuizEvent;
	}
	
	protected String getActionUpdateCategoryQuizProgress() {
		return ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS;
	}
	
	protected String getActionOpenLesson() {
		return ACTION_LESSON_OPEN;
	}
	
	protected String getActionStartQuiz() {
		return ACTION_QUIZ_START;
	}
	
	protected String getActionEndQuiz() {
		return ACTION_QUIZ_END;
	}
	
	protected String getActionShareScore() {
		return ACTION_SHARE_SCORE;
	}
}
