package com.cyvivik.feedget.aklead.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * Talks to the lead server, whose base url is the string lead_server_url. Protocol:
 * POST {base}users with the form values (form-encoded, "email" among them) plus "app",
 * "app_user_id" and "redirect_url" registers the user, who then gets an e-mail with a validation
 * link; following it activates the user and redirects to redirect_url, whose host
 * (lead_redirect_url) opens the app on its lead screen;
 * GET {base}users?email=... gives the user's state. Both answer {"email": ..., "activated": ...}.
 * Each operation ends with the local broadcast ACTION_OPERATION_END.
 */
public class LeadOperationService extends IntentService {

    private static final String TAG = LeadOperationService.class.getSimpleName();

    public static final String ACTION_CREATE_USER = "com.cyvivik.feedget.aklead.ACTION_CREATE_USER";
    public static final String ACTION_GET_USER_STATE = "com.cyvivik.feedget.aklead.ACTION_GET_USER_STATE";
    public static final String ACTION_OPERATION_END = "com.cyvivik.feedget.aklead.ACTION_OPERATION_END";
    /** The action of the operation that ended. */
    public static final String EXTRA_OPERATION = "com.cyvivik.feedget.aklead.EXTRA_OPERATION";
    public static final String EXTRA_EMAIL = "com.cyvivik.feedget.aklead.EXTRA_EMAIL";
    /** The form values (Bundle of strings keyed by field identifier). */
    public static final String EXTRA_FIELDS = "com.cyvivik.feedget.aklead.EXTRA_FIELDS";
    /** A LeadOperationResponse. */
    public static final String EXTRA_RESPONSE = "com.cyvivik.feedget.aklead.EXTRA_RESPONSE";
    /** The form value holding the user's e-mail. */
    public static final String FIELD_EMAIL = "email";

    public enum LeadOperationStatus {
        SUCCES, ERROR_NETWORK, ERROR_SERVER
    }

    public LeadOperationService() {
        super(TAG);
    }

    public static void createUser(Context context, Bundle fields) {
        context.startService(new Intent(context, LeadOperationService.class).setAction(ACTION_CREATE_USER).putExtra(EXTRA_FIELDS, fields));
    }

    public static void requestUserState(Context context, String email) {
        context.startService(new Intent(context, LeadOperationService.class).setAction(ACTION_GET_USER_STATE).putExtra(EXTRA_EMAIL, email));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        LeadOperationResponse response;
        String email;
        if (ACTION_CREATE_USER.equals(action)) {
            Bundle fields = intent.getBundleExtra(EXTRA_FIELDS);
            email = fields.getString(FIELD_EMAIL);
            response = postUser(this, fields);
            if (response.getStatus() == LeadOperationStatus.SUCCES) {
                // A new registration waits for its validation: only the bonus activates the user.
                LeadEngine engine = LeadEngine.getInstance();
                engine.saveUser(this, engine.getCurrentUserId(), new LeadUser(email, false));
            }
        } else if (ACTION_GET_USER_STATE.equals(action)) {
            email = intent.getStringExtra(EXTRA_EMAIL);
            response = getUserState(this, email);
        } else {
            return;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_OPERATION_END)
                .putExtra(EXTRA_OPERATION, action).putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_RESPONSE, response));
    }

    /**
     * Blocking: the user's state on the lead server.
     */
    public static LeadOperationResponse getUserState(Context context, String email) {
        GenericHttpClient client = new GenericHttpClient(context.getString(R.string.lead_server_url));
        try {
            return toResponse(client.get(client.buildUrl("users?email=" + URLEncoder.encode(email, "UTF-8")), null, context));
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Blocking: registers the user with the form values.
     */
    public static LeadOperationResponse postUser(Context context, Bundle fields) {
        GenericHttpClient client = new GenericHttpClient(context.getString(R.string.lead_server_url));
        LeadEngine engine = LeadEngine.getInstance();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        for (String key : fields.keySet()) {
            params.put(key, fields.getString(key));
        }
        params.put("app", engine.getAppName(context));
        params.put("app_user_id", String.valueOf(engine.getCurrentUserId()));
        params.put("redirect_url", "http://" + context.getString(R.string.lead_redirect_url) + "/");
        try {
            return toResponse(client.post(client.buildUrl("users"), params, context));
        } catch (Exception e) {
            return failure(e);
        }
    }

    private static LeadOperationResponse toResponse(Response response) throws Exception {
        if (response.getStatusCode() == 0) {
            return new LeadOperationResponse(LeadOperationStatus.ERROR_NETWORK, null);
        }
        if (response.isError()) {
            return new LeadOperationResponse(LeadOperationStatus.ERROR_SERVER, null);
        }
        return new LeadOperationResponse(LeadOperationStatus.SUCCES, LeadUser.fromJSON(new JSONObject(response.getContent())));
    }

    private static LeadOperationResponse failure(Exception e) {
        if (LeadEngine.getDebugMode()) {
            Log.e(TAG, "Lead operation failed", e);
        }
        return new LeadOperationResponse(LeadOperationStatus.ERROR_SERVER, null);
    }
}
