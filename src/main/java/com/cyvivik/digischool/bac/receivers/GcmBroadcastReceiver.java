package com.cyvivik.digischool.bac.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cyvivik.digischool.bac.services.GcmIntentService;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake lock for your app. 
 * It passes off the work of processing the GCM message to an {@code IntentService}, while ensuring that the 
 * device does not go back to sleep in the transition.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * The incoming intent is retargeted and forwarded as it is, so GcmIntentService receives the
	 * original GCM extras.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context, GcmIntentService.class.getName());
		
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		// Reports success back to the ordered broadcast that delivered the message.
		setResultCode(Activity.RESULT_OK);
	}
}
