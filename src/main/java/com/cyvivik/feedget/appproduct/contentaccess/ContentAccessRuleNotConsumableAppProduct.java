/*
 * An access rule tied to a not-consumable product, granting access only while that product's state
 * for the given user is StateUnlocked.
 */
package com.cyvivik.feedget.appproduct.contentaccess;

import android.os.Bundle;

import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessRule;

/**
 * Rule granting the access while a not consumable app product is unlocked for the user.
 */
public class ContentAccessRuleNotConsumableAppProduct extends ContentAccessRule {

    protected final AppProductNotConsumable mAppProduct;

    public ContentAccessRuleNotConsumableAppProduct(AppProductNotConsumable appProduct, Bundle interactionsByState) {
        super(interactionsByState);
        mAppProduct = appProduct;
    }

    @Override
    public boolean isAccessGranted(int userId) {
        // A null product never grants access, and a user with no stored entry reads as
        // StateLocked, so the rule refuses access.
        return mAppProduct != null
                && mAppProduct.getState(userId) == AppProductNotConsumable.AppProductNotConsumableState.StateUnlocked;
    }
}
