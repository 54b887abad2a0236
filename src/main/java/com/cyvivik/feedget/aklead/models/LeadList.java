package com.cyvivik.feedget.aklead.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The values a list field offers.
 */
public class LeadList {

    protected final String mIdentifier;
    protected final ArrayList<LeadListValue> mValues = new ArrayList<LeadListValue>();

    /**
     * @param json id, and values: an array of {id, label}
     */
    public LeadList(JSONObject json) throws JSONException {
        mIdentifier = json.getString("id");
        JSONArray values = json.getJSONArray("values");
        for (int i = 0; i < values.length(); i++) {
            JSONObject value = values.getJSONObject(i);
            mValues.add(new LeadListValue(value.getString("id"), value.getString("label")));
        }
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public ArrayList<LeadListValue> getValues() {
        return mValues;
    }

    /**
     * The position of the value with the same identifier, or -1.
     */
    public int getPositionForValue(LeadListValue value) {
        for (int i = 0; value != null && value.getIdentifier() != null && i < mValues.size(); i++) {
            if (value.getIdentifier().equals(mValues.get(i).getIdentifier())) {
                return i;
            }
        }
        return -1;
    }
}
