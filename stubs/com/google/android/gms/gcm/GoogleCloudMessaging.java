package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging: no push server is reached. register() makes a registration
 * id locally (random, one per instance); a push reaches the app only as an intent that a test or
 * tool sends to its GCM receiver.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private String mRegistrationId;

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * The type of a received push: its "message_type" extra, or a plain message when there is none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Fails like the real service when no sender id is given; otherwise returns this instance's id.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        if (mRegistrationId == null) {
            mRegistrationId = "local-" + UUID.randomUUID();
        }
        return mRegistrationId;
    }
}
