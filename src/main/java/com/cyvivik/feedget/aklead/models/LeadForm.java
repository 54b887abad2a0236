package com.cyvivik.feedget.aklead.models;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lead form: its lists and its steps of fields, read from the form definition
 * (res/raw/lead_form.json).
 */
public class LeadForm {

    protected final HashMap<String, LeadList> mLists = new HashMap<String, LeadList>();
    protected final ArrayList<ArrayList<LeadField>> mSteps = new ArrayList<ArrayList<LeadField>>();

    /**
     * @param json lists (see LeadList) and steps: an array of arrays of fields (see LeadField)
     */
    public LeadForm(JSONObject json) throws JSONException {
        JSONArray lists = json.getJSONArray("lists");
        for (int i = 0; i < lists.length(); i++) {
            LeadList list = new LeadList(lists.getJSONObject(i));
            mLists.put(list.getIdentifier(), list);
        }
        JSONArray steps = json.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONArray fields = steps.getJSONArray(i);
            ArrayList<LeadField> step = new ArrayList<LeadField>();
            for (int j = 0; j < fields.length(); j++) {
                step.add(LeadField.fromJSON(fields.getJSONObject(j)));
            }
            mSteps.add(step);
        }
    }

    public HashMap<String, LeadList> getLists() {
        return mLists;
    }

    public ArrayList<ArrayList<LeadField>> getSteps() {
        return mSteps;
    }

    /**
     * The values of the activated fields that have one, keyed by field identifier.
     */
    public Bundle getValues() {
        Bundle values = new Bundle();
        for (ArrayList<LeadField> step : mSteps) {
            for (LeadField field : step) {
                if (field.isActivated() && field.getValueAsString() != null) {
                    values.putString(field.getIdentifier(), field.getValueAsString());
                }
            }
        }
        return values;
    }
}
