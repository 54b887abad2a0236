/*
 * Quiz list for generated quizzes: its factory marks the arguments as a generated quiz, and every
 * start shows the tutorial with id didacticiel_id_megaquiz.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.os.Bundle;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.utils.TutorialUtils;

public class BacGeneratedQuizListFragment extends BacQuizListFragment {

	public static final String TAG = BacGeneratedQuizListFragment.class.getSimpleName();

	public static BacGeneratedQuizListFragment newInstance(int categoryId) {
		BacGeneratedQuizListFragment frag = new BacGeneratedQuizListFragment();
		Bundle b = new Bundle();
		// Only the category id changes from call to call; the generated flag and the list mode
		// code 0 are fixed.
		b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", true);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", 0);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TutorialUtils.displayTutorial(getActivity(), R.id.didacticiel_id_megaquiz);
	}

}
