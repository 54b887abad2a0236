/*
 * Robolectric tests for the secondary screens reached from the home drawer or by intent: likely
 * exam subjects filtered by probability, the exam agenda, the grade estimate web view, sharing and
 * the about screen. Most tests build the home activity through drawer(), which clicks one drawer
 * position and returns home. They then read views back with the recursive texts() helpers, which
 * join the text of each TextView with a '|' after it. Activities that the screens start are never
 * run: their intents are read from the shadow activity with getNextStartedActivity and checked
 * field by field. Host.settle() is called before building an activity and after each action.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.BacLikelySubjectsActivity;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Likely subjects, the exam agenda, the grade estimate, sharing and about. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The application instance, used to read strings, assets and preferences and to reach the
     * package manager.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Home, then the drawer's entry at that position (0 is its header). */
    private static Activity drawer(int position) throws InterruptedException {
        // The activity returned is home itself: tests look up the entry's views (nb_day, examList,
        // the web view) through it, so the content of each entry lives in home's view hierarchy.
        Host.settle();
        Activity home = Robolectric.buildActivity(BacHomeActivity.class).setup().get();
        Host.settle();
        ((ListView) home.findViewById(R.id.drawer)).performItemClick(null, position, position);
        Host.settle();
        return home;
    }

    /**
     * Flattens a view tree depth-first into its texts, each followed by '|'. A TextView stops the
     * walk at itself, and a view that is neither kind adds nothing. Example: a row holding
     * "Philosophie" and "mardi 15 juin" yields "Philosophie|mardi 15 juin|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        // The instanceof check sits in the loop condition, so a plain View leaves the loop at once
        // and yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * Opens the likely-subjects screen with the category id sent as a String extra, not an int,
     * together with the category name. The controller is returned so that a test can drive the
     * lifecycle.
     */
    private static ActivityController<BacLikelySubjectsActivity> likelySubjects(int categoryId, String name) throws InterruptedException {
        Host.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BacLikelySubjectsActivity.class)
                .putExtra("com.cyvivik.digischool.bac.CATEGORY_ID_SELECTED", String.valueOf(categoryId))
                .putExtra("com.cyvivik.digischool.bac.CATEGORY_NAME_SELECTED", name);
        return Robolectric.buildActivity(BacLikelySubjectsActivity.class, intent).setup();
    }

    /**
     * Gives asynchronous loading room to finish: thirty rounds of settle plus a 10 ms sleep, so at
     * least 300 ms of real waiting.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Host.settle();
            Thread.sleep(10);
        }
    }

    @Test
    public void likelySubjectsFollowTheCheckedProbability() throws Exception {
        // Category 1 shows one subject by default; pressing the low-probability button switches
        // the list to a different subject.
        ActivityController<BacLikelySubjectsActivity> screen = likelySubjects(1, "Philosophie");
        Activity a = screen.get();
        ListView list = (ListView) a.findViewById(R.id.subject_list);
        idle();
        assertEquals("La conscience de soi suppose-t-elle autrui ?|", texts(list, 0));
        a.findViewById(R.id.low).performClick();
        idle();
        assertEquals("Le bonheur est-il affaire de raison ?|", texts(list, 0));
        // back on the screen: the subjects load again, still filtered
        screen.pause().stop().start().resume();
        // After the same controller is paused, stopped, started and resumed, the list must hold a
        // single item that is still the low-probability subject.
        idle();
        assertEquals(1, list.getCount());
        assertEquals("Le bonheur est-il affaire de raison ?|", texts(list, 0));

        // Category 2 has no subject, so the no-result view replaces both the list and the
        // probability selector.
        Activity none = likelySubjects(2, "Histoire-Géographie").get();
        idle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_result).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.subject_list).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.probability).getVisibility());
    }

    @Test
    public void agendaCountsTheDaysAndAnExamFillsACalendarEvent() throws Exception {
        long now = System.currentTimeMillis();
        // The last training is set to three days and one hour ago, and the counter is expected to
        // read 3, so it counts whole days.
        PreferencesHelper.setLastTraining(mApp, now - Duration.ofDays(3).plusHours(1).toMillis());
        Activity home = drawer(9);
        assertEquals("3", ((TextView) home.findViewById(R.id.nb_day)).getText().toString());
        // The expected countdown is worked out from the current clock in whole days to local
        // midnight of the first exam's day, so the expected text tracks the date the test runs on.
        long left = Duration.between(Instant.ofEpochMilli(now),
                LocalDate.of(2027, 6, 15).atStartOfDay(ZoneId.systemDefault()).toInstant()).toDays();
        assertEquals("Plus que " + left + " jours avant la première épreuve !",
                ((TextView) home.findViewById(R.id.date_first_exam)).getText().toString());
        ListView exams = (ListView) home.findViewById(R.id.examList);
        // The list has five rows; row 1 carries the column titles together with the first exam,
        // while row 4 has only an exam name and its date.
        assertEquals(5, exams.getCount());
        assertEquals("Épreuve|Date|Philosophie|mardi 15 juin|", texts(exams, 1));
        assertEquals("Français (épreuve anticipée)|vendredi 18 juin|", texts(exams, 4));

        // Clicking an exam row starts an ACTION_EDIT intent of the calendar event type; its title
        // is the exam name and its end time is the begin time plus four hours.
        exams.performItemClick(null, 1, 1);
        Intent event = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Philosophie", event.getStringExtra("title"));
        assertEquals(1813039200000L, event.getLongExtra("beginTime", 0));
        assertEquals(1813039200000L + Duration.ofHours(4).toMillis(), event.getLongExtra("endTime", 0));
    }

    @Test
    public void estimateInterceptsItsResultUrl() throws Exception {
        // Entry 10 is the grade estimate web view. Its client returns false for unrelated URLs,
        // leaving them to the WebView, and intercepts only the result URL.
        Activity home = drawer(10);
        WebView web = (WebView) home.findViewById(R.id.pronostic_web_view);
        assertEquals("https://s3.amazonaws.com/estimation-note/index.html#!/?formation=bac", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        String result = mApp.getString(R.string.html_prono_result);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/"));

        // The query values of the intercepted URL are kept. The client loads the bare result URL
        // with the view hidden; once that page finishes, it calls readArgs with note, pass, notes
        // and opt in that order and shows the view again. Example:
        // note=12.5&pass=1&notes=[12,13]&opt=0 becomes readArgs(12.5,1,[12,13],0).
        assertTrue(client.shouldOverrideUrlLoading(web, result + "?note=12.5&pass=1&notes=[12,13]&opt=0"));
        assertEquals(result, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.getVisibility());
        client.onPageFinished(web, result);
        assertEquals("javascript:readArgs(12.5,1,[12,13],0)", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void estimateWithoutConnectionShowsItsNoContentPageOnce() throws Exception {
        Activity home = drawer(10);
        WebView web = (WebView) home.findViewById(R.id.pronostic_web_view);
        // A host lookup error on the loaded page makes the client load the bundled no_content page
        // and show exactly one toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", shadowOf(web).getLastLoadedUrl());
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/files/no_content.html", page);
        // The host's part: the page is the app's asset, so it loads and raises no second error.
        mApp.getAssets().open(Uri.parse(page).getPath().substring("/android_asset/".length())).close();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(mApp.getString(R.string.estimate_no_connection_error_webview), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTheAppAndOurApps() throws Exception {
        // Entry 11 opens no screen; it starts a share intent straight away, read back as the next
        // started activity.
        Activity home = drawer(11);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Révise ton Bac avec Révisions Bac :\nhttps://play.google.com/store/apps/details?id=com.cyvivik.digischool.bac",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Entry 12 starts a VIEW intent on the configured URL. A browser is registered for that
        // exact intent so that the package manager can resolve it before the click.
        Intent apps = new Intent(Intent.ACTION_VIEW, Uri.parse(mApp.getString(R.string.digischool_url)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(apps, browser);
        ((ListView) home.findViewById(R.id.drawer)).performItemClick(null, 12, 12);
        assertEquals(apps.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void aboutMailsTheContactOrSaysNoMailAppExists() throws Exception {
        // The intent started by the contact button wraps the mail intent in EXTRA_INTENT, so the
        // mail fields are read from that parcelable.
        Activity home = drawer(13);
        home.findViewById(R.id.contact).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Contact Révisions Bac", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With checkActivities on, starting an intent that nothing resolves throws, and the screen
        // reports the missing mail app with a toast instead.
        shadowOf(mApp).checkActivities(true);
        home.findViewById(R.id.contact).performClick();
        assertEquals(mApp.getString(R.string.send_message_application_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Renders one adapter row afresh, without a recycled view, and flattens its texts.
     */
    private static String texts(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }
}
