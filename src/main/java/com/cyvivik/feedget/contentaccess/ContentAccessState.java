package com.cyvivik.feedget.contentaccess;

/**
 * Access state of a content. The literal value keys the user interaction of a state in a rule's
 * interactions Bundle.
 */
public enum ContentAccessState {
    AccessStateOpen("open"),
    AccessStateClosed("closed");

    private final String mLiteralValue;

    ContentAccessState(String literalValue) {
        mLiteralValue = literalValue;
    }

    public String literalValue() {
        return mLiteralValue;
    }
}
