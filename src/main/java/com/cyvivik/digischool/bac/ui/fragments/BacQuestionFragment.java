/*
 * Builds question screens whose arguments carry the category id, user quiz id, question id,
 * generated quiz flag and a parcelable quiz configuration. Touching an image medium does nothing
 * here, because its handler is overridden with an empty body.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.os.Bundle;
import android.widget.ImageView;

import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuestionFragment;

public class BacQuestionFragment extends QuestionFragment {

	/**
	 * Returns the base type for callers that expect a QuestionFragment. createInstance builds the
	 * arguments.
	 */
	public static QuestionFragment newInstance(int categoryId,
			boolean isGeneratedQuiz, int userQuizId, int questionId,
			QuizConfiguration quizConfiguration) {
		return BacQuestionFragment.createInstance(categoryId, isGeneratedQuiz, userQuizId, questionId, quizConfiguration);
	}

	public static BacQuestionFragment createInstance(int categoryId,
			boolean isGeneratedQuiz, int userQuizId, int questionId,
			QuizConfiguration quizConfiguration) {
		BacQuestionFragment frag = new BacQuestionFragment();
		Bundle b = new Bundle();
		b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", questionId);
		b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ",
				isGeneratedQuiz);
		// Stored as a Parcelable, so the configuration is rebuilt from the arguments Bundle
		// whenever the framework recreates the fragment.
		b.putParcelable("com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION", quizConfiguration);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onImageMediaTouched(Media touchedMedia,
			ImageView imageView) {
	}

	
}
