/*
 * Supplies the SQLite helper for the bac_es trophy database. It fixes the file name and version,
 * and hands table work to the inherited gamification database methods. onCreate builds the tables
 * through createDatabase, and onUpgrade looks at the old version to decide whether to call reset.
 */
package com.cyvivik.digischool.bac_es.provider.gamification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvivik.digischool.bac.provider.gamification.BacGamificationDatabase;

/**
 * Database class for the trophies.
 */
public class BacESGamificationDatabase extends BacGamificationDatabase {

    /**
     * BDD 1.0.0 version
     */
    public static final int DATABASE_VERSION_1_0 = 1;

    private static final String TAG = BacESGamificationDatabase.class.getSimpleName();

    /**
     * The constructor appends ".db" to this name, so the file on disk is BacS_gamification.db.
     */
    public static String DATABASE_NAME = "BacS_gamification";

    /**
     * Database version number
     */
    public static int DATABASE_VERSION = DATABASE_VERSION_1_0;

    private static final boolean DEBUG_MODE = false;

    /**
     * @param context
     * @param databaseVersion (mandatory)
     */
    public BacESGamificationDatabase(Context context, int databaseVersion) {
        super(context, DATABASE_NAME + ".db", databaseVersion);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 0 calls the inherited reset. Any other old version reaches
        // default and returns without touching the database.
        switch (oldVersion) {

        case 0:
            reset(db);
            return;
        default:
            break;
        }
    }
}
