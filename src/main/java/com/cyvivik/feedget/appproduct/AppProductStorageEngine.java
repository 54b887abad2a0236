package com.cyvivik.feedget.appproduct;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvivik.feedget.appproduct.model.AppProduct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists the per-user data of each product (SharedPreferences, one entry per product name).
 */
public class AppProductStorageEngine {

    private static final String PREFERENCES_NAME = "appproduct_user_data";
    private static AppProductStorageEngine sInstance;

    protected final Context mContext;
    protected final SharedPreferences mPreferences;

    protected AppProductStorageEngine(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppProductStorageEngine getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new AppProductStorageEngine(context);
        }
        return sInstance;
    }

    /**
     * The stored per-user data of the product (empty when nothing is stored).
     */
    public JSONObject getUserDataOfProduct(AppProduct product) {
        try {
            return new JSONObject(mPreferences.getString(product.getName(), "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Stores the product's current per-user data. If that fails, the product gets previousState
     * back and false is returned.
     */
    public synchronized boolean modifyUserDataOfProduct(AppProduct product, JSONObject previousState) {
        boolean saved = mPreferences.edit().putString(product.getName(), product.getUserJSONRepresentation().toString()).commit();
        if (!saved) {
            product.setUserJSONRepresentation(previousState);
        }
        return saved;
    }
}
