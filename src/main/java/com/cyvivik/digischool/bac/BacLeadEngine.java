/*
 * Adapts the shared lead engine to this app by supplying the current user id, the lead form screen
 * and the app name. It grants the lead bonus by unlocking the lead product through the app's
 * product engine and saving the change.
 */
package com.cyvivik.digischool.bac;

import android.content.Context;
import android.os.Bundle;

import com.cyvivik.digischool.bac.ui.activities.BacLeadFormActivity;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.appproduct.AppProductStorageEngine;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.learning.model.User;

import org.json.JSONObject;

public class BacLeadEngine extends LeadEngine {
    public static final int KEY_LEAD_OFFER = 5;

    @Override
    public int getCurrentUserId() {
        return User.getUserId();
    }

    @Override
    public Class<?> getLeadFormActivityClass() {
        return BacLeadFormActivity.class;
    }

    @Override
    public String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    protected boolean giveUserLeadBonusOnBackground(Context context) {
        BacApplication application = (BacApplication) context.getApplicationContext();
        BacAppProductEngine engine = (BacAppProductEngine) application.getAppProductEngine();
        if (engine != null) {
            AppProduct product = engine.productWithName(BacAppProductEngine.JSON_LEAD_APP_PRODUCT_NAME);
            if (product != null && product instanceof AppProductNotConsumable) {
                // Captured before the purchase, because purchaseAppProduct changes the product's
                // user state; the storage engine receives this earlier state along with the
                // product.
                JSONObject previousState = product.getUserJSONRepresentation();
                Bundle b = new Bundle();
                if (((AppProductNotConsumable) product).purchaseAppProduct(b, getCurrentUserId())) {
                    AppProductStorageEngine storageEngine = AppProductStorageEngine.getInstance(context);
                    return storageEngine.modifyUserDataOfProduct(product, previousState);
                }
            }
        }

        return false;
    }
}
