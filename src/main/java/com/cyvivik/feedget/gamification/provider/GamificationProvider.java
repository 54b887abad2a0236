package com.cyvivik.feedget.gamification.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.gamification.GamificationEngine;


/**
 * Template of the gamification provider. The app's subclass adds its URIs to the matcher
 * ({@link #buildUriMatcher(String)}) and, per match code, the database, the SELECT
 * ({@link #buildSelectSelection}), the insert and the UPDATE/DELETE target
 * ({@link #buildSimpleEditSelection}); the caller's projection, selection and sort order are
 * applied on top. The library itself matches no URI.
 */
public class GamificationProvider extends ContentProvider {

    protected UriMatcher sUriMatcher;

    protected GamificationDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = new GamificationDatabase(getContext(), GamificationDatabase.DATABASE_VERSION);
        sUriMatcher = buildUriMatcher(GamificationContract.CONTENT_AUTHORITY);
        return true;
    }

    protected UriMatcher buildUriMatcher(String authority) {
        return new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * Null for a URI that no subclass types.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    protected SQLiteDatabase getReadableDatabase(int match) {
        return mDatabase.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase(int match) {
        return mDatabase.getWritableDatabase();
    }

    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    /**
     * Registers the cursor on the queried URI.
     */
    protected Cursor manageNotificationUri(Cursor c, Uri uri, int match) {
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Inserts values for the URI and returns the URI of the result.
     */
    protected Uri buildInsertSelection(Uri uri, int match, ContentValues values) {
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match, EditRequestBuilder builder) {
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    protected void notifyUriWhenEdit(Uri uri, int match) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Restricts the rows to the current user's: userColumn = the engine's user id.
     */
    protected void addUserClause(SelectBuilder builder, String userColumn) {
        builder.where(userColumn + "=?", String.valueOf(GamificationEngine.getInstance().getUserId()));
    }

    protected void addUserClause(EditRequestBuilder builder, String userColumn) {
        builder.where(userColumn + "=?", String.valueOf(GamificationEngine.getInstance().getUserId()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        Cursor c = buildSelectSelection(uri, match).query(getReadableDatabase(match), projection, selection,
                selectionArgs, sortOrder);
        return manageNotificationUri(c, uri, match);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        Uri result = buildInsertSelection(uri, match, values);
        notifyUriWhenEdit(uri, match);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        EditRequestBuilder builder = buildSimpleEditSelection(uri, match, new EditRequestBuilder())
                .where(selection, selectionArgs);
        int count = getWritableDatabase(match).update(builder.getTable(), values,
                builder.getSelection(), builder.getSelectionArgs());
        if (count > 0) {
            notifyUriWhenEdit(uri, match);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        EditRequestBuilder builder = buildSimpleEditSelection(uri, match, new EditRequestBuilder())
                .where(selection, selectionArgs);
        int count = getWritableDatabase(match).delete(builder.getTable(),
                builder.getSelection(), builder.getSelectionArgs());
        if (count > 0) {
            notifyUriWhenEdit(uri, match);
        }
        return count;
    }
}
