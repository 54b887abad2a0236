package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;

/**
 * A content whose access is asked: its class id (e.g. "Quiz") and its parameters
 * (ContentRestrictionBundle.EXTRA_PARAM_ID, EXTRA_PARAM_TYPE...).
 */
public class ContentAccessObject {

    private final String mClassId;
    private final Bundle mParams;

    public ContentAccessObject(String classId, Bundle params) {
        mClassId = classId;
        mParams = params != null ? params : new Bundle();
    }

    public String getClassId() {
        return mClassId;
    }

    public Bundle getParams() {
        return mParams;
    }

    /**
     * Whether this is the content of that class id whose parameters hold the same EXTRA_PARAM_ID.
     */
    public boolean isContent(String classId, Bundle params) {
        return params != null && classId.equals(mClassId) && mParams.getInt(ContentRestrictionBundle.EXTRA_PARAM_ID)
                == params.getInt(ContentRestrictionBundle.EXTRA_PARAM_ID);
    }
}
