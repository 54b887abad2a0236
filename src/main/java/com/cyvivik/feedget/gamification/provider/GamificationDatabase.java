package com.cyvivik.feedget.gamification.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the gamification provider's own URIs. The library defines no table of its own:
 * the app adds its tables (trophies) in its own helper and provider.
 */
public class GamificationDatabase extends SQLiteOpenHelper {

    public static String DATABASE_NAME = "gamification.db";

    public static int DATABASE_VERSION = 1;

    public GamificationDatabase(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
