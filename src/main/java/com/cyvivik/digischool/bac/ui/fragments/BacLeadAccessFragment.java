/*
 * Extends the lead access screen with a check on the premium lead product. After a successful user
 * state query in which both the fetched user and the cached mUser are activated, it looks up the
 * lead product in the app's product engine. If that product is locked for the current BacUser id,
 * the cached user is marked as not activated. The superclass handler then runs with the same
 * arguments.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import com.cyvivik.digischool.bac.BacAppProductEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.model.BacUser;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.fragments.LeadAccessFragment;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;

public class BacLeadAccessFragment extends LeadAccessFragment {
	
	private LeadOperationService.LeadOperationStatus mStatus;
	private LeadOperationResponse mResponse;
	private String mUserEmail;

	public static LeadAccessFragment newInstance() {
		return BacLeadAccessFragment.createInstance();
	}

	public static BacLeadAccessFragment createInstance() {
		return new BacLeadAccessFragment();
	}
	
	@Override
	public void onTaskGetUserStateEnd(LeadOperationService.LeadOperationStatus status,
			String userEmail,
			LeadOperationResponse response) {
		if (status == LeadOperationService.LeadOperationStatus.SUCCES) {
			LeadUser newUser = (LeadUser) response.getContent();
			// The downgrade is considered only when both users are activated and the fragment is
			// still attached.
			if (newUser.isActivated() && mUser.isActivated() && getActivity() != null) {
				BacAppProductEngine engine = ((BacAppProductEngine) ((BacApplication) getActivity().getApplicationContext()).getAppProductEngine());
				if (engine != null) {
					AppProduct product = engine.productWithName(BacAppProductEngine.JSON_LEAD_APP_PRODUCT_NAME);
					if (product != null && product instanceof AppProductNotConsumable) {
						AppProductNotConsumable notConsumableProduct = ((AppProductNotConsumable) product);
						AppProductNotConsumable.AppProductNotConsumableState state = notConsumableProduct.getState(BacUser.getUserId());
						// Only the cached mUser is changed, not newUser, and this happens before
						// the superclass handler, so that handler sees the downgraded flag.
						if (state == AppProductNotConsumable.AppProductNotConsumableState.StateLocked) {
							mUser.setActivated(false);
						}
					}
				}
			}
		}
		// Runs for every status, whether or not the check above took place.
		super.onTaskGetUserStateEnd(status, userEmail, response);
	}
}
