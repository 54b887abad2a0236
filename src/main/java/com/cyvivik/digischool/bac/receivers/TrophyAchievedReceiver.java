/*
 * Delivers trophy-achieved broadcasts to a single listener held only through a weak reference, so
 * the receiver does not keep the listener alive. onReceive reads EXTRA_TROPHY_ID and passes it on
 * only when the action matches, the intent has extras and the listener is still reachable.
 */
package com.cyvivik.digischool.bac.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class TrophyAchievedReceiver extends BroadcastReceiver {

	public interface TrophyAchievedListener {
		public void onTrophyAchieved(int trophyRuleId);
	}

	protected static final boolean DEBUG_MODE = false;
	private static final String TAG = TrophyAchievedReceiver.class.getSimpleName();

	public static final String ACTION_TROPHY_ACHIEVED = "com.cyvivik.digischool.bac.ACTION_TROPHY_ACHIEVED";
	public static final String EXTRA_TROPHY_ID = "com.cyvivik.digischool.bac.EXTRA_TROPHY_ID";

	/**
	 * Null when no listener is set. The garbage collector may also clear the referent, and
	 * getListener then reports null.
	 */
	protected WeakReference<TrophyAchievedListener> mRefListener;

	public TrophyAchievedListener getListener() {
		return mRefListener == null ? null : mRefListener.get();
	}

	public void setListener(TrophyAchievedListener trophyAchievedListener) {
		if(trophyAchievedListener == null) {
			mRefListener = null;
		}
		else {
			mRefListener = new WeakReference<TrophyAchievedListener>(trophyAchievedListener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			if(mRefListener != null) {
				TrophyAchievedListener trophyAchievedListener = mRefListener.get();
				if(trophyAchievedListener != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						String action = intent.getAction();
						if (ACTION_TROPHY_ACHIEVED.equalsIgnoreCase(action)) {
							// A missing trophy id reaches the listener as 0.
							int trophyId = extras.getInt(EXTRA_TROPHY_ID, 0);
							trophyAchievedListener.onTrophyAchieved(trophyId);
						}
					}
				}
			}
		}
	}

	public static IntentFilter getIntentFilter() {
		return new IntentFilter(ACTION_TROPHY_ACHIEVED);
	}
}
