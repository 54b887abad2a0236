/*
 * Shows the in-app products and a buy button for a single premium product. The premium SkuDetails
 * is picked from each product list the fragment receives: from mInAppProducts on attach, and from
 * displayBillingProducts later. It is matched against the premium SKU id held by the app's product
 * engine. displayAppProduct writes that product's price into the button text, and a tap on the
 * button records an analytics click before starting the purchase.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyvivik.digischool.bac.BacAppProductEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.utils.TutorialUtils;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.ui.InAppListFragment;
import com.cyvivik.feedget.appproduct.util.SkuDetails;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BacInAppFragment extends InAppListFragment {
	
	private static String TAG = InAppListFragment.class.getSimpleName();
	private static boolean DEBUG_MODE = AppProductEngine.getDebugMode();

	protected Button mBuy;
	
	protected SkuDetails mPremiumSku;
	
	public static InAppListFragment newInstance() {
		return BacInAppFragment.createInstance();
	}

	public static BacInAppFragment createInstance() {
		return new BacInAppFragment();
	}

	@Override
	protected void bindView(View view) {
		super.bindView(view);
		mBuy = (Button) view.findViewById(R.id.premium_buy);
		mBuy.setOnClickListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TutorialUtils.displayTutorial(getActivity(), R.id.didacticiel_id_premium);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Lists that are already loaded can set the premium SKU at once; a null list is ignored by
		// setPremiumSkuDetails.
		setPremiumSkuDetails(mInAppProducts);
	}

	@Override
	public void displayBillingProducts(List<SkuDetails> skusWithDetails,
			HashMap<String, Integer> skuIcons) {
		// The premium SKU is chosen before the superclass shows the list.
		setPremiumSkuDetails(skusWithDetails);
		super.displayBillingProducts(skusWithDetails, skuIcons);
	}
	
	@Override
	protected void displayAppProduct() {
		mDisplayError = false;
		// The error flag is cleared either way, but the button text and the switch to animator
		// page 1 happen only once the button is bound and a premium SKU has been found.
		if (mBuy != null && mPremiumSku != null) {
			String buttonTitle = String.format(getResources().getString(R.string.inapp_button_format), mPremiumSku.getPrice());
			mBuy.setText(buttonTitle);
			showAnimatorPage(1);
		}
	}
	
	/**
	 * Matching ignores case and the loop never breaks, so if several entries match, the last one
	 * wins; if none match, the earlier mPremiumSku is kept.
	 */
	protected void setPremiumSkuDetails(List<SkuDetails> skusWithDetails) {
		if (skusWithDetails != null && getActivity() != null) {
			BacAppProductEngine engine = (BacAppProductEngine) ((BacApplication) getActivity().getApplication()).getAppProductEngine();
			String skuPremium = engine.getPreniumSku();
			Iterator<SkuDetails> iterator = skusWithDetails.iterator();
			while (iterator.hasNext()) {
				SkuDetails sku = iterator.next();
				if (skuPremium.equalsIgnoreCase(sku.getSku())) {
					mPremiumSku = sku;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mBuy) {
			if (getActivity() != null && getActivity().getApplication() != null && getResources() != null) {
				String tag = getResources().getString(R.string.tag_clic_premium_buy);
				((BacApplication) getActivity().getApplication()).trackClic(tag);
			}
			// An IllegalStateException from purchaseKeys is swallowed and logged only in debug
			// mode, with a message about two purchases running at once.
			try {
				purchaseKeys(mPremiumSku.getSku());
			} catch (IllegalStateException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "Impossible to start 2 buying process at the same time", e);
				}
			}
		}
	}
	
}
