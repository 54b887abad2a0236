/*
 * Binds the generic progress event receiver to bac_es action strings. Each overridden getter
 * returns one of the action names declared here, so the inherited event handling reacts to intents
 * carrying these bac_es actions instead of another app's.
 */
package com.cyvivik.digischool.bac_es.receivers;

import com.cyvivik.digischool.bac.receivers.ProgressEventReceiver;

/**
 * Broadcast receiver for all progress event (start/stop quiz, share on social
 * network, level success, etc.)
 */
public class BacESProgressEventReceiver extends ProgressEventReceiver {

	/**
	 * Every action name carries the com.cyvivik.digischool.bac_es prefix, which keeps it distinct
	 * from same-named actions of other apps built on the same base receiver.
	 */
	public static final String ACTION_CATEGORY_OPEN = "com.cyvivik.digischool.bac_es.ACTION_CATEGORY_OPEN";
	public static final String ACTION_LESSON_OPEN = "com.cyvivik.digischool.bac_es.ACTION_LESSON_OPEN";
	public static final String ACTION_SHARE_SCORE = "com.cyvivik.digischool.bac_es.ACTION_SHARE_SCORE";
	public static final String ACTION_PURCHASE_PREMIUM = "com.cyvivik.digischool.bac_es.ACTION_PURCHASE_PREMIUM";
	public static final String ACTION_QUIZ_START = "com.cyvivik.digischool.bac_es.ACTION_QUIZ_START";
	public static final String ACTION_QUIZ_PAUSE = "com.cyvivik.digischool.bac_es.ACTION_QUIZ_PAUSE";
	public static final String ACTION_QUIZ_END = "com.cyvivik.digischool.bac_es.ACTION_QUIZ_END";
	/** changes the category state */
	public static final String ACTION_CATEGORY_CHANGE_STATE = "com.cyvivik.digischool.bac_es.ACTION_CATEGORY_CHANGE_STATE";


	/** updates the authorized quiz progress of a category */
	public static final String ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS = "com.cyvivik.digischool.bac_es.ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";



	@Override
	protected String getActionEvent() {
		// Unlike the other getters, this one returns a literal rather than a public constant, so
		// other classes cannot refer to this action by name.
		return "com.cyvivik.digischool.bac_es.ACTION_EVENT";
	}

	@Override
	protected String getActionUpdateCategoryQuizProgress() {
		return ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS;
	}

	@Override
	protected String getActionOpenLesson() {
		return ACTION_LESSON_OPEN;
	}

	@Override
	protected String getActionStartQuiz() {
		return ACTION_QUIZ_START;
	}

	@Override
	protected String getActionEndQuiz() {
		return ACTION_QUIZ_END;
	}

	@Override
	protected String getActionShareScore() {
		return ACTION_SHARE_SCORE;
	}


	
}
