/*
 * Lists quizzes from one of three sources and opens the one tapped in QuizDetailActivity. onStart
 * registers a ContentAccessReceiver when access is managed and restarts the list loader, whose
 * cursor the QuizListCursorAdapter displays; onStop unregisters the receiver. A click turns the
 * row into a Bundle with getQuizBundle. With access managed, that bundle waits in mPendingQuiz
 * until the access answer arrives; otherwise it goes straight to openQuizOrAskRestart, which may
 * pass through ConfirmationRestartQuizDialogFragment before calling openQuiz. QuizEndFragment
 * reuses getQuizBundle and STATE_IS_ENDED for its next-quiz button.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.receivers.ContentAccessReceiver;
import com.cyvivik.feedget.learning.task.ContentAccessService;
import com.cyvivik.feedget.learning.ui.adapter.QuizListCursorAdapter;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * List of the quizzes of a category (mode 0), of a lesson (mode 1) or of the generated quizzes.
 * Rows hold the quiz id in column 0, its type in column 3 and the user's latest attempt in the
 * columns user_quiz_id and end_time. A click opens the quiz once its access is granted (when
 * needContentAccessManaging), after asking whether a finished quiz must be restarted (when
 * canRestartQuiz).
 */
public class QuizListFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, ContentAccessReceiver.ContentAccessReceiverListener,
        ConfirmationRestartQuizDialogFragment.ConfirmationRestartQuizDialogFragmentContract {

    /**
     * The tag under which QuizListActivity adds this fragment and finds it again after recreation.
     */
    public static final String TAG = QuizListFragment.class.getSimpleName();
    /**
     * Loader id for the list query; the loader callbacks ignore any other id.
     */
    protected static final int LOADER_QUIZ_LIST_ID = 1306141316;
    /**
     * Bundle key that getQuizBundle sets to whether the row's latest attempt has a positive end
     * time.
     */
    protected static final String STATE_IS_ENDED = "com.cyvivik.feedget.learning.STATE_IS_ENDED";

    protected boolean mIsGeneratedQuiz;
    protected int mQuizListMode;
    protected int mCategoryId = -1;
    protected int mLessonId = -1;
    protected QuizListCursorAdapter mAdapter;
    protected ListView mListView;
    protected ContentAccessReceiver mContentAccessReceiver;
    /** The quiz clicked while its access is asked. */
    protected Bundle mPendingQuiz;

    /**
     * The values are stored as arguments and read back in onCreate, so they survive recreation.
     */
    public static QuizListFragment newInstance(boolean isGeneratedQuiz, int categoryId, int lessonId, int mode) {
        QuizListFragment fragment = new QuizListFragment();
        Bundle args = new Bundle();
        args.putBoolean(QuizDetailActivity.EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        args.putInt(QuizDetailActivity.EXTRA_CATEGORY_ID, categoryId);
        args.putInt(QuizDetailActivity.EXTRA_LESSON_ID, lessonId);
        args.putInt(QuizDetailActivity.EXTRA_QUIZ_LIST_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the defaults stay in place: not generated, mode 0, ids -1.
        if (args != null) {
            mIsGeneratedQuiz = args.getBoolean(QuizDetailActivity.EXTRA_IS_GENERATED_QUIZ, false);
            mQuizListMode = args.getInt(QuizDetailActivity.EXTRA_QUIZ_LIST_MODE, 0);
            mCategoryId = args.getInt(QuizDetailActivity.EXTRA_CATEGORY_ID, -1);
            mLessonId = args.getInt(QuizDetailActivity.EXTRA_LESSON_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.learning_listview_fragment, container, false);
        bindView(view);
        return view;
    }

    protected void bindView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        // The adapter starts without a cursor; onLoadFinished swaps the loaded one in.
        mAdapter = new QuizListCursorAdapter(getActivity(), mIsGeneratedQuiz, mQuizListMode);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needContentAccessManaging()) {
            mContentAccessReceiver = new ContentAccessReceiver();
            mContentAccessReceiver.setListener(this);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mContentAccessReceiver,
                    ContentAccessReceiver.getIntentFilter());
        }
        // The list is reloaded on each start, so coming back from a quiz shows the updated
        // attempts.
        refreshUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mContentAccessReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mContentAccessReceiver);
            // Nulling the field means a later stop cannot unregister the same receiver again.
            mContentAccessReceiver = null;
        }
    }

    /**
     * Reloads the list (the attempts may have changed while another screen was shown).
     */
    protected void refreshUI() {
        Utils.restartLoader(this, LOADER_QUIZ_LIST_ID, null, this);
    }

    /**
     * True when a finished quiz may be started again from the list (asked in a dialog).
     */
    public boolean canRestartQuiz() {
        // Returns false here, so openQuizOrAskRestart shows the dialog only in a subclass that
        // overrides this method.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item ignores the click.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (cursor == null) {
            return;
        }
        Bundle quiz = getQuizBundle(cursor);
        if (needContentAccessManaging()) {
            // Only one pending quiz is kept, so a second click before the answer arrives replaces
            // the first.
            mPendingQuiz = quiz;
            ContentAccessService.requestAccessState(getActivity(), Quiz.class.getSimpleName(), quiz);
        } else {
            openQuizOrAskRestart(quiz);
        }
    }

    /**
     * The quiz of a row: its id and type (content-access parameters), its latest attempt and
     * whether that attempt is finished.
     */
    protected static Bundle getQuizBundle(Cursor cursor) {
        Bundle quiz = new Bundle();
        // Column 0 holds the quiz id and column 3 its type; these two values identify the content
        // in access requests.
        quiz.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, cursor.getInt(0));
        quiz.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, cursor.getInt(3));
        // The attempt columns are looked up by name and may be missing; in that case the attempt
        // is 0 and the quiz counts as not ended.
        int userQuizIndex = cursor.getColumnIndex("user_quiz_id");
        int endTimeIndex = cursor.getColumnIndex("end_time");
        quiz.putInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID, userQuizIndex < 0 ? 0 : cursor.getInt(userQuizIndex));
        // Example: an end_time of 0, or no end_time column, gives false; any positive time gives
        // true.
        quiz.putBoolean(STATE_IS_ENDED, endTimeIndex >= 0 && cursor.getLong(endTimeIndex) > 0);
        return quiz;
    }

    protected void openQuizOrAskRestart(Bundle quiz) {
        // Example: a finished quiz with canRestartQuiz true shows the dialog carrying this bundle.
        // In every other case the latest attempt, or 0 when there is none, is opened directly.
        if (quiz.getBoolean(STATE_IS_ENDED) && canRestartQuiz()) {
            ConfirmationRestartQuizDialogFragment.show(this, quiz);
        } else {
            openQuiz(quiz, quiz.getInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID));
        }
    }

    /**
     * Opens an attempt of the quiz: userQuizId, or a new one when 0.
     */
    protected void openQuiz(Bundle quiz, int userQuizId) {
        if (getActivity() != null) {
            // Unlike QuizEndFragment, this does not finish the activity, so the list stays beneath
            // the quiz screen.
            startActivity(QuizDetailActivity.getQuizIntent(mCategoryId, mLessonId, mQuizListMode, mIsGeneratedQuiz,
                    quiz.getInt(ContentRestrictionBundle.EXTRA_PARAM_ID), userQuizId));
        }
    }

    @Override
    public void onRestartQuizConfirmed(Bundle quizBundle) {
        // Attempt 0 asks for a new attempt.
        openQuiz(quizBundle, 0);
    }

    @Override
    public void onRestartQuizCancelled(Bundle quizBundle) {
        // Declining reopens the latest, finished attempt rather than doing nothing.
        openQuiz(quizBundle, quizBundle.getInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID));
    }

    @Override
    public void onTaskContentAccessStateAndInterractionsEnd(ContentAccessObject content, ContentAccessStatus status) {
        // The field is copied before the check because mPendingQuiz is cleared only for a matching
        // answer.
        Bundle quiz = mPendingQuiz;
        if (!content.isContent(Quiz.class.getSimpleName(), quiz)) {
            return;
        }
        // Cleared before acting, so no quiz is pending once its answer has been handled.
        mPendingQuiz = null;
        if (status.isAccessOpen()) {
            openQuizOrAskRestart(quiz);
        } else if (status.getUserInteraction() != null && getActivity() != null) {
            status.getUserInteraction().showDialog(getActivity());
        }
    }

    @Override
    public void onTaskContentAccessInit() {
    }

    @Override
    public void onTaskContentAccessConsumeAndGrantedEnd(ContentAccessObject content, boolean success) {
    }

    @Override
    public void onTaskContentAccessRevokeEnd(ContentAccessObject content, boolean success) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != LOADER_QUIZ_LIST_ID) {
            return null;
        }
        // The refreshing state set here is cleared again in onLoadFinished.
        setActivityRefreshingState(true);
        if (mIsGeneratedQuiz) {
            return new GeneratedQuizListCursorLoader(getActivity());
        }
        // Lesson mode filters by mLessonId; every other mode filters by mCategoryId.
        return new CursorLoader(getActivity(), mQuizListMode == IntentUtils.QUIZ_LIST_MODE_LESSON ? QuizTable.buildQuizListUriWithLessonId(mLessonId)
                : QuizTable.buildQuizListUriWithCategoryId(mCategoryId), QuizTable.PROJ_DETAIL.COLS, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_QUIZ_LIST_ID) {
            // The loader owns the cursor, so swapCursor is used rather than changeCursor, which
            // would close it.
            mAdapter.swapCursor(cursor);
            setActivityRefreshingState(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_QUIZ_LIST_ID) {
            // Drops the cursor before the loader closes it, so the list never reads a closed
            // cursor.
            mAdapter.swapCursor(null);
        }
    }
}
