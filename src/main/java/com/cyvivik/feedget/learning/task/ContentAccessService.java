package com.cyvivik.feedget.learning.task;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessStatus;
import com.cyvivik.feedget.learning.KTLearningApplication;

/**
 * Background service of the content access: on ACTION_INIT the app defines its restrictions
 * (defineContentAccessRestrictions), on ACTION_GET_ACCESS_STATE the access state of a content is
 * computed. Each end is reported by a local broadcast that ContentAccessReceiver turns into its
 * listener calls. The requests are handled one at a time, in order.
 */
public abstract class ContentAccessService extends IntentService {

    public static final String ACTION_INIT = "com.cyvivik.feedget.learning.ACTION_CONTENT_ACCESS_INIT";
    public static final String ACTION_GET_ACCESS_STATE = "com.cyvivik.feedget.learning.ACTION_CONTENT_ACCESS_GET_STATE";

    public ContentAccessService() {
        super("ContentAccessService");
    }

    /**
     * Asks the app's content-access service for the access state of a content. The answer comes as
     * ContentAccessReceiverListener.onTaskContentAccessStateAndInterractionsEnd.
     *
     * @param classId the content class id, e.g. Quiz.class.getSimpleName()
     * @param params  the content parameters (ContentRestrictionBundle.EXTRA_PARAM_ID, EXTRA_PARAM_TYPE as ints)
     */
    public static void requestAccessState(Context context, String classId, Bundle params) {
        KTLearningApplication application = (KTLearningApplication) context.getApplicationContext();
        Intent intent = new Intent(context, application.getContentAccessServiceClass());
        intent.setAction(ACTION_GET_ACCESS_STATE);
        intent.putExtra(ContentAccessEngine.EXTRA_CLASS_ID, classId);
        intent.putExtra(ContentAccessEngine.EXTRA_PARAMS, params);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_INIT.equals(intent.getAction())) {
            if (getContentAccessEngine().isInitialized()) {
                // already defined in this process (the init may be asked again at application start)
                return;
            }
            defineContentAccessRestrictions(intent.getExtras());
            if (getContentAccessEngine().isInitialized()) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ContentAccessEngine.ACTION_INIT_END));
            }
        } else if (ACTION_GET_ACCESS_STATE.equals(intent.getAction())) {
            getAccessStateAndUserInterractionsForContent(intent.getExtras());
        }
    }

    /**
     * Registers the restrictions in the ContentAccessEngine, then calls its initDone().
     */
    protected abstract void defineContentAccessRestrictions(Bundle bundle);

    /**
     * Computes the access state of the content described by the extras (EXTRA_CLASS_ID, EXTRA_PARAMS)
     * and broadcasts it with the content.
     */
    protected void getAccessStateAndUserInterractionsForContent(Bundle intentExtras) {
        ContentAccessObject content = new ContentAccessObject(intentExtras.getString(ContentAccessEngine.EXTRA_CLASS_ID),
                intentExtras.getBundle(ContentAccessEngine.EXTRA_PARAMS));
        ContentAccessStatus status = getContentAccessEngine().getAccessStatus(content);
        Intent result = new Intent(ContentAccessEngine.ACTION_STATE_AND_INTERACTIONS_END);
        result.putExtra(ContentAccessEngine.EXTRA_CLASS_ID, content.getClassId());
        result.putExtra(ContentAccessEngine.EXTRA_PARAMS, content.getParams());
        result.putExtra(ContentAccessEngine.EXTRA_STATUS, status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    protected ContentAccessEngine getContentAccessEngine() {
        return ((KTLearningApplication) getApplication()).getContentAccessEngine();
    }
}
