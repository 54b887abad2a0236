/*
 * End-of-quiz screen for the Bac app, built on the shared QuizEndFragment: it shows the mark
 * against the maximum, offers a share action, and labels the next-quiz button. createInstance
 * packs category, quiz, user-quiz, mode and configuration into the arguments Bundle under the
 * learning library's extra keys. displayCalculatingMark hides the score block and displayResult
 * shows it again, filling in the marks. displayResult also stores the quiz and turns on the
 * options menu, so the share item (which reads mQuiz) only appears once a result is known.
 * Returning from the share activity broadcasts a progress event.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.BacNextQuizCursorLoader;
import com.cyvivik.digischool.bac.receivers.ProgressEventReceiver;
import com.cyvivik.digischool.bac.utils.BacIntentUtils;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.loaders.NextGeneratedQuizCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.ui.ConfirmationRestartQuizDialogFragment;
import com.cyvivik.feedget.learning.ui.QuizEndFragment;

import java.text.DecimalFormat;
import java.util.Date;

public class BacQuizEndFragment extends QuizEndFragment implements LoaderManager.LoaderCallbacks<Cursor>, QuizReceiver.QuizReceiverListener, ConfirmationRestartQuizDialogFragment.ConfirmationRestartQuizDialogFragmentContract {
	// CONSTANTS
	public static final String TAG = BacQuizEndFragment.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;
	/**
	 * Request code for the share launch; onActivityResult matches it to know the user came back
	 * from sharing.
	 */
	private static final int REQUEST_LAUNCH_SHARE = 1030;
	
	// RUNTIME
	private Quiz mQuiz = null;
	/**
	 * Keeps at most one decimal digit and drops a trailing zero, e.g. 14.0 gives "14" and 13.46
	 * gives "13.5".
	 */
	DecimalFormat mDecimalFormat = new DecimalFormat("#.#");
	
	// UI
	protected RelativeLayout mQuizRateRL;
	protected TextView mTotalRate;

	public static QuizEndFragment newInstance(int categoryId, boolean isGeneratedQuiz, int quizId, int userQuizId, int mode, QuizConfiguration configuration){

		return createInstance(categoryId,isGeneratedQuiz,quizId, userQuizId, mode, configuration);
	}

	/**
	 * The arguments Bundle is used rather than constructor fields so the values survive the
	 * fragment being recreated by the system.
	 */
	public static BacQuizEndFragment createInstance(int categoryId, boolean isGeneratedQuiz, int quizId, int userQuizId, int mode, QuizConfiguration quizConfiguration){
		BacQuizEndFragment frag = new BacQuizEndFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		bundle.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
		bundle.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
		bundle.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
		bundle.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mode);
		bundle.putParcelable("com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION", quizConfiguration);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	protected boolean needContentAccessManaging() {
		return true;
	}


	@Override
	protected void bindView(View view) {
		super.bindView(view);
		mQuizRateRL = (RelativeLayout)view.findViewById(R.id.quiz_rate_rl);
		mTotalRate = (TextView)view.findViewById(R.id.total_rate);
	}

	/*
	 * if this method is overridden, don't forget to use onOptionsItemSelected to handle action
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	/**
	 * Only the share item is handled here; every item, share included, still goes on to the
	 * superclass and its result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		if (menuItemId == R.id.share) {
			Intent shareApp = BacIntentUtils.getShareQuizMarkIntent(getActivity(), mQuiz.getName(), mQuiz.getCurrentMark(), mQuiz.getTotalMark());
			// Started for a result so that coming back from the share chooser reaches
			// onActivityResult and triggers the progress event.
			startActivityForResult(shareApp, REQUEST_LAUNCH_SHARE);
		}
		return super.onOptionsItemSelected(item);
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	//back from sharing the quiz score: notify the progress event
    	if (requestCode == REQUEST_LAUNCH_SHARE){
    		sendShareMarkQuizEvent();
    	}
    }

	private void sendShareMarkQuizEvent() {
		// The event is stamped with the current time in milliseconds; it is not sent once the
		// fragment has lost its activity or been detached.
		Intent shareMarkQuizEvent = ProgressEventReceiver.getShareScoreEvent(new Date().getTime());
		if (getActivity() != null && !isDetached())
			getActivity().sendBroadcast(shareMarkQuizEvent);
	}
	

	@Override
	public void displayResult(Quiz quiz) {
		// If the animator is showing child 1, step back to child 0 so the score page is what the
		// user sees.
		if (mViewAnimator != null && mViewAnimator.getDisplayedChild() == 1) {
			mViewAnimator.showPrevious();
		}
		mQuizRateRL.setVisibility(View.VISIBLE);

		if (quiz != null) {
			mQuiz = quiz;
			// Invalidating the menu and enabling it here makes the share item appear only after
			// mQuiz holds a quiz.
			if (getSherlockActivity() != null) {
				getSherlockActivity().supportInvalidateOptionsMenu();
				setHasOptionsMenu(true);
			}
		}
		
		// The mark engine comes from the application singleton and supplies the maximum mark shown
		// as the total.
		QuizMarkEngine markEngine = KTLearningApplication.getInstance().getQuizMarkEngine();
		
		String formattedRateMax = mDecimalFormat.format(markEngine.calculateMaximumQuestionMark(quiz));
		String formattedCurrentMark = mDecimalFormat.format(quiz.getCurrentMark());
		
		if (mImageView != null) {
			// A mark equal to the pass mark counts as a pass: a current mark of 10 with a pass
			// mark of 10 shows the good image.
			mImageView.setImageResource(quiz.getCurrentMark() >= quiz.getPassMark() ? R.drawable.quiz_score_final_good : R.drawable.quiz_score_final_bad);
		}
		if (mRate != null) {
			mRate.setText(formattedCurrentMark);
		}
		if (mTotalRate != null) {
			mTotalRate.setText(formattedRateMax);
		}
		
	}
	
	@Override
	public void displayCalculatingMark(Quiz quiz) {
		super.displayCalculatingMark(quiz);
		mQuizRateRL.setVisibility(View.INVISIBLE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Generated quizzes find their successor from the quiz id alone; ordinary quizzes use the
		// Bac loader, which is also given the category. Any other id gets no loader.
		switch (id) {
		case LOADER_NEXT_QUIZ_ID:
			return mIsGeneratedQuiz ? new NextGeneratedQuizCursorLoader(
					getActivity(), mQuizId) : new BacNextQuizCursorLoader(
					getActivity(), mCategoryId, mQuizId);
		default:
			return null;
		}
	}
	
	@Override
	protected void onNextQuizLoaded(Cursor cursor) {
		// The superclass handles the cursor first; this override only rewrites the button text.
		super.onNextQuizLoaded(cursor);
		if (mNextBt != null && getActivity() != null) {
			// the display name is in the same column for both next quiz loaders
			int columnIndex = 1;
			// The next quiz's name is read from column 1 and inserted into the quiz_show_next
			// format string.
			String btnText = String.format(getActivity().getResources()
					.getString(R.string.quiz_show_next), cursor.getString(columnIndex));
			mNextBt.setText(btnText);
		}
	}

}
