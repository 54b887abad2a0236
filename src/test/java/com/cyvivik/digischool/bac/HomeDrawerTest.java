/*
 * Builds BacHomeActivity under Robolectric and checks its navigation drawer. Clicking an entry
 * either replaces the fragment in drawer_content, checked by class and by the category mode
 * argument, or starts an outside intent while the shown fragment stays. A second test turns the
 * premium purchase on and checks that the row count and positions change. A third writes the
 * user's progress and checks the header's bar, level label and tutorial dialog. Host.settle
 * follows each step so that services, loaders and looper work finish before the assertions.
 */
package com.cyvivik.digischool.bac;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.fragments.*;
import com.cyvivik.digischool.bac.ui.fragments.dialogs.TutorialDialogFragment;
import com.cyvivik.digischool.bac.utils.BacIntentUtils;

import standin.PlayBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home, its drawer entries and the header with the user's progress and level. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * The argument key read from the shown fragment to tell the category-list modes apart.
     */
    private static final String MODE = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE";

    @Test
    public void eachDrawerEntryOpensItsScreenOrSendsItsIntent() {
        Host.settle();
        // Makes the package manager resolve the intent from getOurApplicationIntent, so the drawer
        // entry that sends it finds an activity to handle it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                BacIntentUtils.getOurApplicationIntent(RuntimeEnvironment.getApplication()), browser);
        BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        // Indexed by drawer position; index 0 is never clicked. Null marks entries 11 and 12,
        // which send intents instead of showing a screen.
        Class<?>[] screens = {null, BacCategoryListFragment.class, BacCategoryListFragment.class,
                BacGeneratedQuizListFragment.class, BacTrophyListFragment.class, BacInAppFragment.class,
                BacLeadAccessFragment.class, BacCategoryListFragment.class, BacCategoryListFragment.class,
                BacAgendaFragment.class, EstimateFragment.class, null, null, BacAboutFragment.class};
        // Covers positions 0 to 8 only; 0 means no mode check. For example, entry 2 expects mode 1
        // and entry 7 expects mode 5; later entries are skipped by the length test below.
        int[] modes = {0, 2, 1, 0, 0, 0, 0, 5, 6};
        for (int entry = 1; entry <= 13; entry++) {
            drawer.performItemClick(null, entry, entry);
            Host.settle();
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
            // Reading the next started activity consumes it, so each round sees only the intent
            // its own click sent.
            Intent sent = shadowOf(home).getNextStartedActivity();
            if (screens[entry] == null) {
                assertEquals(entry == 11 ? Intent.ACTION_SEND : Intent.ACTION_VIEW, sent.getAction());
                // An intent entry leaves the screen from entry 10 in place.
                assertEquals(EstimateFragment.class, shown.getClass());
                continue;
            }
            assertNull(sent);
            assertEquals("entry " + entry, screens[entry], shown.getClass());
            if (entry < modes.length && modes[entry] != 0) {
                assertEquals(modes[entry], shown.getArguments().getInt(MODE));
            }
        }
    }

    @Test
    public void withPremiumTheRowsAfterPremiumShiftByOne() {
        Host.settle();
        // Premium is marked paid before the activity is built and is reset in finally, so later
        // tests see it unpaid.
        PlayBilling.setPaidForTest("premiumpack", true);
        try {
            BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
            Host.settle();
            ListView drawer = (ListView) home.findViewById(R.id.drawer);
            // With premium the drawer has 13 rows, and position 5 now opens BacLeadAccessFragment,
            // which is at position 6 without premium.
            assertEquals(13, drawer.getAdapter().getCount());
            drawer.performItemClick(null, 5, 5);
            Host.settle();
            assertEquals(BacLeadAccessFragment.class,
                    home.getSupportFragmentManager().findFragmentById(R.id.drawer_content).getClass());
        } finally {
            PlayBilling.setPaidForTest("premiumpack", false);
        }
    }

    @Test
    public void headerShowsProgressAndLevel() {
        Host.settle();
        ContentValues values = new ContentValues();
        // Written before the activity is built, so the header reads 250 when it first loads.
        values.put("progress", 250f);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                BacLearningContract.UserTable.buildUserUriWithId(1), values, null, null);
        BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        Host.settle();
        // A stored progress of 250 shows as 50 on the bar, with the level-3 label.
        assertEquals(50, ((ProgressBar) home.findViewById(R.id.user_progress)).getProgress());
        assertEquals(home.getString(R.string.user_level_label_3),
                ((TextView) home.findViewById(R.id.user_progress_label)).getText().toString());
        ((View) home.findViewById(R.id.user_progress).getParent().getParent()).performClick();
        Host.settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(
                TutorialDialogFragment.TAG + R.id.didacticiel_id_progression));
    }
}
