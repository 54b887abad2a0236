/*
 * Loads the quizzes of a category, with the user's progress and any attached media, as a cursor
 * sorted by quiz type and then category position. A static helper reads the current cursor row
 * into a Bundle of id and type keyed by ContentRestrictionBundle constants. The protected
 * constructor lets subclasses supply their own URI, projection and sort order while reusing the
 * same class.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class BacQuizListCursorLoader extends CursorLoader {

    public BacQuizListCursorLoader(Context context, int categoryId) {
        this(context, categoryId, null, null);
    }

    public BacQuizListCursorLoader(Context context, int categoryId, String selection, String[] selectionArgs) {
        super(context, LearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryId), PROJ_LIST.COLS, selection, selectionArgs, "quiz.type, category_quiz.position ASC");
    }

    /**
     * Passes every query part straight to CursorLoader. Subclasses use it to query by lesson
     * instead of by category.
     */
    protected BacQuizListCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ){
        super(context,uri,projection,selection,selectionArgs,sortOrder);
    }

    public interface PROJ_LIST {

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
                "category_quiz.category_fk_id",
                "category_quiz.position",
                "category_quiz.position_label",
                "media.id",
                "media.name",
                "media.type",
                "media.url"

        };

        /**
         * Positions in COLS. getContentAccesBundleFromCursor depends on ID being 0 and TYPE being
         * 3.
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
        int CATEGORY_ID = 13;
        int POSITION = 14;
        int POSITION_LABEL = 15;
        int MEDIA_ID = 16;
        int MEDIA_NAME = 17;
        int MEDIA_TYPE = 18;
        int MEDIA_URL = 19;
    }

    /**
     * Reads the row the cursor is currently on. It does not move the cursor, so the caller must
     * position it first. A null or closed cursor gives null rather than a Bundle. Example: for
     * classId "quiz" on a row whose _id is 12 and type is 2, the Bundle holds EXTRA_PARAM_ID=12
     * and EXTRA_PARAM_TYPE=2.
     */
    public static Bundle getContentAccesBundleFromCursor(String classId, Cursor c){
        // The null check runs before the cursor check, so a null classId throws even when the
        // cursor is null.
        if(classId==null){
            throw new IllegalArgumentException("classId can't be null ! ");
        }

        Bundle contentAccessBundle = null;
        if (c != null && !c.isClosed()) {
            contentAccessBundle = new Bundle();
            // The match ignores case against the Quiz class's simple name. So "Quiz" and "quiz"
            // both match.
            if(classId.equalsIgnoreCase(Quiz.class.getSimpleName())){
                contentAccessBundle.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, c.getInt(PROJ_LIST.ID));
                contentAccessBundle.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, c.getInt(PROJ_LIST.TYPE));
            }
            else {
                // Any other class name throws, but only when the cursor is usable. With a null or
                // closed cursor, null is returned instead.
                throw  new IllegalArgumentException( "classId :"+classId+" is not implemented !");
            }
        }

        return contentAccessBundle;
    }
}
