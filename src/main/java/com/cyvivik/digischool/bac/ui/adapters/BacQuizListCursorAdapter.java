/*
 * Binds quiz list rows from a cursor, showing either a premium lock, a new or in-progress state
 * icon, or the best and total marks judged against the pass mark. getIndexForCoulum translates the
 * logical column constants into cursor indexes that depend on the list mode and on whether the
 * quiz is generated. bindView reads every column through that mapping. setPremium changes
 * mHasPrenium and rebinds the rows so the lock state follows it.
 */
package com.cyvivik.digischool.bac.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.feedget.learning.ui.adapter.QuizListCursorAdapter;

import java.text.DecimalFormat;

public class BacQuizListCursorAdapter extends QuizListCursorAdapter {

    // Constants
    protected final static int COLUMN_NAME = 0;
    /**
     * These are logical column identifiers, not cursor indexes; pass them through
     * getIndexForCoulum before reading the cursor.
     */
    protected final static int COLUMN_TYPE = 1;
    protected final static int COLUMN_USER_QUIZ = 2;
    protected final static int COLUMN_END_QUIZ = 3;
    protected final static int COLUMN_BEST_MARK = 4;
    protected final static int COLUMN_TOTAL_MARK = 5;
    protected final static int COLUMN_PASS_MARK = 6;

    protected final LayoutInflater mInflater;
    /**
     * When false, rows whose type is 3 are drawn as locked premium quizzes instead of showing
     * their progress.
     */
    protected boolean mHasPrenium;
    DecimalFormat mDecimalFormat;

    /**
     * Instantiates a new local quiz list cursor adapter.
     *
     * @param context     the context
     * @param isGenerated the is generated
     * @param iQuizListId the list mode
     */
    public BacQuizListCursorAdapter(Context context, boolean isGenerated, int iQuizListId,
                                    boolean hasPrenium) {
        super(context, isGenerated, iQuizListId);
        mInflater = LayoutInflater.from(context);

        mHasPrenium = hasPrenium;
        // One optional decimal place: 13.0 formats as "13" and 12.46 as "12.5".
        mDecimalFormat = new DecimalFormat("#.#");

    }

    /*
     * (non-Javadoc)
     *
     * @see com.cyvivik.feedget.learning.ui.adapter.QuizListCursorAdapter#newView(android.content.Context,
     * android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates item_quiz and caches its title, rate block, state icon, rate background and
        // both mark labels in a holder tag.
        View v = mInflater.inflate(R.layout.item_quiz, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mName = (TextView) v.findViewById(R.id.row_title_tv);
        viewHolder.mRateRl = (RelativeLayout) v.findViewById(R.id.row_quiz_rate_rl);
        viewHolder.mStateIv = (ImageView) v.findViewById(R.id.row_quiz_state_iv);
        viewHolder.mBackgroundRateIv = (ImageView) v.findViewById(R.id.row_quiz_rate_iv);
        viewHolder.mBestMarkTv = (TextView) v.findViewById(R.id.row_rate_best_tv);
        viewHolder.mTotalMarkTv = (TextView) v.findViewById(R.id.row_rate_total_tv);
        v.setTag(viewHolder);
        return v;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cyvivik.feedget.learning.ui.adapter.QuizListCursorAdapter#bindView(android.view.View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Get type
        int type = cursor.getInt(getIndexForCoulum(COLUMN_TYPE));
        // Set text
        viewHolder.mName.setText(cursor.getString(getIndexForCoulum(COLUMN_NAME)));
        // Set icon if premium quiz (type 3) && not premium installed
        if (!mHasPrenium && type == 3) {
            // Like every branch below, this sets the visibility of both the mark block and the
            // state icon, so a recycled row never keeps the views of another branch.
            viewHolder.mRateRl.setVisibility(View.GONE);
            viewHolder.mStateIv.setVisibility(View.VISIBLE);
            viewHolder.mStateIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_quiz_premium));
        }
        // Others have questions
        else {
            // First test if there is a user quiz
            int userQuiz = cursor.getInt(getIndexForCoulum(COLUMN_USER_QUIZ));
            // A user quiz value above 0 means the quiz was started; 0 or less shows the new-quiz
            // icon.
            if (userQuiz > 0) {
                // Test if quiz is finished
                long endTime = cursor.getLong(getIndexForCoulum(COLUMN_END_QUIZ));
                // An end time above 0 marks a finished quiz that has marks; otherwise the
                // in-progress icon is shown.
                if (endTime > 0) {
                    // Set note for end quiz
                    float bestMark = cursor.getFloat(getIndexForCoulum(COLUMN_BEST_MARK));
                    float totalMark = cursor.getFloat(getIndexForCoulum(COLUMN_TOTAL_MARK));
                    float passMark = cursor.getFloat(getIndexForCoulum(COLUMN_PASS_MARK));

                    viewHolder.mRateRl.setVisibility(View.VISIBLE);
                    viewHolder.mStateIv.setVisibility(View.GONE);


                    // The total mark goes into the total label and the best mark into the best
                    // label, both through the one-decimal format.
                    String rate = mDecimalFormat.format(totalMark);
                    String best = mDecimalFormat.format(bestMark);

                    viewHolder.mBestMarkTv.setText(best);
                    viewHolder.mTotalMarkTv.setText(rate);
                    // Reaching the pass mark exactly counts as passed: a best mark of 10 against a
                    // pass mark of 10 shows the ok icon.
                    if (bestMark >= passMark) {
                        viewHolder.mBackgroundRateIv.setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.icon_quiz_ok));

                    } else {
                        viewHolder.mBackgroundRateIv.setImageDrawable(mContext.getResources().getDrawable(
                                R.drawable.icon_quiz_ko));

                    }

                } else {
                    // Set ICON for in progress quiz
                    viewHolder.mRateRl.setVisibility(View.GONE);
                    viewHolder.mStateIv.setVisibility(View.VISIBLE);
                    viewHolder.mStateIv.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.icon_quiz_inprogress));
                }
            } else {
                // No user quiz, set empty icon
                viewHolder.mRateRl.setVisibility(View.GONE);
                viewHolder.mStateIv.setVisibility(View.VISIBLE);
                viewHolder.mStateIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_quiz_new));
            }
        }
    }

    /*
    * Variation due to the use of 2 type of objects __ specific handling
    */

    public int getIndexForCoulum(int iColumn) {

        // Stays -1 for any identifier not handled below.
        int index = -1;

        switch (iColumn) {
            case COLUMN_TYPE:

                // mQuizListMode and mIsGeneratedQuiz come from the base adapter; type, name and
                // pass mark resolve to 3, 1 and 2 in every case.
                if (mQuizListMode == 1) {
                    index = 3;
                } else
                    index = (mIsGeneratedQuiz) ? 3 : 3;

                break;

            case COLUMN_NAME:
                if (mQuizListMode == 1) {
                    index = 1;
                } else
                    index = (mIsGeneratedQuiz) ? 1 : 1;

                break;

            case COLUMN_USER_QUIZ:

                // Only user quiz, end time, best mark and total mark depend on the cursor layout.
                // Mode 1 or a non-generated list reads indexes 12, 6, 10 and 11, while a generated
                // list outside mode 1 reads 10, 5, 9 and 16.
                if (mQuizListMode == 1)
                    index = 12;
                else
                    index = (!mIsGeneratedQuiz) ? 12 : 10;
                break;
            case COLUMN_END_QUIZ:

                if (mQuizListMode == 1) {
                    index = 6;
                } else
                    index = (!mIsGeneratedQuiz) ? 6 : 5;
                break;

            case COLUMN_BEST_MARK:

                if (mQuizListMode == 1)
                    index = 10;
                else
                    index = (mIsGeneratedQuiz) ? 9 : 10;
                break;
            case COLUMN_TOTAL_MARK:
                if (mQuizListMode == 1)
                    index = 11;
                else
                    index = (mIsGeneratedQuiz) ? 16 : 11;
                break;

            case COLUMN_PASS_MARK:
                if (mQuizListMode == 1) {
                    index = 2;
                } else
                    index = (mIsGeneratedQuiz) ? 2 : 2;
                break;

            default:
                break;
        }

        return index;
    }

    public void setPremium(boolean iPremium) {

        // Only a real change calls notifyDataSetChanged, which rebinds the rows so the premium
        // lock appears or disappears.
        if (iPremium != mHasPrenium) {
            mHasPrenium = iPremium;

            notifyDataSetChanged();
        }
    }

    /**
     * Views of one item_quiz row, looked up once in newView and reused by bindView.
     */
    protected class ViewHolder {
        TextView mName;
        RelativeLayout mRateRl;
        ImageView mStateIv, mBackgroundRateIv;
        TextView mBestMarkTv, mTotalMarkTv;
    }

}
