package com.cyvivik.feedget.appproduct.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product bought once and kept: locked or unlocked per user.
 */
public class AppProductNotConsumable extends AppProduct {

    public enum AppProductNotConsumableState {
        StateLocked, StateUnlocked
    }

    public AppProductNotConsumable(JSONObject json) {
        super(json);
    }

    public synchronized AppProductNotConsumableState getState(int userId) {
        String state = mUserData.optString(String.valueOf(userId), AppProductNotConsumableState.StateLocked.name());
        return AppProductNotConsumableState.valueOf(state);
    }

    public synchronized void setState(int userId, AppProductNotConsumableState state) {
        try {
            mUserData.put(String.valueOf(userId), state.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlocks the product for the user without the store (e.g. a granted bonus). The caller
     * persists the change with AppProductStorageEngine.
     *
     * @param purchaseExtras details of the grant; the unlock itself does not read them
     */
    public boolean purchaseAppProduct(Bundle purchaseExtras, int userId) {
        setState(userId, AppProductNotConsumableState.StateUnlocked);
        return true;
    }
}
