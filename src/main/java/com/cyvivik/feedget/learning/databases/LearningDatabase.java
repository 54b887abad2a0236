package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the content database (copied from the assets, see {@link SQLiteAssetHelper}) and the user
 * database, and exposes both through one connection: the user database is the main one and the
 * content database is attached as "learning", so a query may join tables of both by their bare
 * names.
 */
public abstract class LearningDatabase {

    /**
     * The tables the content database must hold.
     */
    public static final String[] LEARNING_TABLES = new String[]{
            "media", "category", "lesson", "lesson_media", "quiz", "category_quiz", "lesson_quiz", "question",
            "quiz_question", "sub_question", "answer", "generated_quiz"
    };

    protected static LearningDatabase mInstance;

    protected int mCurrentLearningDatabaseVersion;
    protected int mCurrentUserLearningDatabaseVersion;
    protected final SQLiteAssetHelper mLearningDatabaseHelper;
    protected final UserLearningDatabase mUserLearningDatabaseHelper;
    private SQLiteDatabase mDatabase;

    protected LearningDatabase(Context ctx, int learningVersion, int userLearningVersion) {
        mCurrentLearningDatabaseVersion = learningVersion;
        mCurrentUserLearningDatabaseVersion = userLearningVersion;
        mLearningDatabaseHelper = createLearningDatabaseHelper(ctx);
        mUserLearningDatabaseHelper = createUserLearningDatabaseHelper(ctx);
    }

    protected abstract SQLiteAssetHelper createLearningDatabaseHelper(Context ctx);

    protected abstract UserLearningDatabase createUserLearningDatabaseHelper(Context ctx);

    /**
     * The user database with the content database attached. The first call copies or upgrades
     * the content database.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            SQLiteDatabase learning = mLearningDatabaseHelper.getWritableDatabase();
            String learningPath = learning.getPath();
            mLearningDatabaseHelper.close();
            SQLiteDatabase db = mUserLearningDatabaseHelper.getWritableDatabase();
            db.execSQL("ATTACH DATABASE ? AS learning", new Object[]{learningPath});
            mDatabase = db;
        }
        return mDatabase;
    }
}
