package com.cyvivik.digischool.bac.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cyvivik.digischool.bac.ui.fragments.BacQuestionFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacQuizEndFragment;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.GenericFragment;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;

public class BacQuestionCursorAdapter extends QuestionCursorAdapter {

    /**
     * Instantiates a new local question cursor adapter.
     *
     * @param fm                the fm
     * @param quizConfiguration the quiz configuration
     * @param iCategoryId       the i category id
     * @param iMode             the mode
     * @param isGeneratedQuiz   the is generated quiz
     */
    public BacQuestionCursorAdapter(FragmentManager fm, QuizConfiguration quizConfiguration, int iCategoryId,
                                    int iMode, boolean isGeneratedQuiz) {
        super(fm, quizConfiguration, iCategoryId, iMode, isGeneratedQuiz);
    }

    /**
     * Pages 0 to size-1 are questions, page size is the end fragment, and any other position gets
     * a question fragment with id -1. With 10 questions, pages 0-9 are questions, 10 is the end
     * page and 11 is empty.
     */
    @Override
    public Fragment getItem(int position) {
        GenericFragment fragment;
        // mQuestions must not be null here: when it is, the end-page test below reads its size and
        // throws.
        if (mQuestions != null && position >= 0 && position < mQuestions.size()) {
            // Create fragment object
            final Question question = mQuestions.get(position);
            int questionId = question.getId();

            // Question pages get only the user quiz id; the end page also receives mQuizId and the
            // list mode.
            fragment = BacQuestionFragment.createInstance(mCategoryId, mIsGeneratedQuiz, mUserQuizId, questionId, mQuizConfiguration);

        } else if (position == mQuestions.size()) {
            //create fragment result
            BacQuizEndFragment frag = BacQuizEndFragment.createInstance(mCategoryId, mIsGeneratedQuiz, mQuizId,
                    mUserQuizId, mQuizListMode, mQuizConfiguration);
            // The lesson id is set after construction because createInstance takes none.
            frag.setLessonId(mLessonId);
            fragment = frag;
        } else {
            // Create empty fragment object
            fragment = BacQuestionFragment.createInstance(mCategoryId, mIsGeneratedQuiz, mUserQuizId, -1, mQuizConfiguration);
        }
        return fragment;
    }

}
