/*
 * Shows one question of a quiz attempt inside QuizDetailActivity's pager and stores the user's
 * answers for it. onCreateView loads the question, its sub-questions and this attempt's stored
 * answers off the main thread. displayQuestion then builds one button per answer into
 * mAnswersLayout and mAnswerButtons, and refreshState locks and colours those buttons. A click on
 * the button writes the checked answers as the attempt's user answer rows and reports them to the
 * host, which must be a QuizDetailActivity. mAnswerButtons is read by position, in the same
 * sub-question and answer order in which displayQuestion filled it.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.MediaImageLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserQuizTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A question page of a quiz attempt: the question, its image, and the answers of each
 * sub-question (radio buttons for a single choice, check boxes for a multiple one). The button
 * stores the selected answers in the attempt; once validated (validation by question, read only or
 * finished attempt) the answers are locked and, as configured, the valid answers and the
 * explanation are shown. A question id of -1 gives an empty page.
 */
public class QuestionFragment extends GenericFragment implements View.OnClickListener {

    public static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";

    protected int mCategoryId;
    protected int mUserQuizId;
    protected int mQuestionId;
    protected boolean mIsGeneratedQuiz;
    /**
     * displayQuestion, refreshState and onClick read this without a null check, so newInstance
     * must be given a non-null configuration.
     */
    protected QuizConfiguration mQuizConfiguration;
    protected Question mQuestion;
    /** The stored answers of the question, null while unanswered. */
    protected Set<Integer> mUserAnswerIds;
    /**
     * Only refreshState sets this. Once it is true, onClick treats the button as "next" instead of
     * storing answers.
     */
    protected boolean mIsValidated;
    protected TextView mContentView;
    protected ImageView mImageView;
    protected LinearLayout mAnswersLayout;
    protected TextView mExplanationView;
    protected Button mValidateButton;
    /** One button per answer, in the order of the sub-questions and their answers. */
    protected final List<CompoundButton> mAnswerButtons = new ArrayList<CompoundButton>();

    public static QuestionFragment newInstance(int categoryId, boolean isGeneratedQuiz, int userQuizId, int questionId,
                                               QuizConfiguration quizConfiguration) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt(QuizDetailActivity.EXTRA_CATEGORY_ID, categoryId);
        args.putInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID, userQuizId);
        args.putInt(EXTRA_QUESTION_ID, questionId);
        args.putBoolean(QuizDetailActivity.EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        args.putParcelable(QuizDetailActivity.EXTRA_QUIZ_CONFIGURATION, quizConfiguration);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A question (QuestionTable.PROJ_FULL) with its sub-questions and answers, or null.
     */
    public static Question loadQuestion(ContentResolver resolver, int questionId) {
        Question question = null;
        // The question row is read first. When it has no row, null is returned and the answer
        // query never runs.
        Cursor c = resolver.query(QuestionTable.buildQuestionUriWithId(questionId), QuestionTable.PROJ_FULL.COLS, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                question = Question.createFromCursor(c);
            }
            c.close();
        }
        if (question != null) {
            c = resolver.query(QuestionTable.buildAnswerListUriWithQuestionId(questionId), QuestionTable.PROJ_ANSWERS.COLS, null, null, null);
            // The answers cursor is passed on as returned, then closed here when it is not null.
            question.setSubQuestionsFromCursor(c);
            if (c != null) {
                c.close();
            }
        }
        return question;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mCategoryId = args.getInt(QuizDetailActivity.EXTRA_CATEGORY_ID, -1);
        mUserQuizId = args.getInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID, 0);
        mQuestionId = args.getInt(EXTRA_QUESTION_ID, -1);
        mIsGeneratedQuiz = args.getBoolean(QuizDetailActivity.EXTRA_IS_GENERATED_QUIZ, false);
        mQuizConfiguration = args.getParcelable(QuizDetailActivity.EXTRA_QUIZ_CONFIGURATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.learning_quiz_question_fragment, container, false);
        mContentView = (TextView) view.findViewById(R.id.learning_quiz_question_content);
        mImageView = (ImageView) view.findViewById(R.id.learning_quiz_question_image);
        mAnswersLayout = (LinearLayout) view.findViewById(R.id.learning_quiz_question_answers);
        mExplanationView = (TextView) view.findViewById(R.id.learning_quiz_question_explanation);
        mValidateButton = (Button) view.findViewById(R.id.learning_quiz_question_validate);
        mValidateButton.setOnClickListener(this);
        mValidateButton.setVisibility(View.GONE);
        // A missing question id reads as -1, and like 0 it fails this test, so nothing loads and
        // the page stays empty.
        if (mQuestionId > 0) {
            final ContentResolver resolver = getActivity().getContentResolver();
            new AsyncTask<Void, Void, Question>() {
                private Set<Integer> mAnswers;

                @Override
                protected Question doInBackground(Void... params) {
                    // Filtering by this question gives a map holding at most its key. The result
                    // is null when the question was never answered, an empty set when it was
                    // validated with no answer (a row with a null answer column), and otherwise
                    // the selected ids.
                    mAnswers = QuizDetailActivity.loadUserAnswers(resolver, mUserQuizId, mQuestionId).get(mQuestionId);
                    return loadQuestion(resolver, mQuestionId);
                }

                @Override
                protected void onPostExecute(Question question) {
                    // The page's view can be destroyed before the load ends. The result is then
                    // dropped and nothing is displayed.
                    if (question != null && getView() != null) {
                        mQuestion = question;
                        mUserAnswerIds = mAnswers;
                        displayQuestion();
                    }
                }
            }.execute();
        }
        return view;
    }

    protected void displayQuestion() {
        Context context = getActivity();
        mContentView.setText(Html.fromHtml(TextUtils.isEmpty(mQuestion.getContent()) ? "" : mQuestion.getContent()));
        final Media media = mQuestion.getMedia();
        // Only image media are shown; other media types leave the image view as the layout sets
        // it.
        if (media != null && media.getType() == Media.MediaType.IMAGE) {
            mImageView.setVisibility(View.VISIBLE);
            new MediaImageLoader(media, mImageView, context, 0).execute();
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageMediaTouched(media, mImageView);
                }
            });
        }
        // Both are cleared first so that a repeated call does not add a second set of buttons.
        mAnswersLayout.removeAllViews();
        mAnswerButtons.clear();
        for (Question.SubQuestion subQuestion : mQuestion.getSubQuestions()) {
            if (!TextUtils.isEmpty(subQuestion.getContent())) {
                TextView subQuestionView = new TextView(context);
                subQuestionView.setText(Html.fromHtml(subQuestion.getContent()));
                mAnswersLayout.addView(subQuestionView);
            }
            // Multiple-choice answers go straight into mAnswersLayout. Single-choice ones get
            // their own RadioGroup per sub-question, so only one answer per sub-question can be
            // checked.
            ViewGroup group = mAnswersLayout;
            if (!subQuestion.isMultipleChoice()) {
                group = new RadioGroup(context);
                mAnswersLayout.addView(group);
                if (!mQuizConfiguration.canUserChangeExclusiveAnswer()) {
                    // the first choice is final
                    ((RadioGroup) group).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                radioGroup.getChildAt(i).setEnabled(false);
                            }
                        }
                    });
                }
            }
            for (Question.Answer answer : subQuestion.getAnswers()) {
                CompoundButton button = subQuestion.isMultipleChoice() ? new CheckBox(context) : new RadioButton(context);
                button.setText(Html.fromHtml(answer.getContent() == null ? "" : answer.getContent()));
                group.addView(button);
                // Restores the stored choice. The button is already inside its RadioGroup, so
                // checking it fires the group's listener. When changing an exclusive answer is not
                // allowed, a restored choice therefore locks the group at once.
                button.setChecked(mUserAnswerIds != null && mUserAnswerIds.contains(answer.getId()));
                mAnswerButtons.add(button);
            }
        }
        // The button stays hidden from onCreateView until a question is displayed, so it cannot be
        // pressed on an empty page.
        mValidateButton.setVisibility(View.VISIBLE);
        refreshState();
    }

    /**
     * Locks the answers once validated and shows the correction and the explanation as
     * configured.
     *
     * @return true when the page shows a correction or an explanation
     */
    protected boolean refreshState() {
        QuizDetailActivity activity = (QuizDetailActivity) getActivity();
        // Reads the activity's quiz field directly. While the quiz is not loaded or the page is
        // detached, the attempt counts as not ended.
        boolean isQuizEnded = activity != null && activity.mQuiz != null && activity.mQuiz.isEnded();
        // Under ByQuestion a page locks as soon as it has stored answers. Under ByQuiz it stays
        // editable until the attempt ends, unless the configuration is read only.
        mIsValidated = mQuizConfiguration.isReadOnly() || isQuizEnded
                || (mUserAnswerIds != null && mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.ByQuestion);
        boolean isCorrectionShown = mIsValidated && mQuizConfiguration.isShowValidAnswerEnabled();
        int validColor = getResources().getColor(R.color.learning_quiz_valid_answer);
        int wrongColor = getResources().getColor(R.color.learning_quiz_wrong_answer);
        // isRight stays true only if every answer's checked state equals its validity. Example: A
        // is valid and B is not; checking only A keeps it true, while checking A and B makes it
        // false through B.
        boolean isRight = true;
        int index = 0;
        for (Question.SubQuestion subQuestion : mQuestion.getSubQuestions()) {
            for (Question.Answer answer : subQuestion.getAnswers()) {
                // index follows the nested order displayQuestion used to fill mAnswerButtons.
                CompoundButton button = mAnswerButtons.get(index++);
                isRight &= button.isChecked() == answer.isValid();
                if (mIsValidated) {
                    button.setEnabled(false);
                }
                // Only valid answers and checked ones are recoloured. A checked invalid answer
                // gets wrongColor, and an unchecked invalid one keeps its normal colour.
                if (isCorrectionShown && (answer.isValid() || button.isChecked())) {
                    button.setTextColor(answer.isValid() ? validColor : wrongColor);
                }
            }
        }
        // Example: with isExplanationShownWithoutError false, a fully right page shows no
        // explanation, while a page with any mistake shows it.
        boolean isExplanationShown = mIsValidated && mQuizConfiguration.isExplanationAccessEnabled()
                && !TextUtils.isEmpty(mQuestion.getExplanation()) && (!isRight || mQuizConfiguration.isExplanationShownWithoutError());
        if (isExplanationShown) {
            mExplanationView.setText(Html.fromHtml(mQuestion.getExplanation()));
        }
        mExplanationView.setVisibility(isExplanationShown ? View.VISIBLE : View.GONE);
        // ByQuiz pages are labelled "next" even before validation, because QuizDetailActivity
        // always moves on after a ByQuiz answer is stored.
        mValidateButton.setText(mIsValidated || mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.ByQuiz
                ? R.string.learning_quiz_next : R.string.learning_quiz_validate);
        // The result reaches QuizDetailActivity.onQuestionAnswered, where a shown correction can
        // stop the auto advance.
        return isCorrectionShown || isExplanationShown;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the attempt may have ended while this page was kept off screen
        if (isVisibleToUser && mQuestion != null && getView() != null) {
            refreshState();
        }
    }

    @Override
    public void onClick(View v) {
        QuizDetailActivity activity = (QuizDetailActivity) getActivity();
        if (activity == null || mQuestion == null) {
            return;
        }
        // Once the page is validated, or the attempt is ended or read only, the button just moves
        // to the page after this question.
        if (mIsValidated || !activity.canAnswer()) {
            activity.showNextQuestion(mQuestionId);
            return;
        }
        // Walks the buttons in the same order as refreshState, so each checked button maps to its
        // sub-question and answer.
        Set<Integer> selected = new HashSet<Integer>();
        List<ContentValues> rows = new ArrayList<ContentValues>();
        int index = 0;
        for (Question.SubQuestion subQuestion : mQuestion.getSubQuestions()) {
            for (Question.Answer answer : subQuestion.getAnswers()) {
                if (mAnswerButtons.get(index++).isChecked()) {
                    selected.add(answer.getId());
                    ContentValues row = new ContentValues();
                    row.put("question_fk_id", mQuestionId);
                    row.put("sub_question_fk_id", subQuestion.getId());
                    row.put("answer_fk_id", answer.getId());
                    rows.add(row);
                }
            }
        }
        // With nothing checked, either the user is told an answer is required and nothing is
        // stored, or a single row holding only the question id is stored. loadUserAnswers then
        // returns an empty set for this question.
        if (selected.isEmpty()) {
            if (!mQuizConfiguration.isNoAnswerAllowed()) {
                Toast.makeText(activity, R.string.learning_quiz_answer_required, Toast.LENGTH_SHORT).show();
                return;
            }
            // a question validated without answer is kept as answered
            ContentValues row = new ContentValues();
            row.put("question_fk_id", mQuestionId);
            rows.add(row);
        }
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = UserQuizTable.buildUserAnswerListUriWithUserQuizId(mUserQuizId);
        // The question's old rows are deleted before the inserts, so a new answer replaces the
        // stored one. Example: with 3 and 4 stored and then only 5 checked, only 5 is left.
        resolver.delete(uri, "question_fk_id=?", new String[]{String.valueOf(mQuestionId)});
        for (ContentValues row : rows) {
            resolver.insert(uri, row);
        }
        // This is set before refreshState runs, so under ByQuestion the page now counts as
        // answered and locks.
        mUserAnswerIds = selected;
        // refreshState is evaluated as an argument, so the page is locked and coloured before the
        // activity records the mark and possibly advances.
        activity.onQuestionAnswered(mQuestionId, selected, refreshState());
    }

    /**
     * Called when the image of the question is touched: shows it at full size, or back to its
     * preview size.
     */
    public void onImageMediaTouched(Media touchedMedia, ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Toggles the height: WRAP_CONTENT becomes the preview dimension, and any other height
        // becomes WRAP_CONTENT. A preview-height image therefore grows to its content height on
        // the first touch and shrinks back on the second.
        params.height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? getResources().getDimensionPixelSize(R.dimen.learning_quiz_image_height) : ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(params);
    }
}
