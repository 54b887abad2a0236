package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a quiz list (column 0 the quiz id, column 1 its name). The list mode is 0 for the quizzes
 * of a category and 1 for those of a lesson.
 */
public class QuizListCursorAdapter extends CursorAdapter {

    protected boolean mIsGeneratedQuiz;
    protected int mQuizListMode;
    protected LayoutInflater mInflater;

    public QuizListCursorAdapter(Context context, boolean isGenerated, int quizListMode) {
        super(context, null, 0);
        mIsGeneratedQuiz = isGenerated;
        mQuizListMode = quizListMode;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
    }
}
