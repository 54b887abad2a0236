/*
 * Turns a registration-state broadcast into calls on one listener. A sender puts one of four state
 * codes under EXTRA_GCM_STATE on an intent whose action matches getIntentFilter. onReceive maps
 * each code to the matching listener method, and setListener can swap the listener at any time.
 */
package com.cyvivik.digischool.bac.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class GCMRegistrationReceiver extends BroadcastReceiver {

	private static final boolean DEBUG_MODE = false;
	private static final String TAG = GCMRegistrationReceiver.class.getSimpleName();

	public static final String ACTION_GCM_REGISTRATION_STATE = "com.cyvivik.digschool.bac.actions.ACTION_GCM_REGISTRATION_STATE";
	public static final String EXTRA_GCM_STATE = "com.cyvivik.digschool.bac.EXTRA_GCM_STATE";

	public static final int REGISTRATION_FAILED = 0;
	public static final int UNREGISTRATION_FAILED = 1;
	public static final int REGISTRATION_SUCCEED = 2;
	public static final int UNREGISTRATION_SUCCEED = 3;


	public interface GCMRegistrationReceiverListener {
		void onRegistrationReceived();
		void onRegistrationFailed();
		void onUnregistrationReceived();
		void onUnregistrationFailed();
	}

	private GCMRegistrationReceiverListener mListener;

	public GCMRegistrationReceiver(GCMRegistrationReceiverListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// A missing extra reads as -1, which matches no case, so the broadcast is ignored; any
			// other unknown code is ignored the same way.
			int gcmState = intent.getIntExtra(EXTRA_GCM_STATE, -1);
			switch (gcmState) {
				case REGISTRATION_FAILED:
					// The listener may be null, since both the constructor and setListener accept
					// null; in that case the state is dropped.
					if (mListener != null) {
						mListener.onRegistrationFailed();
					}
					break;
				case UNREGISTRATION_FAILED:
					if (mListener != null) {
						mListener.onUnregistrationFailed();
					}
					break;
				case REGISTRATION_SUCCEED:
					if (mListener != null) {
						mListener.onRegistrationReceived();
					}
					break;
				case UNREGISTRATION_SUCCEED:
					if (mListener != null) {
						mListener.onUnregistrationReceived();
					}
					break;
			}
		}
	}

	public void setListener(GCMRegistrationReceiverListener listener) {
		mListener = listener;
	}

	public static IntentFilter getIntentFilter() {
		return new IntentFilter(ACTION_GCM_REGISTRATION_STATE);
	}
}
