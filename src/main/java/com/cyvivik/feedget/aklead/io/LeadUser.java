package com.cyvivik.feedget.aklead.io;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A lead user: the e-mail it registered with, and whether its validation gave the bonus.
 */
public class LeadUser implements Serializable {

    protected final String mEmail;
    protected boolean mActivated;

    public LeadUser(String email, boolean activated) {
        mEmail = email;
        mActivated = activated;
    }

    /**
     * @param json {"email": ..., "activated": ...}, as stored and as the lead server sends it
     */
    public static LeadUser fromJSON(JSONObject json) throws JSONException {
        return new LeadUser(json.getString("email"), json.optBoolean("activated"));
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("email", mEmail).put("activated", mActivated);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isActivated() {
        return mActivated;
    }

    public void setActivated(boolean activated) {
        mActivated = activated;
    }
}
