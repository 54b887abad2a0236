/*
 * Exercises the trophy provider through the ContentResolver and the app's two trophy loaders. The
 * first test inserts on a trophy's id URI to mark it achieved, then checks the observer
 * notification and both loaders. The second test places another user's row directly in the
 * database and checks that update and delete through the provider leave it alone. Each expected
 * string lists the rows as column 0 and the achieved column joined by a bar.
 */
package com.cyvivik.digischool.bac;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.cyvivik.digischool.bac.loaders.TrophyCursorLoader;
import com.cyvivik.digischool.bac.loaders.TrophyListCursorLoader;
import com.cyvivik.digischool.bac.provider.gamification.BacGamificationContract.TrophyTable;
import com.cyvivik.digischool.bac.provider.gamification.BacGamificationDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cyvivik.digischool.bac.LearningProviderTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The trophy list with the current user's achievements, and a trophy marked achieved. */
@RunWith(RobolectricTestRunner.class)
public class TrophyProviderTest {

    private Application app;
    private ContentResolver cr;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        Host.settle();
    }

    @Test
    public void trophyMarkedAchievedShowsInTheList() {
        // There are ten trophies, and with no achievement stored for the current user each
        // achieved column reads null.
        assertEquals("[1|null, 2|null, 3|null, 4|null, 5|null, 6|null, 7|null, 8|null, 9|null, 10|null]",
                rows(new TrophyListCursorLoader(app).loadInBackground(), 0, TrophyListCursorLoader.PROJ_LIST.ACHIEVED));
        // A one-element array lets the anonymous observer set a flag that the test reads
        // afterwards.
        final boolean[] changed = {false};
        // Passing true for descendants means a change notified on a single trophy's URI, such as
        // trophy 3, also reaches this observer on the list URI. onChange is posted to the main
        // looper, so the flag is checked only after Host.settle.
        cr.registerContentObserver(TrophyTable.buildTrophyUri(), true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        ContentValues values = new ContentValues();
        values.put("achieved", 1);
        // The provider's insert returns the trophy URI it was given, not a new row URI.
        assertEquals(TrophyTable.buildTrophyUriWithId(3), cr.insert(TrophyTable.buildTrophyUriWithId(3), values));
        Host.settle();
        assertTrue(changed[0]);
        // The selection keeps trophies 2, 3 and 4. Only 3 turns to 1, which shows the insert
        // touched no neighbour.
        assertEquals("[2|null, 3|1, 4|null]", rows(new TrophyListCursorLoader(app, "trophy.id IN (?,?,?)",
                new String[]{"2", "3", "4"}).loadInBackground(), 0, TrophyListCursorLoader.PROJ_LIST.ACHIEVED));
        assertEquals("[3|1]", rows(new TrophyCursorLoader(app, 3).loadInBackground(), 0, TrophyCursorLoader.PROJ_FULL.ACHIEVED));
    }

    @Test
    public void editsTouchOnlyTheCurrentUsersTrophies() {
        // This writes a user_trophy row for user 2 directly, bypassing the provider, so trophy 5
        // is achieved for a user other than the one the provider edits.
        ContentValues other = new ContentValues();
        other.put("trophy_fk_id", 5);
        other.put("user_fk_id", 2);
        other.put("achieved", 1);
        new BacGamificationDatabase(app, BacGamificationDatabase.DATABASE_VERSION).getWritableDatabase().insert("user_trophy", null, other);
        ContentValues achieved = new ContentValues();
        achieved.put("achieved", 1);
        // The result 0 and the unchanged null show two things: update ignores the other user's
        // row, and it creates no row when the current user has none.
        assertEquals(0, cr.update(TrophyTable.buildTrophyUriWithId(5), achieved, null, null));
        assertEquals("[5|null]", rows(new TrophyCursorLoader(app, 5).loadInBackground(), 0, TrophyCursorLoader.PROJ_FULL.ACHIEVED));
        ContentValues lost = new ContentValues();
        lost.put("achieved", 0);
        // Inserting achieved 0 creates the current user's row for trophy 5, so the following
        // update finds one row and returns 1.
        cr.insert(TrophyTable.buildTrophyUriWithId(5), lost);
        assertEquals(1, cr.update(TrophyTable.buildTrophyUriWithId(5), achieved, null, null));
        assertEquals("[5|1]", rows(new TrophyCursorLoader(app, 5).loadInBackground(), 0, TrophyCursorLoader.PROJ_FULL.ACHIEVED));
        // A delete on the whole list URI removes one row, the current user's, and trophy 5 reads
        // null again even though user 2's row remains.
        assertEquals(1, cr.delete(TrophyTable.buildTrophyUri(), null, null));
        assertEquals("[5|null]", rows(new TrophyCursorLoader(app, 5).loadInBackground(), 0, TrophyCursorLoader.PROJ_FULL.ACHIEVED));
    }
}
