/*
 * Describes one field of the lead form, built either from the form definition by fromJSON or from
 * a Parcel by CREATOR. Both pick the concrete subclass with create from the stored type, then fill
 * the shared settings, and the subclass adds its own value through the writeValue/readValue pair.
 * isValid combines the activation flag, hasValue, the required flag and the subclass's
 * isValueValid.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field of the lead form. A field with a parent field shows (is activated) only while the
 * parent's value is one of its parent values. A field that is not activated is always valid.
 */
public abstract class LeadField implements Parcelable {

    /**
     * valueOf matches these constant names exactly against the definition's type strings and the
     * Parcel's first string, so an unknown or differently cased name throws
     * IllegalArgumentException.
     */
    public enum LeadFieldType {
        TEXT, EMAIL, DATE, LIST_ITEM
    }

    protected LeadFieldType mType;
    protected String mIdentifier;
    protected String mPlaceHolder;
    protected boolean mRequired;
    protected String mListIdentifier;
    protected String mParentIdentifier;
    protected String[] mParentValues = new String[0];
    /**
     * Starts true, but fromJSON sets it false for every field with a parent, so child fields start
     * hidden until setActiviated is called.
     */
    protected boolean mActivated = true;

    protected LeadField(LeadFieldType type) {
        mType = type;
    }

    /**
     * TEXT and EMAIL both become a LeadTextField that keeps the given type, and that type is what
     * turns on the e-mail check there.
     */
    protected static LeadField create(LeadFieldType type) {
        switch (type) {
            case DATE:
                return new LeadDateField();
            case LIST_ITEM:
                return new LeadListField();
            default:
                return new LeadTextField(type);
        }
    }

    /**
     * Reads a field of the form definition: id, type, placeholder, required, list (LIST_ITEM),
     * default (a list position), parent and parent_values.
     */
    public static LeadField fromJSON(JSONObject json) throws JSONException {
        LeadField field = create(LeadFieldType.valueOf(json.getString("type")));
        field.mIdentifier = json.getString("id");
        // With a null fallback, a missing key leaves the setting null rather than an empty string;
        // a missing required gives false.
        field.mPlaceHolder = json.optString("placeholder", null);
        field.mRequired = json.optBoolean("required");
        field.mListIdentifier = json.optString("list", null);
        field.mParentIdentifier = json.optString("parent", null);
        JSONArray parentValues = json.optJSONArray("parent_values");
        if (parentValues != null) {
            field.mParentValues = new String[parentValues.length()];
            for (int i = 0; i < parentValues.length(); i++) {
                field.mParentValues[i] = parentValues.getString(i);
            }
        }
        field.mActivated = field.mParentIdentifier == null;
        // Only list fields read default; -1 means no default position.
        if (field instanceof LeadListField) {
            ((LeadListField) field).mDefaultValue = json.optInt("default", -1);
        }
        return field;
    }

    public LeadFieldType getType() {
        return mType;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getPlaceHolder() {
        return mPlaceHolder;
    }

    public String getListIdentifier() {
        return mListIdentifier;
    }

    public String getParentIdentifier() {
        return mParentIdentifier;
    }

    public String[] getParentValues() {
        return mParentValues;
    }

    public boolean isActivated() {
        return mActivated;
    }

    public void setActiviated(boolean activated) {
        mActivated = activated;
    }

    public boolean isValid() {
        // An inactive field passes regardless. An active one must have a valid value if it has
        // any, and otherwise passes only if optional. For example, an active required field with
        // no value fails, and so does an active optional EMAIL field holding "abc", because its
        // value is checked.
        return !mActivated || (hasValue() ? isValueValid() : !mRequired);
    }

    protected abstract boolean hasValue();

    protected boolean isValueValid() {
        return true;
    }

    /**
     * The value as sent to the lead server, or null when there is none.
     */
    public abstract String getValueAsString();

    /**
     * Subclasses write their value after the shared settings and must read it back in readValue in
     * exactly the same order.
     */
    protected abstract void writeValue(Parcel dest);

    protected abstract void readValue(Parcel in);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes first because createFromParcel needs it to build the right subclass before
        // reading the rest; each later write must match a read below, in order.
        dest.writeString(mType.name());
        dest.writeString(mIdentifier);
        dest.writeString(mPlaceHolder);
        dest.writeInt(mRequired ? 1 : 0);
        dest.writeString(mListIdentifier);
        dest.writeString(mParentIdentifier);
        dest.writeStringArray(mParentValues);
        dest.writeInt(mActivated ? 1 : 0);
        writeValue(dest);
    }

    /**
     * Serves every subclass (found through inheritance), building the subclass of the written type.
     */
    public static final Creator<LeadField> CREATOR = new Creator<LeadField>() {
        @Override
        public LeadField createFromParcel(Parcel in) {
            LeadField field = create(LeadFieldType.valueOf(in.readString()));
            field.mIdentifier = in.readString();
            field.mPlaceHolder = in.readString();
            field.mRequired = in.readInt() == 1;
            field.mListIdentifier = in.readString();
            field.mParentIdentifier = in.readString();
            field.mParentValues = in.createStringArray();
            field.mActivated = in.readInt() == 1;
            field.readValue(in);
            return field;
        }

        @Override
        public LeadField[] newArray(int size) {
            return new LeadField[size];
        }
    };
}
