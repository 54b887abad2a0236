/*
 * Exercises the learning content provider through the Robolectric application's ContentResolver
 * and the app's cursor loaders, flattening each cursor with rows into a string compared against
 * the seeded content. start runs before every test and waits until the initial user exists, since
 * most queries join that user's rows. attempt creates user_quiz rows through the provider and can
 * finish them, and db reaches the provider's own database for raw inserts and version changes that
 * no provider URI offers. rows is static and package-private, so other tests in the package can
 * call it.
 */
package com.cyvivik.digischool.bac;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvivik.digischool.bac.loaders.AnnalListCursorLoader;
import com.cyvivik.digischool.bac.loaders.BacNextQuizCursorLoader;
import com.cyvivik.digischool.bac.loaders.BacQuizListCursorLoader;
import com.cyvivik.digischool.bac.loaders.BacQuizListFromLessonCursorLoader;
import com.cyvivik.digischool.bac.loaders.CategoryDescriptionCursorLoader;
import com.cyvivik.digischool.bac.loaders.LessonTitleCursorLoader;
import com.cyvivik.digischool.bac.loaders.LikelySubjectListCursorLoader;
import com.cyvivik.digischool.bac.loaders.UserProgressCursorLoader;
import com.cyvivik.digischool.bac.model.BacUser;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract.AnnalTable;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract.LikelySubjectTable;
import com.cyvivik.digischool.bac.provider.learning.BacLearningDatabase;
import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.loaders.NextGeneratedQuizCursorLoader;
import com.cyvivik.feedget.learning.provider.LearningContract.CategoryTable;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizQuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.LessonTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserQuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserTable;
import com.cyvivik.feedget.learning.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The learning provider as the manifest registers it, and the application's user row. */
@RunWith(RobolectricTestRunner.class)
public class LearningProviderTest {

    private Application app;
    private ContentResolver cr;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // Every test below reads user 1, so it has to exist before any assertion runs.
        Host.settle(); // InitService makes the user
    }

    @Test
    public void initialUserIsMadeOnce() {
        // The progress loader already has one row for user 1 before createInitialUser is called
        // again.
        assertEquals("[1|0]", rows(new UserProgressCursorLoader(app, 1).loadInBackground()));
        BacUser.createInitialUser(app, "Autre");
        // A second creation must neither add a user nor rename the first: the full projection
        // still shows id 1 named User1.
        assertEquals("[1|User1|0]", rows(cr.query(UserTable.buildUserUriWithId(1), UserTable.PROJ_FULL.COLS, null, null, null)));
    }

    @Test
    public void contentLoadersAnswer() {
        // Only the item projection's id and name are named here; the third column's value 2 is
        // simply what the seeded row holds.
        assertEquals("[3|Histoire|2]", rows(cr.query(CategoryTable.buildCategoryUriWithId(3),
                CategoryDescriptionCursorLoader.PROJ_ITEM.COLS, null, null, "category.position ASC")));
        // The category list intent for parent 2 carries its query URI as data. The provider types
        // it as a list, and its only child is category 3.
        Uri children = IntentUtils.getCategoryListIntent(2).getData();
        assertEquals(CategoryTable.CONTENT_TYPE, cr.getType(children));
        assertEquals("[3|Histoire]", rows(cr.query(children, new String[]{"category.id", "category.name"}, null, null, null)));
        assertEquals("[3|La Première Guerre mondiale]", rows(new LessonTitleCursorLoader(app, 3).loadInBackground()));
        // Columns are chosen by index from the loader's projection; category 1 yields quizzes 1
        // and 2 in that order.
        assertEquals("[1|2|1|1, 2|3|1|2]", rows(new BacQuizListCursorLoader(app, 1).loadInBackground(), 0, 3, 13, 14));
        // Lesson 3 yields quizzes 3 and 4, in that order.
        assertEquals("[3|2|3|1, 4|3|3|2]", rows(new BacQuizListFromLessonCursorLoader(app, 3).loadInBackground(), 0, 3, 13, 14));
    }

    @Test
    public void annalsByCategoryYearAndId() {
        // Columns 0, 4 and 6 hold id, year and asset path; the three annals of category 1 come out
        // in id order.
        assertEquals("[1|2013|annales/philosophie/2013_serie_l_sujet.pdf, 2|2013|annales/philosophie/2013_serie_l_corrige.pdf, "
                + "3|2014|annales/philosophie/2014_serie_l_sujet.pdf]", rows(new AnnalListCursorLoader(app, 1).loadInBackground(), 0, 4, 6));
        String[] proj = AnnalListCursorLoader.PROJ_FULL.COLS;
        // Filtering by year 2013 leaves annals 1 and 2.
        assertEquals("[1, 2]", rows(cr.query(AnnalTable.buildAnnalUriListWithYear("1", "2013"), proj, null, null, AnnalTable.DEFAULT_SORT), 0));
        // The year URI gives each year once (2013 appears once though two annals have it), newest
        // first under YEAR_SORT.
        assertEquals("[2014, 2013]", rows(cr.query(AnnalTable.buildAnnalUriNbYear("1"), new String[]{"year"}, null, null, AnnalTable.YEAR_SORT)));
        // The media URI selects the single annal 4, and getType reports the item type for it.
        assertEquals("[4|3]", rows(cr.query(AnnalTable.buildAnnalUriMediaWithId("4"), proj, null, null, null), 0, 1));
        assertEquals(AnnalTable.CONTENT_TYPE_ITEM, cr.getType(AnnalTable.buildAnnalUriMediaWithId("4")));
    }

    @Test
    public void likelySubjectsByCategoryAndType() {
        // Category and type ids go to these URIs as strings; category 1 has three subjects.
        assertEquals("[1|1, 2|2, 3|3]", rows(new LikelySubjectListCursorLoader(app, "1").loadInBackground(), 0, 2));
        assertEquals("[2|Peut-on désirer ce qui est impossible ?]", rows(cr.query(LikelySubjectTable.buildLikelySubjectListUriWithType("1", "2"),
                LikelySubjectTable.PROJ_FULL.COLS, null, null, null), 0, 1));
        // No subject matches category 3 with type 3, and rows renders the empty cursor as "[]".
        assertEquals("[]", rows(cr.query(LikelySubjectTable.buildLikelySubjectListUriWithType("3", "3"),
                LikelySubjectTable.PROJ_FULL.COLS, null, null, null)));
    }

    @Test
    public void nextQuizComesAfterThePreviousInItsCategory() {
        // An unfinished attempt of quiz 2, whose id should appear in the next-quiz row.
        int attempt = attempt(2, 0);
        // Column 10 of the next-quiz row carries the open attempt's id, so the loader joins the
        // user's unfinished attempt of quiz 2.
        assertEquals("[2|3|" + attempt + "]", rows(new BacNextQuizCursorLoader(app, 1, 1).loadInBackground(), 0, 3, 10));
        // With 2 in place of 1 as the second argument, no row comes back.
        assertEquals("[]", rows(new BacNextQuizCursorLoader(app, 1, 2).loadInBackground()));
        assertEquals("[4|3]", rows(new BacNextQuizCursorLoader(app, 3, 3).loadInBackground(), 0, 11));
        // The generated-quiz loader for 1 also points at quiz 2.
        assertEquals("[2]", rows(new NextGeneratedQuizCursorLoader(app, 1).loadInBackground(), 0));
    }

    @Test
    public void statsAndRestartCountOnlyTheUsersFinishedQuizzes() {
        // Two finished attempts of quiz 1 and one open attempt of quiz 2 for user 1.
        attempt(1, 1000);
        attempt(1, 2000);
        attempt(2, 0);
        // A finished attempt by user 2, inserted around the provider, must not count for user 1.
        ContentValues other = new ContentValues();
        other.put("user_fk_id", 2);
        other.put("quiz_fk_id", 3);
        other.put("end_time", 3000);
        db().getDatabase().insert("user_quiz", null, other);
        // Category 1 counts 1 ended quiz out of 2: quiz 1 counts once despite two attempts, and
        // quiz 2's open attempt not at all. User 2's attempt leaves category 3's ended count null.
        assertEquals("[1|1|2, 2|null|null, 3|null|2]", rows(cr.query(BacLearningContract.CategoryTable.buildCategoryStatsUri(),
                new String[]{"category.id", "nb_quiz_ended", "nb_quiz_total"}, null, null, "category.id")));
        String[] proj = {"quiz.id", "user_quiz.best_mark", "user_quiz.end_time", "quiz.pass_mark"};
        // The restart URI for quiz 1 lists both finished attempts with mark 7 and pass mark 5,
        // ordered by end_time.
        assertEquals("[1|7|1000|5, 1|7|2000|5]", rows(cr.query(BacLearningContract.QuizTable.buildUserQuizIdRestartUri(1),
                proj, null, null, "user_quiz.end_time")));
        // Quiz 2 has only an unfinished attempt, so nothing is listed.
        assertEquals("[]", rows(cr.query(BacLearningContract.QuizTable.buildUserQuizIdRestartUri(2), proj, null, null, "")));
    }

    @Test
    public void lessonListJoinsTheUsersReadLessons() {
        ContentValues read = new ContentValues();
        read.put("is_read", 1);
        // Marks lesson 1 read for the user.
        cr.insert(LessonTable.buildUserLessonUriWithId(1), read);
        // The selection keeps lessons left unread or never opened, so lesson 1 drops out and
        // lessons 3 and 2 remain, in position order.
        assertEquals("[3, 2]", rows(cr.query(BacLearningContract.LessonTable.buildLessonListUri(),
                new String[]{"lesson.id AS _id", "user_lesson.is_read"},
                "user_lesson.is_read =? OR user_lesson.is_read IS NULL ", new String[]{"0"}, "lesson.position ASC"), 0));
    }

    @Test
    public void generatedQuizTakesPickedQuestionsInOneBatch() throws Exception {
        // free candidates, largest summed rating first (ties in random order)
        assertEquals("[6|6, 1|5, 2|5, 5|4]", rows(cr.query(QuestionTable.buildQuestionUriWithGeneratedQuizIdAndType(1, 2),
                new String[]{"quiz_question.question_fk_id", "SUM(sub_question.rating)"}, null, null, null)).replace("2|5, 1|5", "1|5, 2|5"));
        // The true flag builds the URI for generated quiz 1; the returned row URI yields the new
        // attempt's id.
        int userQuiz = Integer.parseInt(UserQuizTable.getUserQuizId(cr.insert(QuizTable.buildUserQuizListUriWithQuizId(1, true), new ContentValues())));
        Uri questions = GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(1, userQuiz);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // ops.size() is read before each add, so question 6 gets position 1 and question 1
        // position 2.
        for (int q : new int[]{6, 1}) {
            ops.add(ContentProviderOperation.newInsert(questions).withValue("question_fk_id", q)
                    .withValue("position", ops.size() + 1).withValue("position_label", "" + (ops.size() + 1)).build());
        }
        // Both inserts go through one applyBatch call on the app's authority.
        cr.applyBatch(BacLearningContract.CONTENT_AUTHORITY, ops);
        // The attempt's questions come back in position order: 6, then 1.
        assertEquals("[6|1, 1|2]", rows(cr.query(questions, QuestionTable.PROJ_LIST.COLS, null, null, null), 0, 1));
    }

    @Test
    public void forcedUpgradeReplacesContentAndKeepsUserData() {
        // A finished attempt made before the upgrade, which must survive it.
        int attempt = attempt(1, 1000);
        // Closes the provider's connection so the file can be edited directly.
        db().getDatabase().close();
        SQLiteDatabase content = SQLiteDatabase.openDatabase(app.getDatabasePath("learning").getPath(), null, 0);
        content.execSQL("UPDATE quiz SET name='ancien' WHERE id=1");
        // A stored version one below the current one makes the next open upgrade the database.
        content.setVersion(BacLearningDatabase.DATABASE_LEARNING_VERSION - 1);
        content.close();
        // The edited name is back to La conscience while the attempt's row is still joined.
        assertEquals("[1|La conscience|" + attempt + "]", rows(cr.query(QuizTable.buildQuizUriWithIdAndUserQuizId(1, attempt, false),
                new String[]{"quiz.id", "quiz.name", "user_quiz.user_quiz_id"}, null, null, null)));
        // The user row survives the upgrade too.
        assertEquals("[1|User1]", rows(cr.query(UserTable.buildUserUriWithId(1), new String[]{"_id", "name"}, null, null, null)));
    }

    /** The provider's database (made by its onCreate). */
    private LearningDatabase db() {
        return BacLearningDatabase.getInstance(app, BacLearningDatabase.DATABASE_LEARNING_VERSION, 1);
    }

    /** Starts an attempt of quiz with mark 7, finished at endTime unless 0; returns its id. */
    private int attempt(int quiz, long endTime) {
        ContentValues start = new ContentValues();
        start.put("start_time", 500);
        // The insert returns the new row's URI; getUserQuizId takes its id part as a string.
        int id = Integer.parseInt(UserQuizTable.getUserQuizId(cr.insert(QuizTable.buildUserQuizListUriWithQuizId(quiz), start)));
        // An endTime of 0 leaves the attempt open.
        if (endTime > 0) {
            ContentValues end = new ContentValues();
            end.put("end_time", endTime);
            end.put("best_mark", 7f);
            // The update must touch exactly one row.
            assertEquals(1, cr.update(UserQuizTable.buildUserQuizUriWithId(id), end, null, null));
        }
        return id;
    }

    /** The rows as "a|b, c|d", of the given columns (all when none); closes the cursor. */
    static String rows(Cursor c, int... columns) {
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            List<String> row = new ArrayList<String>();
            // With no column indexes given, every column is read in cursor order.
            for (int i = 0; i < (columns.length > 0 ? columns.length : c.getColumnCount()); i++) {
                // getString gives null for an SQL NULL, and String.join writes it as "null", as in
                // "2|null|null".
                row.add(c.getString(columns.length > 0 ? columns[i] : i));
            }
            rows.add(String.join("|", row));
        }
        c.close();
        // List.toString yields "[a|b, c|d]", or "[]" when the cursor had no rows.
        return rows.toString();
    }
}
