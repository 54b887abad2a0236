package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens a database shipped in the app assets (assets/databases/name, or name.zip / name.gz): the
 * readystate helper copies it on first use and copies it again when the stored version is below
 * the forced upgrade version. In addition, a copy that misses one of the given tables is treated
 * as corrupt: the error handler (by default, deleting the file) runs and the asset is copied again.
 */
public class SQLiteAssetHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

    private final String[] mTables;
    private final DatabaseErrorHandler mErrorHandler;

    public SQLiteAssetHelper(Context context, String name, String storageDirectory, SQLiteDatabase.CursorFactory factory,
                             int version, String[] tables, DatabaseErrorHandler errorHandler) {
        super(context, name, storageDirectory, factory, version);
        mTables = tables;
        mErrorHandler = errorHandler != null ? errorHandler : new DefaultDatabaseErrorHandler();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        if (!holdsTables(db)) {
            mErrorHandler.onCorruption(db);
            db = super.getWritableDatabase();
        }
        return db;
    }

    private boolean holdsTables(SQLiteDatabase db) {
        if (mTables == null) {
            return true;
        }
        for (String table : mTables) {
            Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            boolean found = c.moveToFirst();
            c.close();
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
