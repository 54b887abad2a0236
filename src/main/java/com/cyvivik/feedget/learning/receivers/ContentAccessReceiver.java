/*
 * Turns the content-access engine's local broadcasts into calls on one listener. The intent filter
 * lists the init and state-and-interactions actions; onReceive hands the first straight on and,
 * for the second, first builds a ContentAccessObject and reads the status from the extras.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;

/**
 * Receives the local broadcasts of the content-access service and hands them to its listener.
 * Register it with LocalBroadcastManager and getIntentFilter().
 */
public class ContentAccessReceiver extends BroadcastReceiver {

    public interface ContentAccessReceiverListener {
        void onTaskContentAccessInit();

        void onTaskContentAccessStateAndInterractionsEnd(ContentAccessObject contentAccessObject, ContentAccessStatus status);

        void onTaskContentAccessConsumeAndGrantedEnd(ContentAccessObject contentAccessObject, boolean success);

        void onTaskContentAccessRevokeEnd(ContentAccessObject contentAccessObject, boolean success);
    }

    private ContentAccessReceiverListener mListener;

    /**
     * Only two actions are registered, so the consume/granted and revoke callbacks are never
     * reached through this receiver.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(ContentAccessEngine.ACTION_INIT_END);
        filter.addAction(ContentAccessEngine.ACTION_STATE_AND_INTERACTIONS_END);
        return filter;
    }

    public void setListener(ContentAccessReceiverListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving with no listener set are dropped.
        if (mListener == null) {
            return;
        }
        if (ContentAccessEngine.ACTION_INIT_END.equals(intent.getAction())) {
            mListener.onTaskContentAccessInit();
        } else if (ContentAccessEngine.ACTION_STATE_AND_INTERACTIONS_END.equals(intent.getAction())) {
            // Rebuilds the object from its class id and parameter bundle extras and passes the
            // parcelable status along.
            ContentAccessObject content = new ContentAccessObject(intent.getStringExtra(ContentAccessEngine.EXTRA_CLASS_ID),
                    intent.getBundleExtra(ContentAccessEngine.EXTRA_PARAMS));
            mListener.onTaskContentAccessStateAndInterractionsEnd(content, (ContentAccessStatus) intent.getParcelableExtra(ContentAccessEngine.EXTRA_STATUS));
        }
    }
}
