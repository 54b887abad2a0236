/*
 * Holds a date field's value as one long, with -1 as the unset marker, and supplies it to the
 * LeadField hooks for presence, text form and parceling.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date field; its value is in epoch milliseconds, -1 when unset. Sent as yyyy-MM-dd.
 */
public class LeadDateField extends LeadField {

    protected long mUserValue = -1;

    protected LeadDateField() {
        super(LeadFieldType.DATE);
    }

    public long getUserValue() {
        return mUserValue;
    }

    public void setUserValue(long userValue) {
        mUserValue = userValue;
    }

    @Override
    protected boolean hasValue() {
        return mUserValue != -1;
    }

    @Override
    public String getValueAsString() {
        // Formats in the device's default time zone, with Locale.US so digits stay ASCII; unset
        // gives null.
        return hasValue() ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(mUserValue)) : null;
    }

    @Override
    protected void writeValue(Parcel dest) {
        dest.writeLong(mUserValue);
    }

    @Override
    protected void readValue(Parcel in) {
        // Reads the single long that writeValue wrote, so both must keep the same order.
        mUserValue = in.readLong();
    }
}
