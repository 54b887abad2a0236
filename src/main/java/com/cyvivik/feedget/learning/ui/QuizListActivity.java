package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyvivik.feedget.learning.R;

/**
 * Screen of a quiz list: the quizzes of a category (mode 0) or of a lesson (mode 1), or the
 * generated quizzes, read from the start intent extras (see IntentUtils).
 */
public class QuizListActivity extends GenericActivity {

    protected int mQuizListMode;
    protected int mCategoryId = -1;
    protected int mLessonId = -1;
    protected boolean mIsGeneratedQuiz;
    protected QuizListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mQuizListMode = intent.getIntExtra(QuizDetailActivity.EXTRA_QUIZ_LIST_MODE, 0);
        mCategoryId = intent.getIntExtra(QuizDetailActivity.EXTRA_CATEGORY_ID, -1);
        mLessonId = intent.getIntExtra(QuizDetailActivity.EXTRA_LESSON_ID, -1);
        mIsGeneratedQuiz = intent.getBooleanExtra(QuizDetailActivity.EXTRA_IS_GENERATED_QUIZ, false);
        setContentView(R.layout.learning_list_activity);
        initActionBar();
        mFragment = getAndAddFragment();
    }

    /**
     * The list fragment, added to the content view unless the fragment manager restored it.
     */
    protected QuizListFragment getAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        QuizListFragment fragment = (QuizListFragment) fm.findFragmentByTag(QuizListFragment.TAG);
        if (fragment == null) {
            fragment = QuizListFragment.newInstance(mIsGeneratedQuiz, mCategoryId, mLessonId, mQuizListMode);
            fm.beginTransaction().add(R.id.content, fragment, QuizListFragment.TAG).commit();
        }
        return fragment;
    }
}
