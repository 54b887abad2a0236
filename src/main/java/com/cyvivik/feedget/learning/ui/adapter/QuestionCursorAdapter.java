/*
 * Supplies the pages of a quiz attempt to a ViewPager, creating each fragment on demand from the
 * stored question list and attempt ids. The list is empty until swapQuestions is called.
 * setLessonId only reaches end pages created after the call.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuestionFragment;
import com.cyvivik.feedget.learning.ui.QuizEndFragment;

import java.util.List;

/**
 * Pages of a quiz attempt: one page per question (0..n-1), then the end page (n).
 */
public class QuestionCursorAdapter extends FragmentStatePagerAdapter {

    /**
     * Null until swapQuestions is called. Until then getCount reports no pages, so getItem is
     * never asked for one.
     */
    protected List<Question> mQuestions;
    protected QuizConfiguration mQuizConfiguration;
    protected int mCategoryId;
    protected int mQuizListMode;
    /**
     * Stays -1 until setLessonId or swapQuestions sets it.
     */
    protected int mLessonId = -1;
    protected int mQuizId = -1;
    protected int mUserQuizId = -1;
    protected boolean mIsGeneratedQuiz;

    public QuestionCursorAdapter(FragmentManager fm, QuizConfiguration quizConfiguration, int categoryId, int mode, boolean isGeneratedQuiz) {
        super(fm);
        mQuizConfiguration = quizConfiguration;
        mCategoryId = categoryId;
        mQuizListMode = mode;
        mIsGeneratedQuiz = isGeneratedQuiz;
    }

    public void setLessonId(int lessonId) {
        mLessonId = lessonId;
    }

    /**
     * Sets the questions of the attempt userQuizId of the quiz quizId, in their quiz order.
     */
    public void swapQuestions(int quizId, int userQuizId, List<Question> questions) {
        mQuizId = quizId;
        mUserQuizId = userQuizId;
        mQuestions = questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One page per question plus the end page. Five questions give six pages: positions 0 to 4
        // are the questions and 5 is the end page.
        return mQuestions == null ? 0 : mQuestions.size() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        if (position < mQuestions.size()) {
            // A question page is built from the question's id rather than the Question object,
            // together with the category, the attempt id and the configuration.
            return QuestionFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mUserQuizId, mQuestions.get(position).getId(), mQuizConfiguration);
        }
        QuizEndFragment fragment = QuizEndFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mQuizId, mUserQuizId, mQuizListMode, mQuizConfiguration);
        fragment.setLessonId(mLessonId);
        return fragment;
    }
}
