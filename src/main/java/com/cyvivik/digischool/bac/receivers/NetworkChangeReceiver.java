/*
 * Tracks whether the device has connectivity from connectivity broadcasts, and tells registered
 * listeners only when that state flips between connected and disconnected.
 */
package com.cyvivik.digischool.bac.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private final ArrayList<OnNetworkChangeListener> mListeners = new ArrayList<>();
    /**
     * Starts false, so a first broadcast reporting connectivity fires onConnectivityRestored,
     * while a first broadcast reporting none fires nothing.
     */
    public boolean mHasConnectivity;

    public NetworkChangeReceiver() {

    }

    public void registerOnNetworkChangeListener(OnNetworkChangeListener listener) {
        // The list keeps duplicates, so a listener registered twice is called twice per change.
        mListeners.add(listener);
    }

    public void unregisterOnNetworkChangeListener(OnNetworkChangeListener listener) {
        mListeners.remove(listener);
    }

    public boolean getConnectivityState() {
        return mHasConnectivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wasNone = !mHasConnectivity;
        // An intent without EXTRA_NO_CONNECTIVITY counts as connected.
        mHasConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if(wasNone != !mHasConnectivity) {
            for(OnNetworkChangeListener listener : mListeners) {
                if(mHasConnectivity) listener.onConnectivityRestored();
                else listener.onConnectivityLost();
            }
        }
    }

    public interface OnNetworkChangeListener {
        void onConnectivityLost();
        void onConnectivityRestored();
    }
}
