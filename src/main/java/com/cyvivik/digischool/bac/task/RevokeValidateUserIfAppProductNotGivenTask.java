/*
 * On a background thread, loads the current lead user and deactivates that user when the lead app
 * product is a non-consumable in the locked state. The deactivated user is saved back through
 * LeadEngine. The user, changed or not, is then handed on the main thread to a listener that is
 * held weakly; the listener receives null when no current user was found.
 */
package com.cyvivik.digischool.bac.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvivik.digischool.bac.BacAppProductEngine;
import com.cyvivik.digischool.bac.model.BacUser;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;

import java.lang.ref.WeakReference;

public class RevokeValidateUserIfAppProductNotGivenTask extends AsyncTask<Void, Void, LeadUser> {

    protected final Context mContext;
    protected final AppProductEngine mAppProductEngine;
    protected final WeakReference<RevokeValidateUserTaskListener> mWeakListener;

    public RevokeValidateUserIfAppProductNotGivenTask(Context ctx, AppProductEngine appProductEngine, RevokeValidateUserTaskListener listener) {
        mContext = ctx;
        mAppProductEngine = appProductEngine;
        mWeakListener = new WeakReference<RevokeValidateUserTaskListener>(listener);
    }

    @Override
    protected LeadUser doInBackground(Void... params) {
        LeadUser currentUser = LeadEngine.getInstance().getUser(mContext, LeadEngine.getInstance().getCurrentUserId());
        // Without a user or a product engine no check is made, and the user is returned as loaded.
        if (currentUser != null && mAppProductEngine != null) {
            // check if we should invalidate user or not (ie. if app product is locked)
            AppProduct product = mAppProductEngine.productWithName(BacAppProductEngine.JSON_LEAD_APP_PRODUCT_NAME);
            if (product != null && product instanceof AppProductNotConsumable) {
                AppProductNotConsumable appProduct = (AppProductNotConsumable) product;
                // The locked state is looked up for BacUser.getUserId(), and only a user who is
                // still activated is changed, so repeated runs save at most once.
                if (appProduct != null && appProduct.getState(BacUser.getUserId()) == AppProductNotConsumable.AppProductNotConsumableState.StateLocked &&
                        currentUser.isActivated()) {
                    // deactivate the user and save it
                    currentUser.setActivated(false);
                    // Saving under the current user id means later getUser calls read the
                    // deactivated user.
                    LeadEngine.getInstance().saveUser(mContext, LeadEngine.getInstance().getCurrentUserId(), currentUser);
                }
            }
        }
        return currentUser;
    }

    @Override
    protected void onPostExecute(LeadUser user) {
        // If the listener has already been collected, the result is dropped without notice.
        RevokeValidateUserTaskListener listener = mWeakListener.get();
        if (listener != null) {
            listener.onRevokeValidateUserTaskEnd(user);
        }
    }

    public interface RevokeValidateUserTaskListener {
        void onRevokeValidateUserTaskEnd(LeadUser leadUser);
    }
}
