package com.cyvivik.feedget.appproduct.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the catalogue. Its per-user data is a JSON object keyed by user id.
 */
public class AppProduct {

    protected final String mName;
    protected final String mSku;
    protected final String mTitle;
    protected final String mPrice;
    protected final String mIcon;
    protected JSONObject mUserData = new JSONObject();

    /**
     * @param json a catalogue entry: name, sku, and for products sold by the store title and
     *             price, optionally icon (a drawable name)
     */
    public AppProduct(JSONObject json) {
        mName = json.optString("name");
        mSku = json.optString("sku");
        mTitle = json.optString("title", mName);
        mPrice = json.optString("price", null);
        mIcon = json.optString("icon", null);
    }

    public String getName() {
        return mName;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Null for a product that the store does not sell.
     */
    public String getPrice() {
        return mPrice;
    }

    public String getIcon() {
        return mIcon;
    }

    /**
     * A copy of the per-user data.
     */
    public synchronized JSONObject getUserJSONRepresentation() {
        try {
            return new JSONObject(mUserData.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void setUserJSONRepresentation(JSONObject userData) {
        mUserData = userData == null ? new JSONObject() : userData;
    }
}
