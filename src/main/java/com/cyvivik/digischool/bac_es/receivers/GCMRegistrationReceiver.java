/*
 * Relays push-registration results to a listener. It expects a broadcast with action
 * ACTION_GCM_REGISTRATION_STATE and an int extra holding one of four state codes, and onReceive
 * turns that code into the matching listener callback. The receiver must be registered with the
 * filter from getIntentFilter. setListener can replace or clear the listener at any time.
 */
package com.cyvivik.digischool.bac_es.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class GCMRegistrationReceiver extends BroadcastReceiver {

    /**
     * These codes, 0 to 3, are the values read from EXTRA_GCM_STATE, and each one selects one
     * listener callback in onReceive.
     */
    public static final int REGISTRATION_FAILED = 0;
    public static final int UNREGISTRATION_FAILED = 1;
    public static final int REGISTRATION_SUCCEED = 2;
    public static final int UNREGISTRATION_SUCCEED = 3;

    public static final String EXTRA_GCM_STATE = "com.cyvivik.digischool.bac_es.EXTRA_GCM_STATE";

    public static final String ACTION_GCM_REGISTRATION_STATE = "com.cyvivik.digischool.bac_es.actions.ACTION_GCM_REGISTRATION_STATE";

    private static final String TAG = GCMRegistrationReceiver.class.getSimpleName();

    private static final boolean DEBUG_MODE = false;

    private GCMRegistrationReceiverListener mListener;

    public GCMRegistrationReceiver(GCMRegistrationReceiverListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra reads as -1, which matches no case, so no callback runs. For
            // example, an intent carrying state 2 calls onRegistrationReceived.
            int state = intent.getIntExtra(EXTRA_GCM_STATE, -1);
            switch (state) {
            case REGISTRATION_FAILED:
                // The listener can be null because the constructor and setListener both accept
                // null, so every branch checks it before calling.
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

            default:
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

    public interface GCMRegistrationReceiverListener {
        public void onRegistrationReceived();

        public void onRegistrationFailed();

        public void onUnregistrationReceived();

        public void onUnregistrationFailed();

    };

}
