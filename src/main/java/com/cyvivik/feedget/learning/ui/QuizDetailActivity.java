package com.cyvivik.feedget.learning.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizQuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserQuizTable;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;
import com.cyvivik.feedget.learning.ui.views.BlockableViewPager;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Screen of a quiz attempt: a pager of the questions, then the end page. The attempt given by the
 * start intent is resumed; with user quiz id 0 a new one is created (with its own questions for a
 * generated quiz). Answers are checked as the QuizConfiguration says; the attempt's mark and
 * current question are kept in user_quiz. Reaching the end page ends the attempt: its mark is
 * stored and the end-quiz and category progress events are broadcast. In read-only mode a
 * finished attempt is only shown.
 */
public class QuizDetailActivity extends GenericActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ViewPager.OnPageChangeListener {

    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    public static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_QUIZ_CONFIGURATION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION";
    /** Page shown first in read-only mode. */
    public static final String EXTRA_QUESTION_POSITION = "com.cyvivik.feedget.learning.EXTRA_QUESTION_POSITION";
    protected static final String STATE_PAGE = "com.cyvivik.feedget.learning.STATE_PAGE";
    protected static final int LOADER_QUIZ_DETAIL_ID = 1306241517;
    protected static final int MENU_LESSON_ID = 1306241518;

    protected QuizConfiguration mQuizConfiguration;
    protected BlockableViewPager mViewPager;
    protected QuestionCursorAdapter mAdapter;
    protected int mCategoryId;
    protected int mQuizListMode;
    protected int mLessonId;
    protected int mQuizId;
    protected int mUserQuizId;
    protected boolean mIsGeneratedQuiz;
    protected Quiz mQuiz;
    protected int mCurrentShownPageIndex;
    /** Selected answer ids of each answered question of the attempt. */
    protected Map<Integer, Set<Integer>> mUserAnswers = new HashMap<Integer, Set<Integer>>();
    protected boolean mIsNewAttempt;
    protected int mPendingPageIndex = -1;
    protected Intent mLessonIntent;

    /**
     * The intent opening an attempt of a quiz (userQuizId 0: a new attempt). Its MIME type (item
     * ".quiz", or ".generated_quiz") routes it to the app's quiz screen.
     */
    public static Intent getQuizIntent(int categoryId, int lessonId, int quizListMode, boolean isGeneratedQuiz, int quizId, int userQuizId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(QuizTable.buildQuizUriWithIdAndUserQuizId(quizId, userQuizId, isGeneratedQuiz),
                "vnd.android.cursor.item" + LearningContract.VENDOR_NAME + (isGeneratedQuiz ? ".generated_quiz" : ".quiz"));
        return intent.putExtra(EXTRA_CATEGORY_ID, categoryId).putExtra(EXTRA_LESSON_ID, lessonId)
                .putExtra(EXTRA_QUIZ_LIST_MODE, quizListMode).putExtra(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz)
                .putExtra(EXTRA_QUIZ_ID, quizId).putExtra(EXTRA_USER_QUIZ_ID, userQuizId);
    }

    /**
     * The configuration used when the start intent gives none.
     */
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        return new QuizConfiguration.Builder().setIsNoAnswerAllowed(true).setIsShowValidAnswerEnabled(true)
                .setIsAutoAdvanceEnabledExceptInValidationMode(true).setValidationMode(Quiz.ValidationMode.ByQuestion).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mCategoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, -1);
        mLessonId = intent.getIntExtra(EXTRA_LESSON_ID, -1);
        mQuizListMode = intent.getIntExtra(EXTRA_QUIZ_LIST_MODE, 0);
        mQuizId = intent.getIntExtra(EXTRA_QUIZ_ID, -1);
        mUserQuizId = intent.getIntExtra(EXTRA_USER_QUIZ_ID, 0);
        mIsGeneratedQuiz = intent.getBooleanExtra(EXTRA_IS_GENERATED_QUIZ, false);
        mQuizConfiguration = intent.getParcelableExtra(EXTRA_QUIZ_CONFIGURATION);
        if (mQuizConfiguration == null) {
            mQuizConfiguration = makeDefaultQuizConfiguration();
        }
        if (savedInstanceState != null) {
            // the attempt created before a recreation is resumed, not created again
            mUserQuizId = savedInstanceState.getInt(EXTRA_USER_QUIZ_ID, mUserQuizId);
            mPendingPageIndex = savedInstanceState.getInt(STATE_PAGE, -1);
        }
        setContentView(R.layout.learning_quiz_detail_activity);
        initActionBar();
        bindView();
    }

    /**
     * Binds the pager (R.id.question_pager) to its adapter.
     */
    protected void bindView() {
        mViewPager = (BlockableViewPager) findViewById(R.id.question_pager);
        mAdapter = new QuestionCursorAdapter(getSupportFragmentManager(), mQuizConfiguration, mCategoryId, mQuizListMode, mIsGeneratedQuiz);
        mAdapter.setLessonId(mLessonId);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_USER_QUIZ_ID, mUserQuizId);
        outState.putInt(STATE_PAGE, mQuiz != null ? mCurrentShownPageIndex : mPendingPageIndex);
    }

    /**
     * (Re)loads the quiz.
     */
    protected void refreshUI() {
        restartLoader();
    }

    protected void restartLoader() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_QUIZ_ID, mQuizId);
        args.putInt(EXTRA_USER_QUIZ_ID, mUserQuizId);
        args.putBoolean(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
        Utils.restartLoader(this, LOADER_QUIZ_DETAIL_ID, args, this);
        loadLessonLink();
    }

    /**
     * The lesson the quiz belongs to, opened from the menu when the configuration gives lesson
     * access.
     */
    protected void loadLessonLink() {
        mLessonIntent = mQuizConfiguration.isLessonAccessEnabled() && mLessonId > 0
                ? IntentUtils.getLessonIntent(mCategoryId, mLessonId) : null;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mLessonIntent != null) {
            menu.add(Menu.NONE, MENU_LESSON_ID, Menu.NONE, R.string.learning_quiz_lesson).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_LESSON_ID && mLessonIntent != null) {
            startActivity(mLessonIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != LOADER_QUIZ_DETAIL_ID) {
            return null;
        }
        setRefreshingState(true);
        return new QuizLoader(this, args.getInt(EXTRA_QUIZ_ID), args.getInt(EXTRA_USER_QUIZ_ID),
                args.getBoolean(EXTRA_IS_GENERATED_QUIZ), mQuizConfiguration.isReadOnly());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() != LOADER_QUIZ_DETAIL_ID) {
            return;
        }
        setRefreshingState(false);
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        QuizLoader quizLoader = (QuizLoader) loader;
        boolean isFirstLoad = mQuiz == null;
        mQuiz = Quiz.createFromCursor(cursor);
        mQuiz.setIsGenerated(mIsGeneratedQuiz);
        mQuiz.setQuestions(quizLoader.mQuestions);
        mQuiz.setNbQuestion(quizLoader.mQuestions.size());
        mUserQuizId = mQuiz.getUserQuizId();
        mUserAnswers = quizLoader.mUserAnswers;
        if (isFirstLoad) {
            mIsNewAttempt = quizLoader.mIsNewAttempt;
            mAdapter.swapQuestions(mQuizId, mUserQuizId, mQuiz.getQuestions());
            displayQuiz();
            startOrResumeQuiz();
        }
        if (mQuiz.isEnded()) {
            broadcastQuizState(QuizReceiver.ACTION_QUIZ_MARK_CALCULATED);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Called once the quiz is loaded for the first time.
     */
    protected void displayQuiz() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows the page to start with: the current question of the attempt, the end page of a
     * finished one, or EXTRA_QUESTION_POSITION in read-only mode. A new attempt sends the start
     * event.
     */
    protected void startOrResumeQuiz() {
        if (mIsNewAttempt) {
            KTLearningApplication.getInstance().getLearningProgressEngine().sendStartQuizEvent(this, mQuizId, mIsGeneratedQuiz);
        }
        int page = mQuizConfiguration.isReadOnly() ? getIntent().getIntExtra(EXTRA_QUESTION_POSITION, 0)
                : mQuiz.isEnded() ? mQuiz.getNbQuestion() : mQuiz.getCurrentQuestionIndex();
        showQuestionAt(mPendingPageIndex >= 0 ? mPendingPageIndex : page);
        mPendingPageIndex = -1;
    }

    protected void showQuestionAt(int position) {
        mCurrentShownPageIndex = position;
        mViewPager.setCurrentItem(position, false);
    }

    @Override
    public void onPageSelected(int position) {
        dispatchPageChanged(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A page is shown: the attempt keeps it as its current question; the end page ends it. When
     * no answer is allowed, the user is brought back to the first unanswered question.
     */
    protected void dispatchPageChanged(int newPosition) {
        mCurrentShownPageIndex = newPosition;
        if (!canAnswer()) {
            return;
        }
        List<Question> questions = mQuiz.getQuestions();
        if (!mQuizConfiguration.isNoAnswerAllowed()) {
            for (int i = 0; i < newPosition && i < questions.size(); i++) {
                if (!mUserAnswers.containsKey(questions.get(i).getId())) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
        if (newPosition >= questions.size()) {
            endQuiz();
        } else {
            mQuiz.setCurrentQuestionIndex(newPosition);
            saveUserQuiz();
        }
    }

    /**
     * True while the shown attempt can still be answered.
     */
    public boolean canAnswer() {
        return mQuiz != null && !mQuiz.isEnded() && !mQuizConfiguration.isReadOnly();
    }

    /**
     * Called by a question page once the answers to its question are stored: updates the mark
     * of the attempt and goes on to the next page (always when validating the whole quiz at the
     * end, else when auto advance is enabled and, unless always enabled, the page does not show
     * the correction).
     */
    public void onQuestionAnswered(int questionId, Set<Integer> answerIds, boolean isValidationShown) {
        if (!canAnswer()) {
            return;
        }
        mUserAnswers.put(questionId, answerIds);
        mQuiz.setCurrentMark(KTLearningApplication.getInstance().getQuizMarkEngine().calculateQuizMark(mQuiz, mUserAnswers));
        saveUserQuiz();
        if (mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.ByQuiz || mQuizConfiguration.isAlwaysAutoAdvanceEnabled()
                || (mQuizConfiguration.isAutoAdvanceEnabledExceptInValidationMode() && !isValidationShown)) {
            showNextQuestion(questionId);
        }
    }

    /**
     * Shows the page following the question.
     */
    public void showNextQuestion(int questionId) {
        List<Question> questions = mQuiz == null ? new ArrayList<Question>() : mQuiz.getQuestions();
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getId() == questionId) {
                mViewPager.setCurrentItem(i + 1);
                return;
            }
        }
    }

    /**
     * Ends the attempt: stores its mark (and best mark) and end time, then broadcasts the end-quiz
     * event and the progress of the category.
     */
    protected void endQuiz() {
        final long now = System.currentTimeMillis();
        final float mark = KTLearningApplication.getInstance().getQuizMarkEngine().calculateQuizMark(mQuiz, mUserAnswers);
        mQuiz.setCurrentMark(mark);
        mQuiz.setBestMark(Math.max(mark, mQuiz.getBestMark()));
        mQuiz.setEndTime(now);
        mQuiz.setLength(now - mQuiz.getStartTime());
        mQuiz.setCurrentQuestionIndex(mQuiz.getNbQuestion());
        final ContentValues values = getUserQuizValues();
        final Uri uri = UserQuizTable.buildUserQuizUriWithId(mUserQuizId);
        final ContentResolver resolver = getContentResolver();
        final LearningProgressEngine progressEngine = KTLearningApplication.getInstance().getLearningProgressEngine();
        final int categoryId = mIsGeneratedQuiz ? -1 : mCategoryId;
        broadcastQuizState(QuizReceiver.ACTION_QUIZ_MARK_CALCULATING);
        new AsyncTask<Void, Void, float[]>() {
            @Override
            protected float[] doInBackground(Void... params) {
                float oldProgress = categoryId > 0 ? progressEngine.getCategoryQuizProgress(resolver, categoryId) : 0;
                resolver.update(uri, values, null, null);
                return new float[]{oldProgress, categoryId > 0 ? progressEngine.getCategoryQuizProgress(resolver, categoryId) : 0};
            }

            @Override
            protected void onPostExecute(float[] progress) {
                sendEndQuizEvent();
                if (categoryId > 0) {
                    progressEngine.sendUpdateCategoryQuizProgressEvent(QuizDetailActivity.this, categoryId, progress[0], progress[1]);
                }
                broadcastQuizState(QuizReceiver.ACTION_QUIZ_MARK_CALCULATED);
            }
        }.execute();
    }

    /**
     * Broadcasts the end-quiz progress event with the attempt's mark.
     */
    protected void sendEndQuizEvent() {
        KTLearningApplication.getInstance().getLearningProgressEngine().sendEndQuizEvent(this, mQuizId, mIsGeneratedQuiz, mQuiz.getCurrentMark());
    }

    protected void broadcastQuizState(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(QuizReceiver.getIntent(action, mUserQuizId));
    }

    protected ContentValues getUserQuizValues() {
        ContentValues values = new ContentValues();
        values.put("current_question_index", mQuiz.getCurrentQuestionIndex());
        values.put("current_mark", mQuiz.getCurrentMark());
        values.put("best_mark", mQuiz.getBestMark());
        values.put("end_time", mQuiz.getEndTime());
        values.put("length", mQuiz.getEndTime() > 0 ? mQuiz.getLength() : System.currentTimeMillis() - mQuiz.getStartTime());
        return values;
    }

    protected void saveUserQuiz() {
        getContentResolver().update(UserQuizTable.buildUserQuizUriWithId(mUserQuizId), getUserQuizValues(), null, null);
    }

    /**
     * The selected answer ids of each answered question of an attempt (questionId > 0: of that
     * question only). A question validated without answer has an empty set.
     */
    public static Map<Integer, Set<Integer>> loadUserAnswers(ContentResolver resolver, int userQuizId, int questionId) {
        Map<Integer, Set<Integer>> answers = new HashMap<Integer, Set<Integer>>();
        Cursor c = resolver.query(UserQuizTable.buildUserAnswerListUriWithUserQuizId(userQuizId),
                new String[]{"user_answer.question_fk_id", "user_answer.answer_fk_id"},
                questionId > 0 ? "user_answer.question_fk_id=?" : null, questionId > 0 ? new String[]{String.valueOf(questionId)} : null, null);
        if (c != null) {
            while (c.moveToNext()) {
                Set<Integer> selected = answers.get(c.getInt(0));
                if (selected == null) {
                    selected = new HashSet<Integer>();
                    answers.put(c.getInt(0), selected);
                }
                if (!c.isNull(1)) {
                    selected.add(c.getInt(1));
                }
            }
            c.close();
        }
        return answers;
    }

    /**
     * Loads a quiz (QuizTable.PROJ_DETAIL) with one attempt, creating the attempt when none is
     * given (unless read only), and the attempt's questions with their answers and the user's
     * answers. Loaded once: later changes of the attempt are made by the screen itself.
     */
    public static class QuizLoader extends CursorLoader {
        protected final int mQuizId;
        protected final boolean mIsGeneratedQuiz;
        protected final boolean mIsReadOnly;
        protected int mUserQuizId;
        protected boolean mIsNewAttempt;
        protected List<Question> mQuestions = new ArrayList<Question>();
        protected Map<Integer, Set<Integer>> mUserAnswers = new HashMap<Integer, Set<Integer>>();

        public QuizLoader(Context context, int quizId, int userQuizId, boolean isGeneratedQuiz, boolean isReadOnly) {
            super(context);
            mQuizId = quizId;
            mUserQuizId = userQuizId;
            mIsGeneratedQuiz = isGeneratedQuiz;
            mIsReadOnly = isReadOnly;
            setProjection(QuizTable.PROJ_DETAIL.COLS);
        }

        @Override
        public Cursor loadInBackground() {
            ContentResolver resolver = getContext().getContentResolver();
            if (mUserQuizId <= 0 && !mIsReadOnly) {
                mUserQuizId = createAttempt(resolver);
                mIsNewAttempt = mUserQuizId > 0;
            }
            int userQuizId = Math.max(mUserQuizId, 0);
            setUri(QuizTable.buildQuizUriWithIdAndUserQuizId(mQuizId, userQuizId, mIsGeneratedQuiz));
            List<Question> questions = new ArrayList<Question>();
            Cursor c = resolver.query(mIsGeneratedQuiz
                    ? GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(mQuizId, userQuizId)
                    : QuizTable.buildQuizQuestionListUriWithQuizId(mQuizId), QuestionTable.PROJ_LIST.COLS, null, null, null);
            for (Question item : Question.createListFromCursor(c)) {
                Question question = QuestionFragment.loadQuestion(resolver, item.getId());
                if (question != null) {
                    questions.add(question);
                }
            }
            if (c != null) {
                c.close();
            }
            mQuestions = questions;
            mUserAnswers = loadUserAnswers(resolver, userQuizId, -1);
            return super.loadInBackground();
        }

        protected int createAttempt(ContentResolver resolver) {
            if (mIsGeneratedQuiz) {
                return KTLearningApplication.getInstance().getQuizGeneratorEngine().createGeneratedQuiz(resolver, mQuizId);
            }
            ContentValues values = new ContentValues();
            values.put("start_time", System.currentTimeMillis());
            Uri uri = resolver.insert(QuizTable.buildUserQuizListUriWithQuizId(mQuizId, false), values);
            return uri == null ? -1 : Integer.parseInt(UserQuizTable.getUserQuizId(uri));
        }

        @Override
        public void onContentChanged() {
            // the shown attempt is written by the screen itself: no reload
        }
    }
}
