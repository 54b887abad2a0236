/*
 * Shows the outcome of the quiz attempt held by the host QuizDetailActivity and offers the actions
 * that follow it. onStart registers a QuizReceiver, and a ContentAccessReceiver when access is
 * managed. It then shows either the result or the calculating child of the ViewAnimator, depending
 * on the current attempt, and starts the next-quiz loader; onStop unregisters both receivers. Mark
 * broadcasts for mUserQuizId switch the displayed child later on. The next-quiz row becomes a
 * Bundle through QuizListFragment.getQuizBundle and is kept in mNextQuiz, which both the next
 * button and the content-access callback read. Each navigation goes through openQuiz, which starts
 * a new QuizDetailActivity and finishes the current one.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.NextGeneratedQuizCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.receivers.ContentAccessReceiver;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.task.ContentAccessService;
import com.cyvivik.feedget.learning.utils.Utils;

import java.text.DecimalFormat;

/**
 * End page of a quiz attempt: "calculating" while the attempt is being marked, then the mark out
 * of the maximum mark with the pass mark, and the buttons to see the correction (summary), to
 * restart the quiz and to open the next quiz (loaded with id 1401231038; its access is asked
 * first when needContentAccessManaging). The attempt is the one of the host QuizDetailActivity.
 */
public class QuizEndFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        QuizReceiver.QuizReceiverListener, ConfirmationRestartQuizDialogFragment.ConfirmationRestartQuizDialogFragmentContract,
        ContentAccessReceiver.ContentAccessReceiverListener, View.OnClickListener {

    /**
     * Loader id for the next-quiz query; onCreateLoader, onLoadFinished and onLoaderReset ignore
     * any other id.
     */
    protected static final int LOADER_NEXT_QUIZ_ID = 1401231038;

    protected int mCategoryId;
    protected int mQuizId;
    /**
     * The attempt whose mark is shown; mark broadcasts about any other attempt are ignored. Its
     * default, 0, is also the value openQuiz uses to ask for a new attempt.
     */
    protected int mUserQuizId;
    protected int mQuizListMode;
    /**
     * Stays -1 until setLessonId or the EXTRA_LESSON_ID argument provides a value; it is passed on
     * in every QuizDetailActivity intent built by openQuiz.
     */
    protected int mLessonId = -1;
    protected boolean mIsGeneratedQuiz;
    /**
     * Read from the arguments in onCreate and dereferenced without a check in bindView, onStart
     * and onClick, so newInstance must receive a non-null configuration.
     */
    protected QuizConfiguration mQuizConfiguration;
    protected ViewAnimator mViewAnimator;
    protected ImageView mImageView;
    protected TextView mRate;
    protected TextView mMaximumRate;
    protected TextView mPassMark;
    protected Button mSummaryBt;
    protected Button mRestartBt;
    protected Button mNextBt;
    /** The next quiz (id, type, latest attempt), null when there is none. */
    protected Bundle mNextQuiz;
    protected QuizReceiver mQuizReceiver;
    protected ContentAccessReceiver mContentAccessReceiver;
    /**
     * Formats marks with at most one decimal and drops a zero fraction: 7.26 becomes "7.3" and
     * 15.0 becomes "15".
     */
    protected final DecimalFormat mMarkFormat = new DecimalFormat("#.#");

    /**
     * Every value goes into the arguments so that onCreate can read it back after the fragment is
     * recreated; the lesson id is not among them and is added later by setLessonId.
     */
    public static QuizEndFragment newInstance(int categoryId, boolean isGeneratedQuiz, int quizId, int userQuizId, int mode,
                                              QuizConfiguration quizConfiguration) {
        QuizEndFragment fragment = new QuizEndFragment();
        Bundle args = new Bundle();
        args.putInt(QuizDetailActivity.EXTRA_CATEGORY_ID, categoryId);
        args.putInt(QuizDetailActivity.EXTRA_QUIZ_ID, quizId);
        args.putInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID, userQuizId);
        args.putBoolean(QuizDetailActivity.EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        args.putInt(QuizDetailActivity.EXTRA_QUIZ_LIST_MODE, mode);
        args.putParcelable(QuizDetailActivity.EXTRA_QUIZ_CONFIGURATION, quizConfiguration);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the lesson both in the field and in the arguments, so a recreated fragment keeps it;
     * when no arguments were set, only the field changes and the value does not survive
     * recreation.
     */
    public void setLessonId(int lessonId) {
        mLessonId = lessonId;
        if (getArguments() != null) {
            getArguments().putInt(QuizDetailActivity.EXTRA_LESSON_ID, lessonId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults apply when a key is missing: ids -1, attempt 0, mode 0, not generated.
        // getArguments must be non-null here, which newInstance ensures.
        mCategoryId = args.getInt(QuizDetailActivity.EXTRA_CATEGORY_ID, -1);
        mQuizId = args.getInt(QuizDetailActivity.EXTRA_QUIZ_ID, -1);
        mUserQuizId = args.getInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID, 0);
        mIsGeneratedQuiz = args.getBoolean(QuizDetailActivity.EXTRA_IS_GENERATED_QUIZ, false);
        mQuizListMode = args.getInt(QuizDetailActivity.EXTRA_QUIZ_LIST_MODE, 0);
        // Falls back to the current field, so a lesson given by setLessonId before onCreate is
        // kept even when the argument is absent.
        mLessonId = args.getInt(QuizDetailActivity.EXTRA_LESSON_ID, mLessonId);
        mQuizConfiguration = args.getParcelable(QuizDetailActivity.EXTRA_QUIZ_CONFIGURATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.learning_quiz_end_fragment, container, false);
        bindView(view);
        return view;
    }

    protected void bindView(View view) {
        mViewAnimator = (ViewAnimator) view.findViewById(R.id.learning_quiz_end_animator);
        mImageView = (ImageView) view.findViewById(R.id.learning_quiz_end_image);
        mRate = (TextView) view.findViewById(R.id.learning_quiz_end_rate);
        mMaximumRate = (TextView) view.findViewById(R.id.total_rate);
        mPassMark = (TextView) view.findViewById(R.id.learning_quiz_end_pass_mark);
        mSummaryBt = (Button) view.findViewById(R.id.learning_quiz_end_summary);
        mRestartBt = (Button) view.findViewById(R.id.learning_quiz_end_restart);
        mNextBt = (Button) view.findViewById(R.id.learning_quiz_end_next);
        mSummaryBt.setOnClickListener(this);
        mRestartBt.setOnClickListener(this);
        mNextBt.setOnClickListener(this);
        // A read-only configuration offers no restart. The next button stays hidden until
        // onLoadFinished finds a next quiz.
        mRestartBt.setVisibility(mQuizConfiguration.isReadOnly() ? View.GONE : View.VISIBLE);
        mNextBt.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created on each start and unregistered in onStop, so mark broadcasts
        // only reach a started fragment.
        mQuizReceiver = new QuizReceiver(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuizReceiver, QuizReceiver.getIntentFilter());
        if (needContentAccessManaging()) {
            mContentAccessReceiver = new ContentAccessReceiver();
            mContentAccessReceiver.setListener(this);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mContentAccessReceiver, ContentAccessReceiver.getIntentFilter());
        }
        // The attempt may still be loading (null) or not yet marked; both cases show the
        // calculating child until onQuizMarkCalculated arrives or the next onStart finds it ended.
        Quiz quiz = getQuiz();
        if (quiz != null && quiz.isEnded()) {
            displayResult(quiz);
        } else {
            displayCalculatingMark(quiz);
        }
        // The next quiz is only looked up when its button may be used; otherwise mNextQuiz stays
        // null and the button stays hidden.
        if (mQuizConfiguration.isNextQuizButtonEnabled() && !mQuizConfiguration.isReadOnly()) {
            Utils.restartLoader(this, LOADER_NEXT_QUIZ_ID, null, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // mQuizReceiver is registered in every onStart, so it is unregistered without a check. The
        // access receiver is nulled so that a later stop cannot unregister it a second time.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuizReceiver);
        if (mContentAccessReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mContentAccessReceiver);
            mContentAccessReceiver = null;
        }
    }

    /**
     * The attempt shown by the host screen, null until it is loaded.
     */
    protected Quiz getQuiz() {
        // Reads the host's field directly; under any other activity, or while detached
        // (getActivity is null, and instanceof is false), the result is null.
        return getActivity() instanceof QuizDetailActivity ? ((QuizDetailActivity) getActivity()).mQuiz : null;
    }

    /**
     * Shows the mark of the finished attempt (never null).
     */
    public void displayResult(Quiz quiz) {
        // Child 0 of the animator is the result layout and child 1 the calculating one;
        // displayCalculatingMark relies on the same order.
        mViewAnimator.setDisplayedChild(0);
        mRate.setText(mMarkFormat.format(quiz.getCurrentMark()));
        // The maximum is computed by the application's mark engine from the quiz, not read from a
        // field of the quiz.
        mMaximumRate.setText(mMarkFormat.format(KTLearningApplication.getInstance().getQuizMarkEngine().calculateMaximumQuestionMark(quiz)));
        mPassMark.setText(getString(R.string.learning_quiz_end_pass_mark, mMarkFormat.format(quiz.getPassMark())));
        // The pass mark is coloured as a valid answer once the mark reaches it: a mark of 12
        // against a pass mark of 12 passes, while 11.9 does not.
        mPassMark.setTextColor(getResources().getColor(quiz.getCurrentMark() >= quiz.getPassMark()
                ? R.color.learning_quiz_valid_answer : R.color.learning_quiz_wrong_answer));
    }

    /**
     * Shows that the attempt is being marked (quiz may be null while it loads).
     */
    public void displayCalculatingMark(Quiz quiz) {
        mViewAnimator.setDisplayedChild(1);
    }

    @Override
    public void onQuizMarkCalculating(int userQuizId) {
        // The getView check keeps a broadcast that arrives after the view is destroyed from
        // updating widgets of the old layout.
        if (userQuizId == mUserQuizId && getView() != null) {
            displayCalculatingMark(getQuiz());
        }
    }

    @Override
    public void onQuizMarkCalculated(int userQuizId) {
        Quiz quiz = getQuiz();
        // The result is shown only once the host holds the ended attempt. A calculated broadcast
        // that comes earlier is ignored here, and the result then appears at the next onStart.
        if (userQuizId == mUserQuizId && quiz != null && quiz.isEnded() && getView() != null) {
            displayResult(quiz);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSummaryBt) {
            if (mQuizConfiguration.isReadOnly()) {
                // the summary screens are open: back to the overview
                getActivity().finish();
            } else {
                // the same quiz and attempt, shown with the summary screens' own configuration
                Intent intent = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizSummaryOverviewActivityClass())
                        .putExtras(getActivity().getIntent());
                intent.removeExtra(QuizDetailActivity.EXTRA_QUIZ_CONFIGURATION);
                // The attempt id is put explicitly and replaces any value copied from the start
                // intent, so the summary shows this fragment's attempt.
                startActivity(intent.putExtra(QuizDetailActivity.EXTRA_USER_QUIZ_ID, mUserQuizId));
            }
        } else if (v == mRestartBt) {
            // An empty bundle is enough, because the confirmation restarts mQuizId whatever bundle
            // comes back.
            ConfirmationRestartQuizDialogFragment.show(this, new Bundle());
        } else if (v == mNextBt && mNextQuiz != null) {
            // With access managed, nothing opens here; opening waits for
            // onTaskContentAccessStateAndInterractionsEnd.
            if (needContentAccessManaging()) {
                ContentAccessService.requestAccessState(getActivity(), Quiz.class.getSimpleName(), mNextQuiz);
            } else {
                openQuiz(mNextQuiz.getInt(ContentRestrictionBundle.EXTRA_PARAM_ID), mNextQuiz.getInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID));
            }
        }
    }

    /**
     * Opens an attempt of a quiz (0: a new one) in place of this one.
     */
    protected void openQuiz(int quizId, int userQuizId) {
        if (getActivity() != null) {
            // The new screen receives this fragment's category, lesson, mode and generated flag,
            // so the quiz opens in the same list context.
            startActivity(QuizDetailActivity.getQuizIntent(mCategoryId, mLessonId, mQuizListMode, mIsGeneratedQuiz, quizId, userQuizId));
            // Finishing replaces this screen instead of stacking a second quiz screen on top of
            // it.
            getActivity().finish();
        }
    }

    @Override
    public void onRestartQuizConfirmed(Bundle quizBundle) {
        // Attempt 0 asks QuizDetailActivity for a fresh attempt of the same quiz.
        openQuiz(mQuizId, 0);
    }

    @Override
    public void onRestartQuizCancelled(Bundle quizBundle) {
    }

    @Override
    public void onTaskContentAccessStateAndInterractionsEnd(ContentAccessObject content, ContentAccessStatus status) {
        // Answers about any other content, such as a quiz requested by another screen, are
        // ignored.
        if (!content.isContent(Quiz.class.getSimpleName(), mNextQuiz)) {
            return;
        }
        // Open access leads straight to the next quiz. Otherwise the dialog carried by the status,
        // if there is one, is shown, but only while the fragment is attached.
        if (status.isAccessOpen()) {
            openQuiz(mNextQuiz.getInt(ContentRestrictionBundle.EXTRA_PARAM_ID), mNextQuiz.getInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID));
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
        if (id != LOADER_NEXT_QUIZ_ID) {
            return null;
        }
        // Generated quizzes use their own loader; regular quizzes query the quiz that follows
        // mQuizId in the same category.
        return mIsGeneratedQuiz ? new NextGeneratedQuizCursorLoader(getActivity(), mQuizId)
                : new CursorLoader(getActivity(), QuizTable.buildQuizUriWithCategoryIdAndPreviousQuizId(mCategoryId, mQuizId),
                QuizTable.PROJ_DETAIL.COLS, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() != LOADER_NEXT_QUIZ_ID) {
            return;
        }
        // Only the first row counts; a null or empty cursor means there is no next quiz and hides
        // the button.
        mNextQuiz = cursor != null && cursor.moveToFirst() ? QuizListFragment.getQuizBundle(cursor) : null;
        if (mNextQuiz != null) {
            // a finished attempt is not resumed: the next quiz starts a new one
            if (mNextQuiz.getBoolean(QuizListFragment.STATE_IS_ENDED)) {
                // Example: the next quiz's latest attempt 57 has an end time, so 0 is stored and
                // openQuiz starts a new attempt; an unfinished attempt 57 would be resumed
                // instead.
                mNextQuiz.putInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID, 0);
            }
            // The cursor is still on that first row, which onNextQuizLoaded reads.
            onNextQuizLoaded(cursor);
        } else {
            mNextBt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_NEXT_QUIZ_ID) {
            // Clearing the bundle makes a click after the reset do nothing; the button's
            // visibility is left as it was.
            mNextQuiz = null;
        }
    }

    /**
     * Shows the next quiz button; the cursor is on the next quiz (column 1: its name).
     */
    protected void onNextQuizLoaded(Cursor cursor) {
        mNextBt.setVisibility(View.VISIBLE);
        // The name is read from the current row, so the cursor must not be moved between
        // onLoadFinished and this call.
        mNextBt.setText(getString(R.string.learning_quiz_end_next, cursor.getString(1)));
    }
}
