package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * A set of contents whose access is closed unless one of the rules grants it.
 */
public abstract class ContentRestriction {

    protected final String mId;
    protected final ArrayList<ContentAccessRule> mRules;

    protected ContentRestriction(String id, ArrayList<ContentAccessRule> rules) {
        mId = id;
        mRules = rules != null ? rules : new ArrayList<ContentAccessRule>();
    }

    public String getId() {
        return mId;
    }

    public ArrayList<ContentAccessRule> getRules() {
        return mRules;
    }

    /**
     * True when the content of this class id and parameters falls under this restriction.
     */
    public abstract boolean isApplicableTo(String classId, Bundle params);
}
