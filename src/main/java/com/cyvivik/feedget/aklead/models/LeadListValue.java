package com.cyvivik.feedget.aklead.models;

/**
 * An entry of a LeadList: the identifier sent to the server and the label shown.
 */
public class LeadListValue {

    protected final String mIdentifier;
    protected final String mLabel;

    public LeadListValue(String identifier, String label) {
        mIdentifier = identifier;
        mLabel = label;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
