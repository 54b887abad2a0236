/*
 * Forwards a broadcast that carries a notification id to NotificationService and asks it to
 * display that notification. Broadcasts without extras or without the id are ignored.
 */
package com.cyvivik.digischool.bac.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivik.digischool.bac.services.NotificationService;

public class NotificationReceiver extends BroadcastReceiver {

	protected static final boolean DEBUG_MODE = false;
	public static final String TAG = NotificationReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Identifier of the notification to be displayed
		int notificationId = extras == null ? -1 : extras.getInt(NotificationService.EXTRA_NOTIFICATION_ID, -1);

		// -1 is the sentinel for a missing id, so a real id of -1 would also be skipped.
		if (notificationId != -1) {
			// Build an intent to display the notification
			Intent intentService = new Intent(context, NotificationService.class);
			intentService.setAction(NotificationService.ACTION_DISPLAY_NOTIFICATION);
			intentService.putExtra(NotificationService.EXTRA_NOTIFICATION_ID, notificationId);

			// Start the service
			context.startService(intentService);
		}
	}
}
