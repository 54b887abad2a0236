/*
 * Builds the summary list of one finished quiz attempt and opens the read-only review at the
 * question the user taps. onCreate sets up the list, and onStart starts a
 * QuizDetailActivity.QuizLoader built from this activity's own intent extras. When it finishes,
 * onLoadFinished turns the loader's questions and user answers into one row per question, labelled
 * right or wrong and coloured by a view binder. A tap forwards every extra of this intent plus the
 * tapped position, so the review loads the same attempt.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Summary of a finished attempt (extras of QuizDetailActivity): its questions, each marked right
 * or wrong; a question opens the read-only review from it
 * (KTLearningApplication.getQuizSummaryDetailActivityClass()).
 */
public class QuizSummaryOverviewActivity extends GenericActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Key of the only loader this activity registers. onCreateLoader does not check the id, so any
     * other loader started here would also build a QuizLoader.
     */
    protected static final int LOADER_QUIZ_SUMMARY_ID = 1306241519;
    /**
     * Row map keys. The adapter in onLoadFinished binds KEY_QUESTION to text1 and KEY_RESULT to
     * text2 of the two-line item.
     */
    private static final String KEY_QUESTION = "question";
    private static final String KEY_RESULT = "result";

    protected ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_quiz_summary_overview_activity);
        initActionBar();
        mListView = (ListView) findViewById(R.id.listview);
        // Taps go to onItemClick below, where the list position is used as the question index.
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // a finished attempt does not change: loaded once
        getSupportLoaderManager().initLoader(LOADER_QUIZ_SUMMARY_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        setRefreshingState(true);
        Intent intent = getIntent();
        // The quiz id defaults to -1 and the attempt id to 0 when the extras are missing.
        // onItemClick forwards the same extras unchanged to the review screen.
        return new QuizDetailActivity.QuizLoader(this, intent.getIntExtra(QuizDetailActivity.EXTRA_QUIZ_ID, -1),
                intent.getIntExtra(QuizDetailActivity.EXTRA_USER_QUIZ_ID, 0),
                intent.getBooleanExtra(QuizDetailActivity.EXTRA_IS_GENERATED_QUIZ, false), true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        setRefreshingState(false);
        // Results are read from the loader's mQuestions and mUserAnswers fields rather than from
        // the cursor, so the cast to QuizLoader is required and the cursor itself is never read.
        QuizDetailActivity.QuizLoader quizLoader = (QuizDetailActivity.QuizLoader) loader;
        QuizMarkEngine markEngine = KTLearningApplication.getInstance().getQuizMarkEngine();
        final String right = getString(R.string.learning_quiz_summary_right);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Question question : quizLoader.mQuestions) {
            Map<String, String> row = new HashMap<String, String>();
            String content = TextUtils.isEmpty(question.getContent()) ? "" : Html.fromHtml(question.getContent()).toString();
            // Rows are numbered from 1 in question order, so the third question becomes "3. "
            // followed by its text with HTML markup removed. Null or empty content gives just the
            // number.
            row.put(KEY_QUESTION, (rows.size() + 1) + ". " + content);
            // A question counts as right only if the user answered it and the mark engine gives it
            // at least its maximum mark. With a maximum of 2, a mark of 1 or no answer at all
            // shows as wrong.
            boolean isRight = quizLoader.mUserAnswers.containsKey(question.getId())
                    && markEngine.calculateQuestionMark(question, quizLoader.mUserAnswers.get(question.getId())) >= question.getMaximumMark();
            row.put(KEY_RESULT, isRight ? right : getString(R.string.learning_quiz_summary_wrong));
            rows.add(row);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_QUESTION, KEY_RESULT}, new int[]{android.R.id.text1, android.R.id.text2});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                // Returning false lets SimpleAdapter still set the text itself, so the binder only
                // adds the colour. The colour is chosen by comparing the bound text with the right
                // label.
                if (view.getId() == android.R.id.text2) {
                    ((TextView) view).setTextColor(getResources().getColor(right.equals(text)
                            ? R.color.learning_quiz_valid_answer : R.color.learning_quiz_wrong_answer));
                }
                return false;
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * Nothing needs releasing, because the adapter holds its own list of maps, not the loader's
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is the question index, since onLoadFinished adds exactly one row per
        // question in loader order.
        Intent intent = new Intent(this, KTLearningApplication.getInstance().getQuizSummaryDetailActivityClass())
                .putExtras(getIntent());
        startActivity(intent.putExtra(QuizDetailActivity.EXTRA_QUESTION_POSITION, position));
    }
}
