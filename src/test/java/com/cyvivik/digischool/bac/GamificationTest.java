/*
 * Checks the gamification chain end to end under Robolectric. Each test sends a learning event,
 * through LearningProgressEngine or a direct broadcast, and then calls Host.settle so that the
 * receiver and the services it starts run to completion. It then reads the user's progress from
 * user row 1 and trophy states from the trophy table, both through the ContentResolver.
 * finishAttempt writes finished quiz attempts into the learning provider first, so that rules
 * depending on earlier marks have data. Trophy state builds up within a test, so the order of
 * steps inside a test matters.
 */
package com.cyvivik.digischool.bac;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.digischool.bac.provider.gamification.BacGamificationContract;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.receivers.ProgressEventReceiver;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.LearningProgressEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Learning broadcasts -> ProgressEventReceiver -> BacGamificationService -> progress and trophies.
 */
@RunWith(RobolectricTestRunner.class)
public class GamificationTest {

    private Application app;
    private ContentResolver cr;
    /**
     * The application-wide engine from KTLearningApplication; the tests use it only to emit
     * events.
     */
    private LearningProgressEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        engine = KTLearningApplication.getInstance().getLearningProgressEngine();
        // Must run before any progress() call, which fails unless user row 1 exists.
        Host.settle(); // InitService creates the user
    }

    @Test
    public void lessonOpenBroadcastRaisesProgressAndWinsFirstTrophy() {
        // Progress is checked as a difference from this reading, so the test does not depend on
        // the starting value.
        float before = progress();
        engine.sendOpenLessonEvent(app, 1);
        // The broadcast and the service work it triggers only happen while the looper is idled and
        // started services are run.
        Host.settle();
        assertTrue(achieved(1));
        assertFalse(achieved(2));
        assertEquals(before + 5, progress(), 0.001);
    }

    @Test
    public void lessonRules_allLessonsReadWinsSecondTrophy() {
        // Lessons 1, 2 and 3 are marked read directly in the provider, before the open event that
        // makes the rules look at them.
        for (int lesson = 1; lesson <= 3; lesson++) {
            ContentValues read = new ContentValues();
            read.put("is_read", 1);
            cr.insert(BacLearningContract.LessonTable.buildUserLessonUriWithId(lesson), read);
        }
        // Opening lesson 3 also wins trophy 1, because the open-lesson rule fires for any lesson.
        engine.sendOpenLessonEvent(app, 3);
        Host.settle();
        assertTrue(achieved(1));
        assertTrue(achieved(2));
    }

    @Test
    public void quizStartRules_progressAndRetryTrophyAfterFailedAttempt() {
        float before = progress();
        engine.sendStartQuizEvent(app, 1, true); // generated: nothing on start
        Host.settle();
        assertEquals(before, progress(), 0.001);
        engine.sendStartQuizEvent(app, 1, false); // never finished: progress only
        Host.settle();
        assertEquals(before + 2, progress(), 0.001);
        // Quiz 3 passed with a mark of 5, so starting it again must not win retry trophy 6.
        finishAttempt(3, 5); // passed: no retry trophy
        engine.sendStartQuizEvent(app, 3, false);
        Host.settle();
        assertFalse(achieved(6));
        finishAttempt(1, 2); // best 2 < pass 5
        engine.sendStartQuizEvent(app, 1, false);
        Host.settle();
        // Quiz 1 now has a failed attempt, so starting it again wins retry trophy 6.
        assertTrue(achieved(6));
    }

    @Test
    public void quizEndRules_bandsAndTrophies() {
        // mega-quiz (generated): exam bands, graduated (9) from a mark of 15, no quiz trophy
        assertEnd(2, 10, true, 0);
        // Each assertEnd adds to the progress left by the one before. Generated bands traced here:
        // 2/10 gives 0, 8/20 gives 10, 14/20 gives 20, 18/20 gives 30 and 20/20 gives 40.
        assertEnd(8, 20, true, 10);
        assertEnd(14, 20, true, 20);
        // 14/20 is below a mark of 15, so trophy 9 is still not won.
        assertFalse("graduated needs 15", achieved(9));
        assertEnd(18, 20, true, 30);
        assertEnd(20, 20, true, 40);
        assertTrue("graduated", achieved(9));
        assertFalse("no quiz trophy for a mega-quiz", achieved(3) || achieved(4) || achieved(7));
        // quiz: quiz bands, well done (3), champion (4) on full mark, dunce hat (7) at 80 % or less
        assertEnd(9, 10, false, 15);
        assertTrue(achieved(3));
        // 9/10 is 90 %, above 80 %, so the dunce hat is not won; the mark is not full, so champion
        // is not won either.
        assertFalse(achieved(4) || achieved(7));
        assertEnd(10, 10, false, 20);
        assertTrue(achieved(4));
        assertFalse(achieved(7));
        // 7/10 is 70 %, at most 80 %, so this gives 10 points and the dunce hat.
        assertEnd(7, 10, false, 10);
        assertTrue(achieved(7));
        assertEnd(4, 10, false, 5);
        assertEnd(2, 10, false, 0);
    }

    @Test
    public void categoryRules_allQuizzesOfCategoryFinishedWinsQuizovore() {
        // Only quiz 3 of category 3 is finished at this point, so the category progress of 0 to
        // 0.5 must not win trophy 5.
        finishAttempt(3, 10);
        engine.sendUpdateCategoryQuizProgressEvent(app, 3, 0f, 0.5f);
        Host.settle();
        assertFalse(achieved(5));
        // Finishing quiz 4 as well brings the category to 1, which wins quizovore trophy 5.
        finishAttempt(4, 10);
        engine.sendUpdateCategoryQuizProgressEvent(app, 3, 0.5f, 1f);
        Host.settle();
        assertTrue(achieved(5));
        assertFalse("categories 1 and 2 have no finished quiz", achieved(10));
    }

    /** The end-of-quiz broadcast that BacQuizDetailActivity sends, and the progress it must win. */
    private void assertEnd(float mark, float max, boolean generated, float won) {
        float before = progress();
        app.sendBroadcast(ProgressEventReceiver.getEndQuizEvent(1, 0, mark, System.currentTimeMillis(), generated, max));
        Host.settle();
        // The message names the failing case; for example, mark 8 and max 20 print as "8.0/20.0".
        assertEquals(mark + "/" + max, before + won, progress(), 0.001);
    }

    /**
     * Inserts an attempt with a start time, then updates the URI returned by insert. The update
     * step is what sets the end time and both marks on that same row.
     */
    private void finishAttempt(int quizId, float mark) {
        ContentValues start = new ContentValues();
        start.put("start_time", 1000L);
        Uri attempt = cr.insert(BacLearningContract.QuizTable.buildUserQuizListUriWithQuizId(quizId), start);
        ContentValues end = new ContentValues();
        end.put("end_time", 2000L);
        end.put("current_mark", mark);
        end.put("best_mark", mark);
        cr.update(attempt, end, null, null);
    }

    /**
     * True only when the trophy row exists and user_trophy.achieved is 1. A missing row counts as
     * not achieved. The cursor is closed in finally even if reading it throws.
     */
    private boolean achieved(int trophyId) {
        Cursor c = cr.query(BacGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId),
                new String[]{"user_trophy.achieved"}, null, null, null);
        try {
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    /**
     * Asserts that user 1 exists, so a missing user fails with "user exists" and not with a cursor
     * error.
     */
    private float progress() {
        Cursor c = cr.query(BacLearningContract.UserTable.buildUserUriWithId(1), new String[]{"progress"}, null, null, null);
        try {
            assertTrue("user exists", c.moveToFirst());
            return c.getFloat(0);
        } finally {
            c.close();
        }
    }
}
