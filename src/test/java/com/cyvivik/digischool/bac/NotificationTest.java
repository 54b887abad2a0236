/*
 * Tests reminders scheduled through AlarmManager, push registration sent to a local HTTP server,
 * and incoming push broadcasts turned into notifications. alarmFor finds a scheduled alarm by the
 * notification id saved in its intent. push sends a receive broadcast and returns the intent
 * behind the notification it showed, or null if none showed. Every check goes through Robolectric
 * shadows of the application's system services.
 */
package com.cyvivik.digischool.bac;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.cyvivik.digischool.bac.receivers.NotificationReceiver;
import com.cyvivik.digischool.bac.services.NotificationService;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.BacSplashscreenActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacLessonDetailActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizDetailActivity;
import com.cyvivik.digischool.bac.ui.fragments.BacTrophyListFragment;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.feedget.learning.ui.QuizDetailActivity;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import standin.PlayBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders, push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * Returns the first alarm whose saved intent has this id, or null. Alarms without the extra
     * read as -1 and so never match a resource id.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(int notificationId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(NotificationService.EXTRA_NOTIFICATION_ID, -1) == notificationId) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void remindersAreScheduledShownAndOpenTheApp() throws Exception {
        // Setting up the splash screen schedules the fixed reminders.
        Robolectric.buildActivity(BacSplashscreenActivity.class).setup();
        Host.settle();
        ShadowAlarmManager.ScheduledAlarm examEve = alarmFor(R.id.notification_fixed_exam_eve_20270614_at_18h00);
        long due = new GregorianCalendar(2027, Calendar.JUNE, 14, 18, 0).getTimeInMillis();
        // The exam-eve alarm is expected only while its time is still ahead; once that time has
        // passed, no alarm may exist.
        assertEquals(due > System.currentTimeMillis() ? (Long) due : null, examEve == null ? null : examEve.triggerAtTime);
        // No lesson reminder exists before any lesson has been opened.
        assertNull(alarmFor(R.id.notification_user_activity_lesson_5d_at_20h00));

        // Opening a lesson arms its reminder 5 days later at 20:00.
        Robolectric.buildActivity(BacLessonDetailActivity.class, IntentUtils.getLessonIntent(1, 1)).setup();
        Host.settle();
        ShadowAlarmManager.ScheduledAlarm lesson = alarmFor(R.id.notification_user_activity_lesson_5d_at_20h00);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, 5);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(lesson.triggerAtTime);
        // Compares date plus hour and minute: today plus 5 days at 20:00 on both sides.
        assertEquals(String.format("%tF 20:00", expected), String.format("%tF %<tR", at));
        // Opening a quiz arms the 7-day quiz reminder.
        Robolectric.buildActivity(BacQuizDetailActivity.class, QuizDetailActivity.getQuizIntent(1, -1, 0, false, 1, 0)).setup();
        Host.settle();
        assertNotNull(alarmFor(R.id.notification_user_activity_quiz_7d_at_20h00));

        // The alarm fires: the notification shows the lesson text, and tapping it opens the app.
        app.getSystemService(AlarmManager.class).cancel(lesson.operation); // it fires once
        // Sending the pending intent stands for the alarm firing.
        lesson.operation.send();
        Host.settle();
        Notification shown = shadowOf(notifications()).getNotification(R.id.notification_user_activity_lesson_5d_at_20h00);
        // The text is the first entry of notification_desc.
        assertEquals(app.getResources().getStringArray(R.array.notification_desc)[0],
                shadowOf(shown).getContentText().toString());
        // Tapping the notification opens the splash screen.
        assertEquals(BacSplashscreenActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull("a user-activity reminder is armed again", alarmFor(R.id.notification_user_activity_lesson_5d_at_20h00));

        // A broadcast to the receiver with no extras at all shows nothing.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        Host.settle();
        // The broadcast without extras added nothing, so only the lesson notification remains.
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void homeRegistersForPushOnceAndSendsTheIdToThePushServer() throws Exception {
        // Port and path come from the app's push_server_url resource, so the app's request reaches
        // this server.
        URI url = URI.create(app.getString(R.string.push_server_url));
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        // A one-element array lets the handler see the status the test changes later; it starts at
        // 500, a refusal.
        final int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the whole request body byte by byte until end of stream.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                // The form-encoded body is decoded, so the regId=...&app=... check matches plain
                // text.
                bodies.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(status[0], -1);
                exchange.close();
            }
        });
        server.start();
        try {
            Host.settle(); // the registration task then runs on the calling thread
            Robolectric.buildActivity(BacHomeActivity.class).setup();
            // After the 500 response, no registration id is stored.
            assertEquals("not kept while the push server refuses it", "", PreferencesHelper.getLastGCMIdRegistred(app));
            status[0] = 200;
            Robolectric.buildActivity(BacHomeActivity.class).setup();
            String regId = PreferencesHelper.getLastGCMIdRegistred(app);
            // The app posts its registration id and package name as form fields.
            assertTrue(bodies.contains("regId=" + regId + "&app=" + app.getPackageName()));
            // The next start keeps the stored id: the stand-in would hand a new one on registering.
            Robolectric.buildActivity(BacHomeActivity.class).setup();
            assertEquals(regId, PreferencesHelper.getLastGCMIdRegistred(app));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private Intent push(String type, String open, String text) {
        // A receive broadcast for this package, with the alert text in the aps JSON and the
        // message type as a string.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("aps", "{\"alert\":\"" + text + "\"}").putExtra("title", "Bac").putExtra("type", type);
        if (open != null) {
            intent.putExtra("open", open);
        }
        app.sendBroadcast(intent);
        Host.settle();
        // Push messages are looked up as notification id 1.
        Notification shown = shadowOf(notifications()).getNotification(1);
        // null means this message showed no notification.
        if (shown == null) {
            return null;
        }
        assertEquals(text, shadowOf(shown).getContentText().toString());
        // Cancelling lets the next push's lookup of id 1 find only its own notification.
        notifications().cancelAll();
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesOpenTheirOwnScreen() {
        // nav_names index 3 is used for trophies; its drawer entry id is checked only through the
        // fragment shown.
        String[] names = app.getResources().getStringArray(R.array.nav_names);
        Intent trophies = push("1", names[3], "trophies");
        assertEquals(BacHomeActivity.class.getName(), trophies.getComponent().getClassName());
        // Building home with the tapped intent shows the trophy list with the drawer closed.
        BacHomeActivity home = Robolectric.buildActivity(BacHomeActivity.class, trophies).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof BacTrophyListFragment);
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        // A later push opens its own entry, not the earlier push's.
        assertEquals(7, push("1", names[6], "annals").getIntExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, -1));
        // Type 1 with no screen named opens the splash screen.
        assertEquals(BacSplashscreenActivity.class.getName(), push("1", null, "app").getComponent().getClassName());
        // Type 2 opens drawer entry 5.
        assertEquals(5, push("2", null, "premium").getIntExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, -1));
        assertNull(push("3", null, "unknown type"));

        PlayBilling.setPaidForTest("premiumpack", true);
        try {
            Robolectric.buildActivity(BacHomeActivity.class).setup();
            // Once premiumpack is paid and home has started, a type 2 push shows nothing.
            assertNull("no premium offer to a premium user", push("2", null, "premium again"));
        } finally {
            // Resetting in finally leaves premiumpack unpaid for the tests that follow.
            PlayBilling.setPaidForTest("premiumpack", false);
        }
    }
}
