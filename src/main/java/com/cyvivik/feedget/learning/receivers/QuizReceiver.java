/*
 * Carries the two local broadcasts of a quiz attempt being marked, "calculating" and then
 * "calculated", each with the user quiz id. A sender builds the intent with getIntent, a listener
 * registers an instance with the filter from getIntentFilter, and onReceive passes each matching
 * action to the QuizReceiverListener given at construction.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Local broadcasts of a quiz attempt being marked: the quiz screen sends them, the end page
 * listens (LocalBroadcastManager).
 */
public class QuizReceiver extends BroadcastReceiver {

    public static final String ACTION_QUIZ_MARK_CALCULATING = "com.cyvivik.feedget.learning.ACTION_QUIZ_MARK_CALCULATING";
    public static final String ACTION_QUIZ_MARK_CALCULATED = "com.cyvivik.feedget.learning.ACTION_QUIZ_MARK_CALCULATED";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";

    public interface QuizReceiverListener {
        void onQuizMarkCalculating(int userQuizId);

        void onQuizMarkCalculated(int userQuizId);
    }

    protected QuizReceiverListener mListener;

    public QuizReceiver(QuizReceiverListener listener) {
        mListener = listener;
    }

    /**
     * The filter has to hold both actions, because a single registration serves both listener
     * callbacks.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_QUIZ_MARK_CALCULATING);
        filter.addAction(ACTION_QUIZ_MARK_CALCULATED);
        return filter;
    }

    public static Intent getIntent(String action, int userQuizId) {
        return new Intent(action).putExtra(EXTRA_USER_QUIZ_ID, userQuizId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener or no intent there is nothing to do. An intent with any other action
        // also falls through both branches below without a call.
        if (mListener == null || intent == null) {
            return;
        }
        // A missing id extra reads as -1, so listeners get -1 when the sender gave no user quiz
        // id.
        int userQuizId = intent.getIntExtra(EXTRA_USER_QUIZ_ID, -1);
        if (ACTION_QUIZ_MARK_CALCULATING.equals(intent.getAction())) {
            mListener.onQuizMarkCalculating(userQuizId);
        } else if (ACTION_QUIZ_MARK_CALCULATED.equals(intent.getAction())) {
            mListener.onQuizMarkCalculated(userQuizId);
        }
    }
}
