/*
 * Drives the app's screens in Robolectric, starting from the home activity as a user would. open
 * builds and sets up the activity an intent resolves to, then advances the main looper. click
 * performs a list item click, and up clicks the home menu item; each returns the intent that
 * action started. UpShadow replaces NavUtils.navigateUpTo with a plain startActivity, so up can
 * read the Up target from the shadow activity. texts flattens visible TextViews so titles and rows
 * compare as strings.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivik.digischool.bac.ui.activities.BacAnnalsActivity;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.BacLikelySubjectsActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacCategoryListActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacLessonDetailActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacLessonListActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizListActivity;
import com.cyvivik.digischool.bac.ui.fragments.BacCategoryListFragment;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subjects, their lessons and a lesson, from home as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LearningScreensTest.UpShadow.class)
public class LearningScreensTest {

    /** Android's Up: the parent comes to the front with the up intent and this screen ends. */
    @Implements(NavUtils.class)
    public static class UpShadow {
        /**
         * Without this shadow an Up intent would not appear among started activities, and up would
         * return nothing to check.
         */
        @Implementation
        public static void navigateUpTo(Activity activity, Intent upIntent) {
            activity.startActivity(upIntent);
            activity.finish();
        }
    }

    /**
     * The extra keys are written as literal strings; MODE carries a BacMode value and ENTRY a
     * drawer entry id.
     */
    static final String MODE = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE";
    static final String ENTRY = "com.cyvivik.digischool.bac.EXTRA_DRAWER_ENTRY_ID";

    /**
     * Holds the controller of the most recently opened activity; each call to open overwrites it.
     */
    static ActivityController<? extends Activity> sLast;

    /** Starts the activity an intent resolves to, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // setup takes the activity through create, start, resume and visible before the test reads
        // its views.
        sLast = Robolectric.buildActivity((Class<T>) Class.forName(target(intent)), intent).setup();
        T activity = (T) sLast.get();
        Host.settle();
        // the time a user waits: an interstitial shown on the way has gone
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Host.settle();
        return activity;
    }

    /**
     * Home gets the chosen drawer entry with the drawer closed, so its list is showing.
     */
    static Activity home(int entry) throws Exception {
        Host.settle();
        return open(new Intent(RuntimeEnvironment.getApplication(), BacHomeActivity.class).putExtra(ENTRY, entry)
                .putExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, false));
    }

    static ListView list(Activity activity) {
        View content = activity.findViewById(R.id.drawer_content);
        // Home keeps its list inside drawer_content. Other screens have no such container, so the
        // whole decor view is searched.
        return (ListView) (content != null ? content : activity.getWindow().getDecorView()).findViewById(R.id.listview);
    }

    /** Clicks a row of the screen's list; returns the intent the click started. */
    static Intent click(Activity activity, int position) throws Exception {
        ListView list = list(activity);
        // getChildAt uses the position as a child index, which matches the adapter position only
        // while the first row is at the top.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        Host.settle();
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String texts(View view) {
        // Hidden or gone views add nothing, so only text a user can see is compared.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each TextView adds its text and a "|", depth first: a list of two lessons reads "La
        // conscience|Le désir|".
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Scans every broadcast the application has sent for the action.
     */
    static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    static String subtitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.subtitle_bar)).getText().toString();
    }

    /** The activity an intent starts. */
    static String target(Intent intent) {
        // An explicit component wins; an implicit intent is resolved through the package manager
        // and must match some activity.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /** Up from a screen: the intent it navigates to. */
    static Intent up(Activity activity) {
        // android.R.id.home is the Up item in the action bar.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void categoriesInEachMode() throws Exception {
        // Drawer entry 2 lists quiz categories; its first row is Philosophie.
        Activity home = home(2);
        assertEquals("Philosophie|", texts(list(home).getChildAt(0)));
        // a sub-category opens its own list in the same mode, titled with its name
        Intent intent = click(home, 1);
        // The sub-category list keeps quiz mode, value 1.
        assertEquals(1, intent.getIntExtra(MODE, 0));
        BacCategoryListActivity quizzes = open(intent);
        assertEquals("HISTOIRE-GÉOGRAPHIE", subtitle(quizzes));
        assertEquals("Histoire|", texts(list(quizzes)));
        // a leaf opens its quizzes
        intent = click(quizzes, 0);
        assertEquals(BacQuizListActivity.class.getName(), target(intent));
        assertEquals(3, intent.getIntExtra(IntentUtils.EXTRA_CATEGORY_ID, 0));
        // the parent (2) is at the top level: Up goes home, to the quiz entry, drawer closed
        intent = up(quizzes);
        assertEquals(BacHomeActivity.class.getName(), target(intent));
        assertEquals(2, intent.getIntExtra(ENTRY, 0));
        assertEquals(false, intent.getBooleanExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, true));

        // The remaining modes, each opened on category 2's list and its first row, Histoire (id
        // 3), clicked.
        BacCategoryListFragment.BacMode[] modes = {BacCategoryListFragment.BacMode.LESSON,
                BacCategoryListFragment.BacMode.ANNALS, BacCategoryListFragment.BacMode.LIKELYSUBJECTS,
                BacCategoryListFragment.BacMode.QUIZ_LEVEL, BacCategoryListFragment.BacMode.LESSON_LEVEL};
        Intent[] leaves = new Intent[5];
        for (int i = 0; i < 5; i++) {
            Activity list = open(IntentUtils.getCategoryListIntent(2).putExtra(MODE, modes[i].value()));
            leaves[i] = click(list, 0);
            // Only lesson mode checks Up: it returns home to entry 1.
            if (i == 0) {
                assertEquals(1, up(list).getIntExtra(ENTRY, 0));
            }
        }
        assertEquals(BacLessonListActivity.class.getName(), target(leaves[0]));
        assertEquals(3, leaves[0].getIntExtra(IntentUtils.EXTRA_CATEGORY_ID, 0));
        assertEquals(BacAnnalsActivity.class.getName(), target(leaves[1]));
        // The annals screen gets the category id as an int, while the likely-subjects screen below
        // gets it as a string along with the name.
        assertEquals(3, leaves[1].getIntExtra(BacCategoryListFragment.CATEGORY_ID_SELECTED, 0));
        assertEquals(BacLikelySubjectsActivity.class.getName(), target(leaves[2]));
        assertEquals("3", leaves[2].getStringExtra(BacCategoryListFragment.CATEGORY_ID_SELECTED));
        assertEquals("Histoire", leaves[2].getStringExtra(BacCategoryListFragment.CATEGORY_NAME_SELECTED));
        // the level modes open quizzes and lessons as their plain modes do
        assertEquals(BacQuizListActivity.class.getName(), target(leaves[3]));
        assertEquals(BacLessonListActivity.class.getName(), target(leaves[4]));
    }

    @Test
    public void lessonsAndLesson() throws Exception {
        // Entry 1 lists lesson categories; the first row opens Philosophie's lessons.
        Activity home = home(1);
        BacLessonListActivity lessons = open(click(home, 0));
        assertEquals("PHILOSOPHIE", subtitle(lessons));
        assertEquals("La conscience|Le désir|", texts(list(lessons)));
        // Up from the lesson list returns to home entry 1.
        assertEquals(1, up(lessons).getIntExtra(ENTRY, 0));

        BacLessonDetailActivity lesson = open(click(lessons, 0));
        assertEquals("LA CONSCIENCE", subtitle(lesson));
        WebView web = (WebView) lesson.findViewById(R.id.learning_lesson_webview);
        // The last page loaded into the WebView gives both its base URL and its HTML.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/export/lessons/philosophie/conscience.html", page.baseUrl);
        // The page opens at the default text size, 100%.
        assertTrue(page.data, page.data.contains("Descartes") && page.data.contains("font-size:100%"));
        // text size: the menu makes it larger
        shadowOf(lesson).clickMenuItem(2);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("font-size:120%"));
        // opening it broadcast the lesson-open event and marked it read
        assertTrue(sent("com.cyvivik.digischool.bac.ACTION_LESSON_OPEN"));
        // Category 1's list, read after the lesson was opened, shows it read in column 4 of its
        // first row.
        Cursor read = lesson.getContentResolver().query(LearningContract.LessonTable.buildLessonListUriWithCategoryId(1),
                LearningContract.LessonTable.PROJ_LIST.COLS, null, null, null);
        read.moveToFirst();
        assertEquals(1, read.getInt(4));
        read.close();
        // its quizzes are linked
        View quizButton = lesson.findViewById(R.id.learning_lesson_quiz_bt);
        assertEquals(View.VISIBLE, quizButton.getVisibility());
        quizButton.performClick();
        Intent quizzes = shadowOf(lesson).getNextStartedActivity();
        assertEquals(1, quizzes.getIntExtra(IntentUtils.EXTRA_LESSON_ID, 0));
        // Mode 1 asks for the quizzes of a lesson, here lesson 1.
        assertEquals(1, quizzes.getIntExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", 0));
    }
}
