/*
 * Builds question objects from provider cursors at three levels of detail. createListFromCursor
 * reads the ids, positions, labels and types of a quiz's questions. createFromCursor reads one
 * question's text, explanation, lesson and media. setSubQuestionsFromCursor then fills its
 * sub-questions and their answers from a separate answer cursor. Each reader uses the index
 * constants of one QuestionTable projection, so the cursor must come from a query built with that
 * projection's COLS. getMaximumMark sums the loaded sub-question ratings, and SubQuestion.getMark
 * scores one selection all-or-nothing.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A question of a quiz. It holds sub-questions, each rated and holding its answers; the question
 * type tells whether it belongs to a free (2) or premium (3) quiz.
 */
public class Question {

    private int mId;
    private int mType;
    private String mContent;
    private String mExplanation;
    private int mLessonId;
    private int mPosition;
    private String mPositionLabel;
    private Media mMedia;
    /**
     * Filled only by setSubQuestionsFromCursor and empty until then, so getMaximumMark returns 0
     * before that call.
     */
    private final List<SubQuestion> mSubQuestions = new ArrayList<SubQuestion>();

    /**
     * Reads the current row of a QuestionTable.PROJ_FULL cursor.
     */
    public static Question createFromCursor(Cursor c) {
        // Reads the row the cursor already points at without moving it; mPosition, mPositionLabel
        // and the sub-questions keep their defaults here.
        Question question = new Question();
        question.mId = c.getInt(QuestionTable.PROJ_FULL.ID);
        question.mType = c.getInt(QuestionTable.PROJ_FULL.TYPE);
        question.mContent = c.getString(QuestionTable.PROJ_FULL.CONTENT);
        question.mExplanation = c.getString(QuestionTable.PROJ_FULL.EXPLANATION);
        question.mLessonId = c.getInt(QuestionTable.PROJ_FULL.LESSON_ID);
        question.mMedia = Media.createFromCursor(c, QuestionTable.PROJ_FULL.MEDIA_ID, QuestionTable.PROJ_FULL.MEDIA_NAME,
                QuestionTable.PROJ_FULL.MEDIA_URL, QuestionTable.PROJ_FULL.MEDIA_TYPE, -1, -1);
        return question;
    }

    /**
     * Reads every row of a QuestionTable.PROJ_LIST cursor (ids and positions only).
     */
    public static List<Question> createListFromCursor(Cursor c) {
        List<Question> questions = new ArrayList<Question>();
        // A null or empty cursor yields an empty list; the cursor is not closed here and ends past
        // its last row.
        if (c != null && c.moveToFirst()) {
            do {
                Question question = new Question();
                question.mId = c.getInt(QuestionTable.PROJ_LIST.ID);
                question.mPosition = c.getInt(QuestionTable.PROJ_LIST.POSITION);
                question.mPositionLabel = c.getString(QuestionTable.PROJ_LIST.POSITION_LABEL);
                question.mType = c.getInt(QuestionTable.PROJ_LIST.TYPE);
                questions.add(question);
            } while (c.moveToNext());
        }
        return questions;
    }

    /**
     * Replaces the sub-questions with those of a QuestionTable.PROJ_ANSWERS cursor (one row per
     * answer, grouped by sub-question).
     */
    public void setSubQuestionsFromCursor(Cursor c) {
        // Cleared first so a repeated call replaces rather than appends, also when the new cursor
        // is null or empty, which leaves the question with no sub-questions.
        mSubQuestions.clear();
        if (c == null || !c.moveToFirst()) {
            return;
        }
        SubQuestion current = null;
        do {
            int subQuestionId = c.getInt(QuestionTable.PROJ_ANSWERS.SUB_QUESTION_ID);
            // A new SubQuestion starts whenever the id differs from the previous row's, so rows of
            // one sub-question must be contiguous: ids ordered 5, 5, 6 give two sub-questions, but
            // 5, 6, 5 give three, the second 5 being a separate entry.
            if (current == null || current.mId != subQuestionId) {
                current = new SubQuestion();
                current.mId = subQuestionId;
                current.mContent = c.getString(QuestionTable.PROJ_ANSWERS.SUB_QUESTION_CONTENT);
                current.mType = c.getInt(QuestionTable.PROJ_ANSWERS.SUB_QUESTION_TYPE);
                current.mRating = c.getFloat(QuestionTable.PROJ_ANSWERS.SUB_QUESTION_RATING);
                mSubQuestions.add(current);
            }
            // A row with a null answer id has still created its sub-question above but adds no
            // answer, so a sub-question can end with an empty answer list.
            if (!c.isNull(QuestionTable.PROJ_ANSWERS.ANSWER_ID)) {
                Answer answer = new Answer();
                answer.mId = c.getInt(QuestionTable.PROJ_ANSWERS.ANSWER_ID);
                answer.mContent = c.getString(QuestionTable.PROJ_ANSWERS.ANSWER_CONTENT);
                // Any non-zero stored value counts as a valid answer.
                answer.mIsValid = c.getInt(QuestionTable.PROJ_ANSWERS.ANSWER_IS_VALID) != 0;
                current.mAnswers.add(answer);
            }
        } while (c.moveToNext());
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }

    public String getExplanation() {
        return mExplanation;
    }

    public int getLessonId() {
        return mLessonId;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getPositionLabel() {
        return mPositionLabel;
    }

    public Media getMedia() {
        return mMedia;
    }

    /**
     * Returns the live list, not a copy, so changes to it also change getMaximumMark.
     */
    public List<SubQuestion> getSubQuestions() {
        return mSubQuestions;
    }

    /**
     * The sum of the sub-question ratings.
     */
    public float getMaximumMark() {
        // Example: ratings 1 and 2.5 give 3.5; no sub-questions give 0.
        float max = 0;
        for (SubQuestion subQuestion : mSubQuestions) {
            max += subQuestion.mRating;
        }
        return max;
    }

    public static class SubQuestion {
        public static final int TYPE_SINGLE_CHOICE = 1;
        public static final int TYPE_MULTIPLE_CHOICE = 2;

        private int mId;
        private String mContent;
        private int mType;
        private float mRating;
        private final List<Answer> mAnswers = new ArrayList<Answer>();

        public int getId() {
            return mId;
        }

        public String getContent() {
            return mContent;
        }

        /**
         * Only type 2 counts; 1 or any other stored value is treated as single choice.
         */
        public boolean isMultipleChoice() {
            return mType == TYPE_MULTIPLE_CHOICE;
        }

        public float getRating() {
            return mRating;
        }

        public List<Answer> getAnswers() {
            return mAnswers;
        }

        /**
         * The rating when the selected answers are exactly the valid ones, else 0.
         */
        public float getMark(Set<Integer> selectedAnswerIds) {
            // Example: with valid answers {3, 4}, selecting {3, 4} returns the rating, while {3}
            // or {3, 4, 7} return 0. A null selection always returns 0. If no answer is valid, an
            // empty selection equals the empty valid set and earns the rating.
            Set<Integer> valid = new HashSet<Integer>();
            for (Answer answer : mAnswers) {
                if (answer.mIsValid) {
                    valid.add(answer.mId);
                }
            }
            return selectedAnswerIds != null && valid.equals(selectedAnswerIds) ? mRating : 0;
        }
    }

    public static class Answer {
        private int mId;
        private String mContent;
        private boolean mIsValid;

        public int getId() {
            return mId;
        }

        public String getContent() {
            return mContent;
        }

        public boolean isValid() {
            return mIsValid;
        }
    }
}
