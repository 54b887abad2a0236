/*
 * Drives the home, splash, lesson and quiz screens under Robolectric to check four things:
 * connectivity tracking, when interstitials show against the stored date of the last ad, analytics
 * hits with the MediaMetrie activity count, and the rating banner's launch cycle. Tests share the
 * application, its preferences and the PlayBilling paid flag, which the premium test resets in a
 * finally block. Time moves only through idle, which advances the main looper and then lets
 * Host.settle run the work that started, so a screen's delayed steps happen only when a test asks
 * for them.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.BacSplashscreenActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacLessonDetailActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizDetailActivity;
import com.cyvivik.feedget.learning.ui.QuizDetailActivity;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.cyvivik.feedget.mediametrie.KTMediaMetrie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.PlayBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network changes, ads, statistics and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class AdsStatsRatingTest {

    private final BacApplication app = (BacApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs the main-looper tasks due within the given seconds, then settles the host so the
     * services or background work those tasks set off also finish; idle(0) runs only what is due
     * now.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        Host.settle();
    }

    @Test
    public void screensInFrontFollowConnectivity() {
        // A connectivity broadcast without EXTRA_NO_CONNECTIVITY reads as connected, and with it
        // set to true as disconnected; once home stops no receiver for the action remains, so the
        // screen holds its receiver only while started.
        ActivityController<BacHomeActivity> home = Robolectric.buildActivity(BacHomeActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertTrue(home.get().getConnectivityState());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle(0);
        assertFalse(home.get().getConnectivityState());
        home.stop();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    /**
     * Four seconds take the splash past its hand-over delay (three seconds in AppStartTest), so it
     * starts home; home is then built from that very intent so its extras carry over, and the
     * splash is torn down only after home is set up, as on a device.
     */
    private ActivityController<BacHomeActivity> startSplashAndGetHome() {
        ActivityController<BacSplashscreenActivity> splash = Robolectric.buildActivity(BacSplashscreenActivity.class).setup();
        idle(4);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(BacHomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<BacHomeActivity> home = Robolectric.buildActivity(BacHomeActivity.class, next).setup();
        splash.pause().stop().destroy();
        return home;
    }

    /** Opens the screen; true when an interstitial covers it first. Its content shows within 3 s. */
    private boolean showsAdFirst(Class<? extends Activity> screen, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        View content = controller.get().findViewById(R.id.content);
        // Read right after setup: a hidden content view means an interstitial covers the screen;
        // after three idle seconds the content must be visible either way.
        boolean adFirst = content.getVisibility() != View.VISIBLE;
        idle(3);
        assertEquals(View.VISIBLE, content.getVisibility());
        // Torn down so the next call measures a fresh screen.
        controller.pause().stop().destroy();
        return adFirst;
    }

    private boolean lessonShowsAdFirst() {
        return showsAdFirst(BacLessonDetailActivity.class, IntentUtils.getLessonIntent(1, 1));
    }

    @Test
    public void quizWaitsForItsInterstitial() {
        Host.settle();
        Robolectric.buildActivity(BacHomeActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a quiz waits only when connected
        idle(0);
        // Home's interstitial (app start) was shown 61 s ago.
        app.getSharedPreferences("bac_preferences", 0).edit()
                .putLong("date_ads_displayed", System.currentTimeMillis() - 61000).commit();
        // The last ad, 61 s old, is past the 60-second gap, so the first quiz waits for its
        // interstitial; the second, opened at once, finds the date the first just stored and shows
        // none.
        assertTrue(showsAdFirst(BacQuizDetailActivity.class, QuizDetailActivity.getQuizIntent(1, -1, 0, false, 1, 0)));
        assertFalse(showsAdFirst(BacQuizDetailActivity.class, QuizDetailActivity.getQuizIntent(1, -1, 0, false, 1, 0)));
    }

    @Test
    public void adsShowForNonPremiumUsers() {
        Host.settle(); // the services the application started run first, as on a device
        assertTrue("interstitial before a lesson", lessonShowsAdFirst());
        // Kept so that a later, larger date shows a newer interstitial was shown.
        long lessonAd = PreferencesHelper.getDateAdsDisplayed(app);
        assertFalse("none again within 60 s", lessonShowsAdFirst());
        ActivityController<BacHomeActivity> home = startSplashAndGetHome();
        long splashAd = PreferencesHelper.getDateAdsDisplayed(app);
        assertTrue("interstitial on the splash", splashAd > lessonAd);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.ad).getVisibility());
        // Stopping and restarting home stands for leaving and coming back; idle(1) lets the return
        // interstitial run before the date is read.
        home.pause().stop();
        home.start().resume();
        idle(1);
        assertTrue("interstitial on coming back", PreferencesHelper.getDateAdsDisplayed(app) > splashAd);
    }

    @Test
    public void noAdsForPremiumUsers() {
        // Set before anything settles so the started services already see premium; the finally
        // block clears it so later tests run unpaid.
        PlayBilling.setPaidForTest("premiumpack", true);
        try {
            Host.settle();
            // A first home, as in ContentAccessTest, restores the paid premium before lastAd is
            // read.
            Robolectric.buildActivity(BacHomeActivity.class).setup().pause().stop().destroy();
            idle(0);
            long lastAd = PreferencesHelper.getDateAdsDisplayed(app);
            ActivityController<BacHomeActivity> home = startSplashAndGetHome();
            assertEquals(View.GONE, home.get().findViewById(R.id.ad).getVisibility());
            home.pause().stop();
            home.start().resume();
            idle(1);
            assertFalse(lessonShowsAdFirst());
            // An unchanged date proves no interstitial was shown across the splash, the return to
            // home and the lesson.
            assertEquals(lastAd, PreferencesHelper.getDateAdsDisplayed(app));
        } finally {
            PlayBilling.setPaidForTest("premiumpack", false);
        }
    }

    /**
     * Reads the private count by reflection from the instance getInstance returns; it goes up when
     * a screen starts and down when one stops.
     */
    private static int mediaMetrieCount() throws ReflectiveOperationException {
        Field count = KTMediaMetrie.class.getDeclaredField("mActivityCount");
        count.setAccessible(true);
        return count.getInt(KTMediaMetrie.getInstance(null, null));
    }

    /**
     * Only hits after the first sent ones are searched, so earlier hits don't count; &t holds the
     * hit type, &cd the screen name and &ea the event action. With the splash stopped and home
     * started the count is one above before, the lesson makes two, and stopping the lesson brings
     * it back to one.
     */
    @Test
    public void viewsAndClicksAreTrackedAndActivitiesCounted() throws Exception {
        Host.settle();
        Tracker tracker = GoogleAnalytics.getInstance(app).getTracker(app.getString(R.string.ga_trackingId));
        int sent = tracker.getSentHits().size();
        int before = mediaMetrieCount();
        ActivityController<BacHomeActivity> home = startSplashAndGetHome();
        assertEquals("splash stopped, home in front", before + 1, mediaMetrieCount());
        boolean splashView = false;
        for (Map<String, String> hit : tracker.getSentHits().subList(sent, tracker.getSentHits().size())) {
            splashView |= "appview".equals(hit.get("&t")) && "Splashscreen".equals(hit.get("&cd"));
        }
        assertTrue(splashView);

        ListView drawer = (ListView) home.get().findViewById(R.id.drawer);
        drawer.performItemClick(null, BacHomeActivity.DRAWER_ENTRY_TROPHY, 0);
        List<Map<String, String>> hits = tracker.getSentHits();
        assertEquals("Menu/Trophees", hits.get(hits.size() - 1).get("&ea"));
        assertEquals("a click is an event hit", "event", hits.get(hits.size() - 1).get("&t"));

        ActivityController<BacLessonDetailActivity> lesson = Robolectric.buildActivity(BacLessonDetailActivity.class,
                IntentUtils.getLessonIntent(1, 1)).setup();
        idle(3);
        hits = tracker.getSentHits();
        assertEquals("Philosophie/La conscience", hits.get(hits.size() - 1).get("&cd"));
        assertEquals(before + 2, mediaMetrieCount());
        lesson.pause().stop();
        assertEquals(before + 1, mediaMetrieCount());
    }

    /** Launches home; taps the button of its rating banner if the banner shows; true if it showed. */
    private boolean launchHome(int button) {
        ActivityController<BacHomeActivity> home = Robolectric.buildActivity(BacHomeActivity.class).setup();
        // The banner, when shown, is the first child of the activity layout; searching only that
        // child keeps buttons elsewhere on the screen from matching.
        View tapped = ((ViewGroup) home.get().findViewById(R.id.activity)).getChildAt(0).findViewById(button);
        if (tapped != null) {
            tapped.performClick();
            // Each banner button removes the banner from the screen.
            assertNull("the banner goes", home.get().findViewById(button));
        }
        home.pause().stop().destroy();
        return tapped != null;
    }

    /**
     * The banner shows on every third launch: launches one and two pass, three shows it. Not now
     * restarts the count, so launch six shows it again; rate then opens the market page through
     * the store sender, and launch seven has no banner.
     */
    @Test
    public void ratingBannerAfterThreeLaunches() {
        Host.settle();
        int notNow = com.cyvivik.feedget.rating.R.id.bt_not_now;
        int rate = com.cyvivik.feedget.rating.R.id.bt_rate;
        assertFalse(launchHome(notNow));
        assertFalse(launchHome(notNow));
        assertTrue(launchHome(notNow));
        assertFalse("not now: asked again after three more launches", launchHome(rate));
        assertFalse(launchHome(rate));
        assertTrue(launchHome(rate));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse("rated: not asked again", launchHome(rate));
    }

    /**
     * Never: the banner shows on launch three and is gone on launch four, the one further launch
     * checked here.
     */
    @Test
    public void neverStopsTheRatingBanner() {
        Host.settle();
        int never = com.cyvivik.feedget.rating.R.id.bt_never;
        assertFalse(launchHome(never));
        assertFalse(launchHome(never));
        assertTrue(launchHome(never));
        assertFalse(launchHome(never));
    }
}
