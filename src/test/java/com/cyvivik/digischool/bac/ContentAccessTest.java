/*
 * Checks the content access rules on quizzes under Robolectric. Before the rules service runs,
 * every quiz is closed; after it, type 3 quizzes close with a dialog whose positive button leads
 * to the home's premium entry, and paying opens them. It also checks that a paid splash waits for
 * the rules, and that a free splash shows its ad only once the rules are known and it is started.
 * Tests hold back the queued rules service by popping it with getNextStartedService, then decide
 * when it runs; tearDown clears the paid flag tests may set.
 */
package com.cyvivik.digischool.bac;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvivik.digischool.bac.services.BacContentAccessService;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.BacSplashscreenActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizListActivity;
import com.cyvivik.digischool.bac.ui.fragments.BacLeadAccessFragment;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.task.ContentAccessService;
import com.cyvivik.feedget.learning.ui.QuizDetailActivity;
import com.cyvivik.feedget.learning.utils.IntentUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.PlayBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premium/lead rule on type 3 quizzes, its dialog leading to the home's premium screen, and the splash waiting for it. */
@RunWith(RobolectricTestRunner.class)
public class ContentAccessTest {

    private final BacApplication app = (BacApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PlayBilling.setPaidForTest("premiumpack", false);
    }

    @Test
    public void lockedQuizOffersPremiumUntilPaid() {
        Host.settle();
        // Home is built first and stopped later, so a running home exists to receive the intent
        // the dialog sends.
        ActivityController<BacHomeActivity> home = Robolectric.buildActivity(BacHomeActivity.class).setup();
        Host.settle();
        ActivityController<BacQuizListActivity> listScreen = Robolectric.buildActivity(BacQuizListActivity.class,
                IntentUtils.getQuizListIntentWithCategoryId(1)).setup();
        home.pause().stop();
        Host.settle();
        BacQuizListActivity list = listScreen.get();
        // Quiz 2's row shows the premium icon while unpaid.
        assertEquals(R.drawable.icon_quiz_premium, stateIcon(list, 2));
        click(list, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.interaction_closed_title), shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog; nothing starts.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        click(list, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BacHomeActivity.class.getName(), intent.getComponent().getClassName());
        // The positive button sends home to drawer entry 5 with the drawer-open extra set to
        // false; because the default read here is true, the check fails if the extra is missing.
        assertEquals(5, intent.getIntExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, 0));
        assertFalse(intent.getBooleanExtra("com.cyvivik.digischool.bac.EXTRA_DRAWER_OPEN", true));

        // The host's part: CLEAR_TOP on the singleTop home closes the list and hands the intent to
        // the running home, where premium is bought; that home's drawer loses its premium row.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // newIntent then restart stands for the host bringing the stopped home back with the
        // list's intent.
        home.newIntent(intent).restart().resume();
        listScreen.pause().stop().destroy();
        Host.settle();
        // Paid before the buy click so the store screen run by PremiumTest completes a purchase;
        // the drawer then drops its Premium row, and entry 5 opens the lead fragment.
        PlayBilling.setPaidForTest("premiumpack", true);
        home.get().findViewById(R.id.premium_buy).performClick();
        PremiumTest.runStoreScreen(home.get());
        ListView drawer = (ListView) home.get().findViewById(R.id.drawer);
        assertFalse(PremiumTest.drawerTitles(drawer).contains("Premium"));
        drawer.performItemClick(null, 5, 5);
        Host.settle();
        assertEquals(BacLeadAccessFragment.class, home.get().getSupportFragmentManager().findFragmentById(R.id.drawer_content).getClass());

        // Paid: the list opens the quiz.
        list = openQuizList();
        // The new list, loaded after paying, lets quiz 2 start its detail screen.
        click(list, 2);
        assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra(QuizDetailActivity.EXTRA_QUIZ_ID, 0));
    }

    @Test
    public void ruleClosesOnlyTypeThreeQuizzesOnceInitialised() {
        // Popping the queued rules service keeps it from running, so even type 2 is closed. Once
        // the service is started and settled, only the type 3 quiz is closed, with a dialog, while
        // a type 2 quiz and a type 3 lesson are open.
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(BacContentAccessService.class.getName(), init.getComponent().getClassName());
        assertEquals("closed", access("Quiz", 2));
        app.startService(init);
        Host.settle();
        assertEquals("closed+dialog", access("Quiz", 3));
        assertEquals("open", access("Quiz", 2));
        assertEquals("open", access("Lesson", 3));
    }

    @Test
    public void paidSplashWaitsForTheRules() {
        PlayBilling.setPaidForTest("premiumpack", true);
        shadowOf(app).getNextStartedService(); // the rules' initialisation, held back
        Host.settle();
        Robolectric.buildActivity(BacHomeActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // restores the paid premium
        // Each further request for the rules is popped as well, so only the splash's own request
        // remains to run.
        while (shadowOf(app).getNextStartedService() != null) {
            // the home asks for the rules again: held back too
        }
        BacSplashscreenActivity splash = Robolectric.buildActivity(BacSplashscreenActivity.class).setup().get();
        // Five seconds pass without rules, and the splash stays.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.settle(); // the splash's own request for the rules runs
        assertEquals(BacHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeSplashShowsItsAdOnceTheRulesAreKnownAndNotWhileStopped() {
        shadowOf(app).getNextStartedService(); // the rules' initialisation, held back
        Host.settle();
        ActivityController<BacSplashscreenActivity> splash = Robolectric.buildActivity(BacSplashscreenActivity.class).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // its interstitial has loaded
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.pause().stop();
        Host.settle(); // the rules become known while the splash is stopped
        // The rules arrived while the splash was stopped, yet no ad was shown: the date of the
        // last ad is still 0.
        assertEquals(0, PreferencesHelper.getDateAdsDisplayed(app));
        splash.restart().resume();
        // Restarted, the splash shows its ad within three seconds and then opens home.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(PreferencesHelper.getDateAdsDisplayed(app) > 0);
        assertEquals(BacHomeActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A fresh quiz list for category 1, settled so its rows are loaded.
     */
    private BacQuizListActivity openQuizList() {
        BacQuizListActivity list = Robolectric.buildActivity(BacQuizListActivity.class,
                IntentUtils.getQuizListIntentWithCategoryId(1)).setup().get();
        Host.settle();
        return list;
    }

    private static ListView listView(BacQuizListActivity list) {
        return (ListView) list.findViewById(com.cyvivik.feedget.learning.R.id.listview);
    }

    private static int row(ListView view, int quizId) {
        // Finds the row whose cursor holds the quiz id in column 0; a missing quiz fails with an
        // assertion naming it.
        for (int i = 0; i < view.getCount(); i++) {
            if (((Cursor) view.getItemAtPosition(i)).getInt(0) == quizId) {
                return i;
            }
        }
        throw new AssertionError("no quiz " + quizId);
    }

    private static int stateIcon(BacQuizListActivity list, int quizId) {
        ListView view = listView(list);
        ImageView icon = (ImageView) view.getAdapter().getView(row(view, quizId), null, view).findViewById(R.id.row_quiz_state_iv);
        // The resource id the row's icon drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void click(BacQuizListActivity list, int quizId) {
        ListView view = listView(list);
        int position = row(view, quizId);
        // Passes the built row view, and the quiz id as the item id, as a tap on the list would.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, quizId);
        Host.settle();
    }

    /** The state the rules give a content, asked as the library's screens ask it. */
    private String access(String classId, int type) {
        // Id 9 stays fixed; only the class and type vary between the calls above.
        Bundle params = new Bundle();
        params.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, 9);
        params.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, type);
        // A one-slot array lets the anonymous receiver store the status it hears.
        final ContentAccessStatus[] answer = new ContentAccessStatus[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = intent.getParcelableExtra(ContentAccessEngine.EXTRA_STATUS);
            }
        };
        // Registered before the request so the reply is not missed, and removed after settling.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter(ContentAccessEngine.ACTION_STATE_AND_INTERACTIONS_END));
        ContentAccessService.requestAccessState(app, classId, params);
        Host.settle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // The state's literal value, with +dialog added when a user interaction comes with it.
        return answer[0].getState().literalValue() + (answer[0].getUserInteraction() != null ? "+dialog" : "");
    }
}
