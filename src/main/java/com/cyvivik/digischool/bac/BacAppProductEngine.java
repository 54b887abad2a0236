/*
 * Extends the shared product engine with the name of the product that counts as the premium
 * unlock, and reports whether the current user owns it. setPremiumAppProduct must be called before
 * hasPremiumProduct can return true; BacApplication calls it right after creating the engine.
 */
package com.cyvivik.digischool.bac;

import android.content.Context;

import com.cyvivik.digischool.bac.model.BacUser;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;

public class BacAppProductEngine extends AppProductEngine {


    protected static final boolean DEBUG_MODE = BuildConfig.DEBUG && false;
    protected static final String TAG = BacAppProductEngine.class.getSimpleName();
    /**
     * Catalogue names of the premium and lead products; they are also passed to
     * setPremiumAppProduct and productWithName.
     */
    public static String JSON_PREMIUM_APP_PRODUCT_NAME = "premiumPack";
    public static String JSON_LEAD_APP_PRODUCT_NAME = "leadPack";
    protected String mPremiumName = null;

    public BacAppProductEngine(Context application) {
        super(application);
    }

    protected void setPremiumAppProduct(String name) {
        mPremiumName = name;
    }

    /**
     * Looks the product up by SKU and returns true only when it is non-consumable and its state
     * for the current user is StateUnlocked; a null name, a missing product or any other product
     * type gives false.
     */
    public boolean hasPremiumProduct() {
        if (mPremiumName != null) {
            AppProduct prenium = productLinkedToSku(mPremiumName);
            if (prenium != null && prenium instanceof AppProductNotConsumable) {
                AppProductNotConsumable consumable = (AppProductNotConsumable) prenium;
                return consumable.getState(BacUser.getUserId()) == AppProductNotConsumable.AppProductNotConsumableState.StateUnlocked;
            }
        }
        return false;
    }

    public String getPreniumName() {
        return mPremiumName;
    }

    public String getPreniumSku() {
        // The catalogue gives the premium product its name as SKU (SKUs compare ignoring case).
        return mPremiumName;
    }
}
