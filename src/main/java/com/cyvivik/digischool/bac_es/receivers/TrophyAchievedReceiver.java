package com.cyvivik.digischool.bac_es.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Receiver which is called by the gamification engine to inform application a new trophy has been
 * achieved
 */
public class TrophyAchievedReceiver extends BroadcastReceiver {

    private static final String TAG = TrophyAchievedReceiver.class.getSimpleName();

    /**
     * DEBUG
     */
    protected static final boolean DEBUG_MODE = false;

    /**
     * ACTION_TROPHY_ACHIEVED ACTION
     */
    public static final String ACTION_TROPHY_ACHIEVED = "com.cyvivik.digischool.bac_es.ACTION_TROPHY_ACHIEVED";

    /**
     * EXTRA to pass trophyId value
     */
    public static final String EXTRA_TROPHY_ID = "com.cyvivik.digischool.bac_es.EXTRA_TROPHY_ID";

    /**
     * Reference to the trophy achieved listener
     */
    protected WeakReference<TrophyAchievedListener> mRefListener;

    /**
     * @return the listener which is called when a trophy is achieved
     */
    public TrophyAchievedListener getListener() {
        // Returns null if no listener was set or if the listener has been garbage collected.
        return (mRefListener == null) ? null : mRefListener.get();
    }

    /**
     * Set the listener which is called when a trophy is achieved
     * 
     * @param listener
     */
    public void setListener(TrophyAchievedListener listener) {
        if (listener == null) {
            mRefListener = null;
        } else {
            // Held weakly, so the receiver does not keep the listener alive. The caller must keep
            // its own strong reference, or callbacks silently stop.
            mRefListener = new WeakReference<TrophyAchievedListener>(listener);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are dropped, not queued, while no listener is attached.
        if (intent == null || mRefListener == null) {
            return;
        }
        
        // The listener is read into a local once, so it cannot be collected between this check and
        // the call.
        TrophyAchievedListener achievedListener = mRefListener.get();
        if (achievedListener == null) {
            return;
        }
        
        Bundle extras = intent.getExtras();
        // An intent without extras is ignored, even when it carries the trophy action.
        if (extras == null) {
            return;
        }

        final String action = intent.getAction();

        // TROPHY ACHIEVED ACTION
        if (ACTION_TROPHY_ACHIEVED.equalsIgnoreCase(action)) {
            // Defaults to 0 when the extra is missing, so listeners then receive trophy id 0.
            int trophyId = extras.getInt(EXTRA_TROPHY_ID, 0);
            
            achievedListener.onTrophyAchieved(trophyId);
        }
    }

    public interface TrophyAchievedListener {

        /**
         * Called each time a trophy is achieved
         * 
         * @param trophyId
         *            the achieved trophy id
         */
        public void onTrophyAchieved(int trophyId);

    }

    /**
     * @return the intentFilter object associated to the TrophyAchievedReceiver intent filter
     */
    public static IntentFilter getIntentFilter() {
        // Matches only ACTION_TROPHY_ACHIEVED.
        return new IntentFilter(ACTION_TROPHY_ACHIEVED);
    }
}
