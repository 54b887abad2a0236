/*
 * Holds one quiz's definition together with the progress of the user's attempt at it.
 * createFromCursor fills both from a QuizTable.PROJ_DETAIL row. The setters then update the
 * attempt fields (start and end time, length, question index, current and best marks). Whether the
 * quiz is generated, and its question list, are not read from the cursor and must be set
 * separately.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable.PROJ_DETAIL;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz (or a generated quiz) together with the state of the user's attempt at it.
 */
public class Quiz {

    /**
     * When answers are checked: after each question, or once for the whole quiz.
     */
    public enum ValidationMode {
        /**
         * QuizConfiguration parcels a mode by its constant name and restores it with valueOf, so
         * these names are what a parcel carries.
         */
        ByQuiz, ByQuestion
    }

    private int mId;
    private String mName;
    private float mPassMark;
    private int mType;
    private int mNbQuestion;
    private float mTotalMark;
    /**
     * Not read by createFromCursor; false until setIsGenerated is called.
     */
    private boolean mIsGenerated;
    private int mUserQuizId;
    private long mStartTime;
    private long mEndTime;
    private long mLength;
    private int mCurrentQuestionIndex;
    private float mCurrentMark;
    private float mBestMark;
    /**
     * Starts empty and is never filled from the cursor; setQuestions replaces the list reference,
     * and getQuestions returns that same list rather than a copy.
     */
    private List<Question> mQuestions = new ArrayList<Question>();

    /**
     * Reads the current row of a QuizTable.PROJ_DETAIL cursor. The attempt columns are 0 when the
     * row has no attempt.
     */
    public static Quiz createFromCursor(Cursor c) {
        // Reads the row the cursor already points at; the PROJ_DETAIL constants are column
        // positions, so the query must have used PROJ_DETAIL.COLS.
        Quiz quiz = new Quiz();
        quiz.mId = c.getInt(PROJ_DETAIL.ID);
        quiz.mName = c.getString(PROJ_DETAIL.NAME);
        quiz.mPassMark = c.getFloat(PROJ_DETAIL.PASS_MARK);
        quiz.mType = c.getInt(PROJ_DETAIL.TYPE);
        quiz.mNbQuestion = c.getInt(PROJ_DETAIL.NB_QUESTION);
        quiz.mTotalMark = c.getFloat(PROJ_DETAIL.TOTAL_MARK);
        quiz.mUserQuizId = c.getInt(PROJ_DETAIL.USER_QUIZ_ID);
        quiz.mStartTime = c.getLong(PROJ_DETAIL.START_TIME);
        quiz.mEndTime = c.getLong(PROJ_DETAIL.END_TIME);
        quiz.mLength = c.getLong(PROJ_DETAIL.LENGTH);
        quiz.mCurrentQuestionIndex = c.getInt(PROJ_DETAIL.CURRENT_QUESTION_INDEX);
        quiz.mCurrentMark = c.getFloat(PROJ_DETAIL.CURRENT_MARK);
        quiz.mBestMark = c.getFloat(PROJ_DETAIL.BEST_MARK);
        return quiz;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public float getPassMark() {
        return mPassMark;
    }

    public int getType() {
        return mType;
    }

    public int getNbQuestion() {
        return mNbQuestion;
    }

    public void setNbQuestion(int nbQuestion) {
        mNbQuestion = nbQuestion;
    }

    public float getTotalMark() {
        return mTotalMark;
    }

    public void setTotalMark(float totalMark) {
        mTotalMark = totalMark;
    }

    public boolean isGenerated() {
        return mIsGenerated;
    }

    public void setIsGenerated(boolean isGenerated) {
        mIsGenerated = isGenerated;
    }

    public int getUserQuizId() {
        return mUserQuizId;
    }

    public void setUserQuizId(int userQuizId) {
        mUserQuizId = userQuizId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public boolean isEnded() {
        // An end time of 0, as read for a row with no attempt, means not ended; any positive value
        // counts as ended.
        return mEndTime > 0;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public int getCurrentQuestionIndex() {
        return mCurrentQuestionIndex;
    }

    public void setCurrentQuestionIndex(int currentQuestionIndex) {
        mCurrentQuestionIndex = currentQuestionIndex;
    }

    public float getCurrentMark() {
        return mCurrentMark;
    }

    public void setCurrentMark(float currentMark) {
        mCurrentMark = currentMark;
    }

    public float getBestMark() {
        return mBestMark;
    }

    public void setBestMark(float bestMark) {
        mBestMark = bestMark;
    }

    public List<Question> getQuestions() {
        return mQuestions;
    }

    public void setQuestions(List<Question> questions) {
        mQuestions = questions;
    }
}
