/*
 * Holds the value picked from a list, compared by identifier, and parcels its default position
 * followed by the picked value.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;

/**
 * A field whose value is picked in a LeadList. Its value is sent by identifier.
 */
public class LeadListField extends LeadField {

    protected LeadListValue mUserValue;
    /** A position in the list, -1 for none. */
    protected int mDefaultValue = -1;

    protected LeadListField() {
        super(LeadFieldType.LIST_ITEM);
    }

    public LeadListValue getUserValue() {
        return mUserValue;
    }

    public void setUserValue(LeadListValue userValue) {
        mUserValue = userValue;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }

    @Override
    protected boolean hasValue() {
        // A picked value whose identifier is null counts as no value, so a required field stays
        // invalid.
        return mUserValue != null && mUserValue.getIdentifier() != null;
    }

    @Override
    public String getValueAsString() {
        return hasValue() ? mUserValue.getIdentifier() : null;
    }

    @Override
    protected void writeValue(Parcel dest) {
        dest.writeInt(mDefaultValue);
        // The 0/1 flag tells readValue whether an identifier and label follow; the two readString
        // calls there run left to right, matching this order.
        dest.writeInt(mUserValue == null ? 0 : 1);
        if (mUserValue != null) {
            dest.writeString(mUserValue.getIdentifier());
            dest.writeString(mUserValue.getLabel());
        }
    }

    @Override
    protected void readValue(Parcel in) {
        mDefaultValue = in.readInt();
        mUserValue = in.readInt() == 0 ? null : new LeadListValue(in.readString(), in.readString());
    }
}
