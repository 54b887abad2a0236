/*
 * Adds trophy URIs to the gamification content provider. The paths trophy and trophy/# get their
 * own match codes, MIME types and a separate trophy database, while every other code is handed to
 * the parent. Trophy reads left-join the trophy table with the current user's user_trophy rows, so
 * trophies the user has not won still come back, with null user columns. Inserts on trophy/# write
 * a user_trophy row for the current user. Edits on either code are limited to that user's
 * user_trophy rows. Returned cursors and edits both use the request URI for change notification.
 */
package com.cyvivik.digischool.bac.provider.gamification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.gamification.provider.GamificationProvider;
import com.cyvivik.feedget.learning.model.User;

public class BacGamificationProvider extends GamificationProvider {


    /**
     * These codes share one UriMatcher with the parent's codes, so they must not reuse any value
     * the parent registers; otherwise the switch statements below would capture the parent's URIs.
     */
    protected static final int TROPHY = 200;
    protected static final int TROPHY_ID = 201;

    /**
     * Opened in onCreate; every trophy query and insert runs on it, so it must hold both the
     * trophy and user_trophy tables.
     */
    protected BacGamificationDatabase mTrophyDatabase;

    @Override
    public boolean onCreate() {
        // Must run before the database is opened and before the parent's onCreate, so anything
        // that reads the contract's authority sees the trophy authority rather than a default.
        BacGamificationContract.initAuthority();
        mTrophyDatabase = new BacGamificationDatabase(getContext(), BacGamificationDatabase.DATABASE_VERSION);
        return super.onCreate();
    }

    @Override
    protected UriMatcher buildUriMatcher(String authority) {
        UriMatcher matcher = super.buildUriMatcher(authority);
        // The # wildcard matches only a numeric segment, so a path such as trophy/abc does not
        // match TROPHY_ID and falls through to the parent's patterns.
        matcher.addURI(authority, "trophy", TROPHY);
        matcher.addURI(authority, "trophy/#", TROPHY_ID);

        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case TROPHY:
                return BacGamificationContract.TrophyTable.CONTENT_TYPE;
            case TROPHY_ID:
                return BacGamificationContract.TrophyTable.CONTENT_TYPE_ITEM;
            default:
                return super.getType(uri);
        }
    }

    /**
     * Both trophy codes use mTrophyDatabase, which onCreate sets.
     */
    @Override
    protected SQLiteDatabase getReadableDatabase(int uriMatch) {
        switch (uriMatch) {
            case TROPHY:
            case TROPHY_ID:
                return mTrophyDatabase.getReadableDatabase();
            default:
                return super.getReadableDatabase(uriMatch);
        }
    }

    @Override
    protected SQLiteDatabase getWritableDatabase(int uriMatch) {
        // buildInsertSelection fetches its database through this method, so trophy inserts land in
        // mTrophyDatabase.
        switch (uriMatch) {
            case TROPHY:
            case TROPHY_ID:
                return mTrophyDatabase.getWritableDatabase();
            default:
                return super.getWritableDatabase(uriMatch);
        }
    }

    @Override
    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        SelectBuilder builder = new SelectBuilder();

        switch (match) {
            case TROPHY: {
                final SelectBuilder userTrophySelectBuilder = new SelectBuilder()
                        .table(new Table("user_trophy"))
                        .mapTo("user_trophy");

                // The user filter is placed inside the right-hand subquery, not the outer WHERE;
                // in the outer WHERE the null user_trophy columns of unwon trophies would fail the
                // test and those trophies would disappear.
                addUserClause(userTrophySelectBuilder, "user_trophy.user_fk_id");

                // [SELECT FROM trophy, user_trophy]
                // use left join (on the right) for all the trophy that you want the data, even the
                // one the user did not win
                Join trophyJoinUserTrophy = new Join(
                        new Table("trophy"),
                        Join.JoinType.LEFT_JOIN, userTrophySelectBuilder,
                        "trophy.id=user_trophy.trophy_fk_id"
                );

                builder.table(trophyJoinUserTrophy);
                break;
            }

            case TROPHY_ID: {

                // The id from the URI is bound as a ? argument below rather than concatenated into
                // the SQL.
                final String gamificationId = BacGamificationContract.TrophyTable.getTrophyId(uri);

                final SelectBuilder userTrophySelectBuilder = new SelectBuilder()
                        .table(new Table("user_trophy"))
                        .mapTo("user_trophy");

                addUserClause(userTrophySelectBuilder, "user_trophy.user_fk_id");

                // [SELECT FROM trophy, user_trophy WHERE trophy.id=gamificationID]
                // use left join (on the right) for all the trophy that you want the data, even the
                // one the user did not win
                Join trophyJoinUserTrophy = new Join(
                        new Table("trophy"),
                        Join.JoinType.LEFT_JOIN, userTrophySelectBuilder,
                        "trophy.id=user_trophy.trophy_fk_id"
                );

                // The id filter applies to the outer query, so an unwon trophy/5 still yields one
                // row, with its user_trophy columns null.
                builder.table(trophyJoinUserTrophy)
                        .where("trophy.id=?", gamificationId);
                break;
            }

            default:
                builder = super.buildSelectSelection(uri, match);
        }

        return builder;
    }

    @Override
    protected Cursor manageNotificationUri(Cursor c, Uri uri, int match) {
        final Context ctx = getContext();
        final ContentResolver cr = ctx.getContentResolver();
        // Registering the request URI lets the cursor be refreshed when notifyUriWhenEdit calls
        // notifyChange on the same URI.
        c.setNotificationUri(cr, uri);

        return c;
    }


    @Override
    protected Uri buildInsertSelection(Uri uri, int match, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase(match);

        Uri uriResult = null;


        switch (match) {
            case TROPHY_ID: {

                final String trophyFkIdStr = BacGamificationContract.TrophyTable.getTrophyId(uri);
                // The matcher has already ensured the segment is digits, but a value beyond int
                // range still makes Integer.valueOf throw NumberFormatException.
                final int trophyFkId = Integer.valueOf(trophyFkIdStr);

                // These puts overwrite any trophy_fk_id or user_fk_id the caller supplied, so the
                // row always ties the URI's trophy to the current user.
                values.put("trophy_fk_id", trophyFkId);
                values.put("user_fk_id", User.getUserId());

                // The row id returned by insert is not read; an insert on trophy/7 returns the
                // trophy/7 URI built from the path id.
                db.insert("user_trophy", null, values);


                uriResult = BacGamificationContract.TrophyTable.buildTrophyUriWithId(trophyFkId);
                break;

            }
            default: {
                uriResult = super.buildInsertSelection(uri, match, values);
            }
        }

        return uriResult;
    }


    @Override
    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match, EditRequestBuilder builder) {

        // TROPHY scopes the edit to every user_trophy row of the current user; TROPHY_ID narrows
        // it further to the rows whose trophy_fk_id matches the path id.
        switch (match) {
            case TROPHY: {
                builder.table("user_trophy");
                addUserClause(builder, "user_trophy.user_fk_id");
                break;
            }
            case TROPHY_ID: {
                String trophyFkIdStr = BacGamificationContract.TrophyTable.getTrophyId(uri);

                builder.table("user_trophy")
                        .where("user_trophy.trophy_fk_id=?", trophyFkIdStr);
                addUserClause(builder, "user_trophy.user_fk_id");
                break;
            }
            default:
                builder = super.buildSimpleEditSelection(uri, match, builder);
        }


        return builder;
    }

    @Override
    protected void notifyUriWhenEdit(Uri uri, int match) {
        ContentResolver cr = getContext().getContentResolver();
        // Only the exact edited URI is passed to notifyChange, which pairs with the cursors
        // registered in manageNotificationUri.
        cr.notifyChange(uri, null);
    }

}
