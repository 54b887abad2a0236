package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Holds the registered content restrictions and computes the access state of a content for the
 * current user: a content under a restriction is closed unless one of its rules grants the access;
 * a content under no restriction is open. Until the restrictions are registered (initDone), every
 * content is closed.
 * The requests go through the app's ContentAccessService (see ContentAccessService.requestAccessState),
 * which answers by local broadcasts of the actions below.
 */
public class ContentAccessEngine {

    public static final String ACTION_INIT_END = "com.cyvivik.feedget.contentaccess.ACTION_INIT_END";
    public static final String ACTION_STATE_AND_INTERACTIONS_END = "com.cyvivik.feedget.contentaccess.ACTION_STATE_AND_INTERACTIONS_END";
    /** Extras of a state request: the content class id (String) and its parameters (Bundle). */
    public static final String EXTRA_CLASS_ID = "com.cyvivik.feedget.contentaccess.EXTRA_CLASS_ID";
    public static final String EXTRA_PARAMS = "com.cyvivik.feedget.contentaccess.EXTRA_PARAMS";
    /** Extra of the state answer: the ContentAccessStatus. */
    public static final String EXTRA_STATUS = "com.cyvivik.feedget.contentaccess.EXTRA_STATUS";

    private final ArrayList<ContentRestriction> mRestrictions = new ArrayList<ContentRestriction>();
    private volatile boolean mInitialized = false;
    private volatile int mUserId = -1;

    public synchronized void registerRestrictions(ArrayList<ContentRestriction> restrictions) {
        mRestrictions.clear();
        if (restrictions != null) {
            mRestrictions.addAll(restrictions);
        }
    }

    /**
     * The restrictions are registered: access states can be computed.
     */
    public void initDone() {
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    public synchronized ContentAccessStatus getAccessStatus(ContentAccessObject content) {
        if (!mInitialized) {
            return new ContentAccessStatus(ContentAccessState.AccessStateClosed, null);
        }
        String classId = content.getClassId();
        Bundle params = content.getParams();
        for (ContentRestriction restriction : mRestrictions) {
            if (!restriction.isApplicableTo(classId, params)) {
                continue;
            }
            boolean granted = false;
            ContentAccessUserInteraction interaction = null;
            for (ContentAccessRule rule : restriction.getRules()) {
                if (rule.isAccessGranted(mUserId)) {
                    granted = true;
                    break;
                }
                if (interaction == null) {
                    interaction = rule.getUserInteraction(ContentAccessState.AccessStateClosed);
                }
            }
            if (!granted) {
                return new ContentAccessStatus(ContentAccessState.AccessStateClosed, interaction);
            }
        }
        return new ContentAccessStatus(ContentAccessState.AccessStateOpen, null);
    }
}
