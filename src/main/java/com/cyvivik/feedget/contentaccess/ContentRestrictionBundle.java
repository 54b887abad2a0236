/*
 * Decides whether a content falls under a restriction with two tests: its class id must be in the
 * list, and every extra parameter of the restriction must appear in the content's parameters with
 * an equal value. With an empty class id list nothing applies; with no extra parameters the class
 * id alone decides.
 */
package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Restriction on the contents of the given class ids whose parameters hold every extra parameter
 * of the restriction with the same value (e.g. EXTRA_PARAM_TYPE = 3).
 */
public class ContentRestrictionBundle extends ContentRestriction {

    public static final String EXTRA_PARAM_ID = "com.cyvivik.feedget.contentaccess.EXTRA_PARAM_ID";
    public static final String EXTRA_PARAM_TYPE = "com.cyvivik.feedget.contentaccess.EXTRA_PARAM_TYPE";

    protected final ArrayList<String> mClassIds;
    protected final Bundle mExtraParams;

    public ContentRestrictionBundle(String id, ArrayList<ContentAccessRule> rules, ArrayList<String> classIds, Bundle extraParams) {
        super(id, rules);
        mClassIds = classIds != null ? classIds : new ArrayList<String>();
        mExtraParams = extraParams != null ? extraParams : new Bundle();
    }

    @Override
    public boolean isApplicableTo(String classId, Bundle params) {
        if (!mClassIds.contains(classId)) {
            return false;
        }
        for (String key : mExtraParams.keySet()) {
            Object expected = mExtraParams.get(key);
            // A null params or an extra stored as null fails the match, and equals is type-strict,
            // so an Integer 3 does not match a Long 3 or the String "3".
            if (params == null || expected == null || !expected.equals(params.get(key))) {
                return false;
            }
        }
        return true;
    }
}
