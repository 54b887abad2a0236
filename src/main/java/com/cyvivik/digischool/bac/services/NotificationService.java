/*
 * Runs notification work on a background worker thread and branches on the intent action: one
 * action asks a helper to post the fixed notifications, another recreates a user-activity
 * notification, and a third posts a notification at once. Update and display both need an integer
 * extra holding a notification resource id. getNotificationIndex turns that id into a position in
 * the notification_id array, and sendNotification reads the notification_type and
 * notification_desc arrays at that same position, so those arrays must stay in the same order.
 */
package com.cyvivik.digischool.bac.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.ui.activities.BacSplashscreenActivity;
import com.cyvivik.digischool.bac.utils.NotificationBuilderUtils;

public class NotificationService extends IntentService {

	public static final String TAG = NotificationService.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;

	public static final String ACTION_INIT_FIXED_NOTIFICATIONS = "com.cyvivik.digischool.bac.ACTION_INIT_FIXED_NOTIFICATIONS";
	public static final String ACTION_UPDATE_NOTIFICATION = "com.cyvivik.digischool.bac.ACTION_UPDATE_NOTIFICATION";
	public static final String ACTION_DISPLAY_NOTIFICATION = "com.cyvivik.digischool.ACTION_DISPLAY_NOTIFICATION";
	public static final String EXTRA_NOTIFICATION_ID = "com.cyvivik.digischool.codedelaroute.EXTRA_NOTIFICATION_ID";
	
	public static final int NOTIFICATION_ID = 1312171615;

	private NotificationManager mNotificationManager;
	android.support.v4.app.NotificationCompat.Builder builder;

	public NotificationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Récupération des actions possibles
			final String action = intent.getAction();
			Bundle extras = intent.getExtras();
			// A missing bundle and a missing key both give -1, and the update and display branches
			// then do nothing.
			int notificationId = extras == null ? -1 : extras.getInt(EXTRA_NOTIFICATION_ID, -1);

			// Actions are matched ignoring case; a null or unknown action does nothing.
			if (ACTION_INIT_FIXED_NOTIFICATIONS.equalsIgnoreCase(action)) {
				initFixedNotifications();
			} else if (ACTION_UPDATE_NOTIFICATION.equalsIgnoreCase(action)) {
				if (notificationId != -1) {
					updateNotification(notificationId);
				}
			} else if (ACTION_DISPLAY_NOTIFICATION.equalsIgnoreCase(action)) {
				if (notificationId != -1) {
					sendNotification(notificationId);
				}
			}
		}
	}

	private void initFixedNotifications() {
		NotificationBuilderUtils.createAndSendFixedNotifications(NotificationService.this);
	}

	private void updateNotification(int notificationId) {
		int index = getNotificationIndex(notificationId);
		NotificationBuilderUtils.updateOrcreateUserActivityNotification(NotificationService.this, index);
	}

	private void sendNotification(int notificationId) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens the splash screen, and every notification uses request
		// code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BacSplashscreenActivity.class), 0);

		int index = getNotificationIndex(notificationId);

		TypedArray notificationTypeArray = getResources().obtainTypedArray(R.array.notification_type);

		// The fallback is -1 when the entry at this index is not a resource reference.
		int type = notificationTypeArray.getResourceId(index, -1);

		notificationTypeArray.recycle();

		String message = getResources().getStringArray(R.array.notification_desc)[index];

		// Construit la notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_notification)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message)
				.setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(notificationId, mBuilder.build());

		// Only user-activity notifications are followed by a call that recreates their entry;
		// other types are shown once.
		if (type == R.id.notification_type_user_activity) {
			// Nouvelle notif pour le lendemain
			NotificationBuilderUtils.updateOrcreateUserActivityNotification(this, index);
		}
	}

	/**
	 * Does a linear search of the notification_id resource array, comparing each entry's resource
	 * id with the given id. It returns the first matching position, or -1 when none matches; for
	 * example, if the second entry matches, the result is 1.
	 */
	protected int getNotificationIndex(int notificationId) {

		TypedArray notificationIdArray = getResources().obtainTypedArray(R.array.notification_id);
		int arrayId = -1;
		if (notificationIdArray != null) {
			for (int i = 0; i < notificationIdArray.length(); i++) {
				int notifId = notificationIdArray.getResourceId(i, -1);
				if (notifId == notificationId) {
					arrayId = i;
					// Setting i to the length ends the loop, so when an id appears twice its
					// earliest position wins.
					i = notificationIdArray.length();
				}
			}

		}
		notificationIdArray.recycle();
		return arrayId;
	}
}
