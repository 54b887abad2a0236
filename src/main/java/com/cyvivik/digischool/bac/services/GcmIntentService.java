/*
 * Turns GCM push messages into a single system notification. onHandleIntent reads the title, a
 * target drawer name, the notification type and an alert text from the JSON "aps" extra.
 * sendNotification then picks the screen to open and posts the notification. Every path through
 * onHandleIntent ends by passing the intent to GcmBroadcastReceiver.completeWakefulIntent,
 * including the early return on bad JSON.
 */
package com.cyvivik.digischool.bac.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyvivik.digischool.bac.BacAppProductEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.receivers.GcmBroadcastReceiver;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.BacSplashscreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service handling gcm push notifications.
 */
public class GcmIntentService extends IntentService {
	
	private static final boolean DEBUG_MODE = false;

	public static final String TAG = GcmIntentService.class.getSimpleName();

	public static final String EXTRA_ALERT = "alert";
	public static final String EXTRA_APS = "aps";
	public static final String EXTRA_OPEN = "open";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TYPE = "type";

	public static final int NOTIFICATION_ID = 1;
	private static final int TYPE_NOTIFICATION_DEFAULT = 1;
	private static final int TYPE_NOTIFICATION_IN_APP = 2;

	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Empty extras, and message types other than a regular message, post nothing.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				String sApsObject = extras.getString(EXTRA_APS, "");
				String sTitle = extras.getString(EXTRA_TITLE);
				String sOpenName = extras.getString(EXTRA_OPEN);
				// -1 means no drawer target; it stays -1 when the open extra is absent or names no
				// drawer entry.
				int iOpenId = -1;
				if(sOpenName!=null){
					iOpenId = getHomeDrawerIdForPushName(sOpenName);
				}

				int iType = TYPE_NOTIFICATION_DEFAULT;
				try {
					String sType = extras.getString(EXTRA_TYPE);
					// A missing or non-numeric type throws NumberFormatException, which is logged
					// and leaves the default type 1 in place.
					iType = Integer.valueOf(sType);
				} catch (NumberFormatException e) {
					Log.e(TAG, e.getMessage());
				}
				JSONObject object = null;
				try {
					// The "aps" extra holds a JSON string. If it is absent or fails to parse, no
					// notification is sent.
					object = new JSONObject(sApsObject);
				} catch (JSONException e) {
					GcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}
				// optString returns an empty string when alert is absent, so the message text is
				// empty rather than null.
				String message = object.optString(EXTRA_ALERT);
				sendNotification(sTitle, message, iType, iOpenId);
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String sTitle, String msg, int iType, int openId) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = null;
		// In-app notifications are suppressed for users who own the premium product; other users
		// are sent to drawer entry 5, the same entry the buy-premium button in
		// BacContentAccessService opens.
		if (TYPE_NOTIFICATION_IN_APP == iType){
			BacApplication app = (BacApplication)getApplication();
			BacAppProductEngine bapE = (BacAppProductEngine)app.getAppProductEngine();
			if(bapE.hasPremiumProduct()){
				return;
			}
			Intent i = new Intent(this,BacHomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("com.cyvivik.digischool.bac.EXTRA_DRAWER_ENTRY_ID", 5);
			i.putExtra("com.cyvivik.digischool.bac.EXTRA_DRAWER_OPEN", false);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity
			// and replaces its extras with the latest ones.
			contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					
		} else if (TYPE_NOTIFICATION_DEFAULT == iType) {
			// With no drawer target the splash screen opens; otherwise home opens on that entry
			// with the drawer closed.
			if (openId == -1){
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BacSplashscreenActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				Intent i = new Intent(this,BacHomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("com.cyvivik.digischool.bac.EXTRA_DRAWER_ENTRY_ID", openId);
				i.putExtra("com.cyvivik.digischool.bac.EXTRA_DRAWER_OPEN", false);
				contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		} else {
			// Any type other than 1 or 2 posts no notification.
			return;
		}
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(sTitle)
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		// The fixed NOTIFICATION_ID makes each new push replace the previous notification rather
		// than stack with it.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	/**
	 * Returns the 1-based position of the first exact, case-sensitive match in the nav_names
	 * array, so the second name gives 2, or -1 when none matches.
	 */
	protected int getHomeDrawerIdForPushName(String pushName){
		String[] names = getResources().getStringArray(R.array.nav_names);
		for (int i = 0; i < names.length; i++) {
			String sDrawerName = names[i];
			if(pushName.equals(sDrawerName)){
				return i+1;
			}
		}
		return -1;
	}
}
