package com.cyvivik.digischool.bac.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.receivers.NotificationReceiver;
import com.cyvivik.digischool.bac.services.NotificationService;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Schedules the local notifications of R.array.notification_id with AlarmManager; the alarm
 * reaches NotificationReceiver, which has NotificationService display the notification.
 * The entry name of a notification id tells when it fires:
 * - user activity, "..._5d_at_20h00": 5 days after the last activity, at 20:00;
 * - fixed, "..._20270614_at_18h00": on that day (yyyyMMdd), at 18:00.
 */
public class NotificationBuilderUtils {

    private static final Pattern USER_ACTIVITY_TIME = Pattern.compile("_(\\d+)d_at_(\\d{2})h(\\d{2})$");
    private static final Pattern FIXED_TIME = Pattern.compile("_(\\d{4})(\\d{2})(\\d{2})_at_(\\d{2})h(\\d{2})$");

    /** Schedules every fixed notification whose time is still to come. */
    public static void createAndSendFixedNotifications(Context ctx) {
        Resources res = ctx.getResources();
        TypedArray ids = res.obtainTypedArray(R.array.notification_id);
        TypedArray types = res.obtainTypedArray(R.array.notification_type);
        for (int i = 0; i < ids.length(); i++) {
            if (types.getResourceId(i, -1) == R.id.notification_type_fixed) {
                int notificationId = ids.getResourceId(i, -1);
                Matcher m = FIXED_TIME.matcher(res.getResourceEntryName(notificationId));
                if (m.find()) {
                    Calendar time = Calendar.getInstance();
                    time.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
                    setTime(time, m.group(4), m.group(5));
                    if (time.getTimeInMillis() > System.currentTimeMillis()) {
                        scheduleNotification(ctx, notificationId, time.getTimeInMillis());
                    }
                }
            }
        }
        ids.recycle();
        types.recycle();
    }

    /**
     * Schedules (again) the user activity notification at the given index of
     * R.array.notification_id, replacing its pending alarm. A negative index does nothing.
     */
    public static void updateOrcreateUserActivityNotification(Context ctx, int index) {
        if (index < 0) {
            return;
        }
        TypedArray ids = ctx.getResources().obtainTypedArray(R.array.notification_id);
        int notificationId = ids.getResourceId(index, -1);
        ids.recycle();
        if (notificationId == -1) {
            return;
        }
        Matcher m = USER_ACTIVITY_TIME.matcher(ctx.getResources().getResourceEntryName(notificationId));
        if (m.find()) {
            Calendar time = Calendar.getInstance();
            time.add(Calendar.DAY_OF_YEAR, Integer.parseInt(m.group(1)));
            setTime(time, m.group(2), m.group(3));
            scheduleNotification(ctx, notificationId, time.getTimeInMillis());
        }
    }

    private static void setTime(Calendar time, String hour, String minute) {
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        time.set(Calendar.MINUTE, Integer.parseInt(minute));
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
    }

    /** One alarm per notification id: setting it again replaces the previous one. */
    private static void scheduleNotification(Context ctx, int notificationId, long timeMillis) {
        Intent intent = new Intent(ctx, NotificationReceiver.class);
        intent.putExtra(NotificationService.EXTRA_NOTIFICATION_ID, notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
    }
}
