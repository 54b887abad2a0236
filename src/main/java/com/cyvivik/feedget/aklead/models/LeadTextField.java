/*
 * Holds a typed text value, trimmed on entry, and checks EMAIL values against the platform e-mail
 * pattern.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * A free text field; of type EMAIL, its value must be an e-mail address.
 */
public class LeadTextField extends LeadField {

    protected String mUserValue;

    protected LeadTextField(LeadFieldType type) {
        super(type);
    }

    public String getUserValue() {
        return mUserValue;
    }

    public void setUserValue(String userValue) {
        mUserValue = userValue == null ? null : userValue.trim();
    }

    @Override
    protected boolean hasValue() {
        return !TextUtils.isEmpty(mUserValue);
    }

    @Override
    protected boolean isValueValid() {
        // Reached from isValid only after hasValue, so the value is non-empty here.
        return mType != LeadFieldType.EMAIL || Patterns.EMAIL_ADDRESS.matcher(mUserValue).matches();
    }

    @Override
    public String getValueAsString() {
        return hasValue() ? mUserValue : null;
    }

    @Override
    protected void writeValue(Parcel dest) {
        dest.writeString(mUserValue);
    }

    @Override
    protected void readValue(Parcel in) {
        mUserValue = in.readString();
    }
}
