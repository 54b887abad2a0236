/*
 * Tracks connectivity from broadcasts and tells the registered listeners only when the state
 * flips. onReceive updates mHasConnectivity from the no-connectivity extra, then calls
 * onConnectivityLost or onConnectivityRestored on every listener.
 */
package com.cyvivik.digischool.bac_es.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Starts false, so the first broadcast that reports connectivity counts as a change and fires
     * onConnectivityRestored.
     */
    public boolean mHasConnectivity;

    private final ArrayList<OnNetworkChangeListener> mListeners = new ArrayList<OnNetworkChangeListener>();

    public void registerOnNetworkChangeListener(OnNetworkChangeListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice per change, and
        // each unregister call removes only one entry.
        mListeners.add(listener);
    }

    public void unregisterOnNetworkChangeListener(OnNetworkChangeListener listener) {
        mListeners.remove(listener);
    }

    public boolean getConnectivityState() {
        return mHasConnectivity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean lastState = mHasConnectivity;
        // A missing extra reads as false, so such an intent is taken to mean that connectivity is
        // present.
        mHasConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (lastState != mHasConnectivity) {
            for (OnNetworkChangeListener listener : mListeners) {
                if (mHasConnectivity) {
                    listener.onConnectivityRestored();
                } else {
                    listener.onConnectivityLost();
                }
            }
        }
    }

    public interface OnNetworkChangeListener {
        void onConnectivityLost();

        void onConnectivityRestored();
    }
}
