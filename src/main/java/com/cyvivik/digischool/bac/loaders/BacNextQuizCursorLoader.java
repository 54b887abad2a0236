/*
 * Loads the quiz that follows a given quiz within a category, as a cursor over quiz, user_quiz and
 * category_quiz columns. The URI encodes both the category and the previous quiz id. The query
 * itself runs through the CursorLoader superclass, with rows sorted by quiz type and then by
 * position in the category.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class BacNextQuizCursorLoader extends CursorLoader {

    /**
     * Convenience form with no extra filter. It passes null selection and args, so only the URI
     * restricts the rows.
     */
    public BacNextQuizCursorLoader(Context context, int categoryId, int quizId) {
        this(context, categoryId, quizId, null, null);
    }

    public BacNextQuizCursorLoader(Context context, int categoryId, int quizId, String selection, String[] selectionArgs) {
        // Any selection given here is added to the query sent through the URI, and selectionArgs
        // fill its '?' placeholders in order.
        super(context, LearningContract.QuizTable.buildQuizUriWithCategoryIdAndPreviousQuizId(categoryId,quizId), PROJ_LIST.COLS, selection, selectionArgs, "quiz.type, category_quiz.position ASC" );

    }

    public static interface PROJ_LIST {

        static final String[] COLS = new String[]{
                "quiz.id AS _id",
                "quiz.name",
                "quiz.pass_mark",
                "quiz.type",
                "user_quiz.start_time",
                "user_quiz.end_time",
                "user_quiz.length",
                "user_quiz.current_question_index",
                "user_quiz.current_mark",
                "user_quiz.best_mark",
                "user_quiz.user_quiz_id",
                "category_quiz.category_fk_id",
                "category_quiz.position",
                "category_quiz.position_label",
        };

        /**
         * The constants are column positions in COLS, read with Cursor getters. This projection
         * has no nb_question or total_mark, so its indexes differ from the list loaders' PROJ_LIST
         * from TYPE onward.
         */
        int ID = 0;
        int NAME = 1;
        int PASS_MARK = 2;
        int TYPE = 3;
        int START_TIME = 4;
        int END_TIME = 5;
        int LENGTH = 6;
        int CURRENT_QUESTION_INDEX = 7;
        int CURRENT_MARK = 8;
        int BEST_MARK = 9;
        int USER_QUIZ_ID = 10;
        int CATEGORY_ID = 11;
        int POSITION = 12;
        int POSITION_LABEL = 13;
    }

}
