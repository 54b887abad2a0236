/*
 * Loads the quizzes attached to one lesson rather than to a category, through the parent's
 * protected constructor. Rows are sorted by quiz type and lesson position. Its own PROJ_LIST hides
 * the parent's inside this class, and its static helper hides the parent's helper of the same
 * name.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class BacQuizListFromLessonCursorLoader extends BacQuizListCursorLoader {

    public BacQuizListFromLessonCursorLoader(Context context, int lessonId) {
        this(context, lessonId, null, null);
    }

    public BacQuizListFromLessonCursorLoader(Context context, int lessonId, String selection, String[] selectionArgs) {
        // PROJ_LIST here resolves to this class's nested interface, not the inherited one. So the
        // lesson_quiz columns are the ones queried.
        super(context, LearningContract.QuizTable.buildQuizListUriWithLessonId(lessonId), PROJ_LIST.COLS, selection, selectionArgs, "quiz.type, lesson_quiz.position ASC");
    }

    public static interface PROJ_LIST {

        static final String[] COLS = new String[]{
                "quiz.id AS _id",
                "quiz.name",
                "quiz.pass_mark",
                "quiz.type",
                "quiz.nb_question",
                "user_quiz.start_time",
                "user_quiz.end_time",
                "user_quiz.length",
                "user_quiz.current_question_index",
                "user_quiz.current_mark",
                "user_quiz.best_mark",
                "quiz.total_mark",
                "user_quiz.user_quiz_id",
                "lesson_quiz.lesson_fk_id",
                "lesson_quiz.position",
                "lesson_quiz.position_label",
                "media.id",
                "media.name",
                "media.type",
                "media.url"
        };

        /**
         * Indexes match the parent's layout, except that position 13 holds lesson_fk_id instead of
         * category_fk_id. ID (0) and TYPE (3) are the same in both.
         */
        int ID = 0;
        int NAME = 1;
        int PASS_MARK = 2;
        int TYPE = 3;
        int NB_QUESTION = 4;
        int START_TIME = 5;
        int END_TIME = 6;
        int LENGTH = 7;
        int CURRENT_QUESTION_INDEX = 8;
        int CURRENT_MARK = 9;
        int BEST_MARK = 10;
        int TOTAL_MARK = 11;
        int USER_QUIZ_ID = 12;
        int LESSON_ID = 13;
        int POSITION = 14;
        int POSITION_LABEL = 15;
        int MEDIA_ID = 16;
        int MEDIA_NAME = 17;
        int MEDIA_TYPE = 18;
        int MEDIA_URL = 19;
    }

    /**
     * Same logic as the parent's helper, but it reads indexes from this class's PROJ_LIST. Because
     * ID and TYPE sit at the same positions, both helpers give the same Bundle for the same row.
     */
    public static Bundle getContentAccesBundleFromCursor(String classId, Cursor c){
        if(classId==null){
            throw new IllegalArgumentException("classId can't be null ! ");
        }

        Bundle contentAccessBundle = null;
        if (c != null && !c.isClosed()) {
            contentAccessBundle = new Bundle();
            if(classId.equalsIgnoreCase(Quiz.class.getSimpleName())){
                contentAccessBundle.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, c.getInt(PROJ_LIST.ID));
                contentAccessBundle.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, c.getInt(PROJ_LIST.TYPE));
            }
            else {
                throw  new IllegalArgumentException( "classId :"+classId+" is not implemented !");
            }
        }

        return contentAccessBundle;
    }
}
