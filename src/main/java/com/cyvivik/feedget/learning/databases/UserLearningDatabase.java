package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the user's own data (attempts, answers, read lessons, generated quiz
 * questions). It lives apart from the content database, which an upgrade replaces.
 */
public abstract class UserLearningDatabase extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "user_learning";

    private static final String[] USER_TABLES = new String[]{
            "CREATE TABLE user_quiz (user_quiz_id INTEGER PRIMARY KEY AUTOINCREMENT, user_fk_id INTEGER NOT NULL,"
                    + " quiz_fk_id INTEGER, generated_quiz_fk_id INTEGER, start_time INTEGER NOT NULL DEFAULT 0,"
                    + " end_time INTEGER NOT NULL DEFAULT 0, length INTEGER NOT NULL DEFAULT 0,"
                    + " current_question_index INTEGER NOT NULL DEFAULT 0, current_mark REAL NOT NULL DEFAULT 0,"
                    + " best_mark REAL NOT NULL DEFAULT 0)",
            "CREATE TABLE user_answer (user_answer_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " user_quiz_fk_id INTEGER NOT NULL, question_fk_id INTEGER NOT NULL, sub_question_fk_id INTEGER,"
                    + " answer_fk_id INTEGER)",
            "CREATE TABLE user_lesson (user_fk_id INTEGER NOT NULL, lesson_fk_id INTEGER NOT NULL,"
                    + " is_read INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (user_fk_id, lesson_fk_id))",
            "CREATE TABLE generated_quiz_question (generated_quiz_fk_id INTEGER NOT NULL,"
                    + " user_quiz_fk_id INTEGER NOT NULL, question_fk_id INTEGER NOT NULL, position INTEGER NOT NULL,"
                    + " position_label TEXT)"
    };

    public UserLearningDatabase(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * Appends the CREATE TABLE statement of the user table (one statement) and returns sql.
     */
    protected abstract StringBuilder createUserTable(StringBuilder sql);

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createUserTable(new StringBuilder()).toString());
        for (String sql : USER_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only schema so far
    }
}
