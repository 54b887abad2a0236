/*
 * Shows the products on sale in a three-page animator and forwards retry and purchase requests to
 * the host activity. displayBillingProducts and displayError only store state and call updateView,
 * which returns early until onCreateView has bound the views; onCreateView then replays the stored
 * state. An error takes priority, then products, and otherwise the loading page shows. Retry goes
 * back to loading and asks the contract to set up again.
 */
package com.cyvivik.feedget.appproduct.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.appproduct.R;
import com.cyvivik.feedget.appproduct.util.SkuDetails;

import java.util.HashMap;
import java.util.List;

/**
 * The products on sale. Pages of the animator: 0 loading, 1 buy page, 2 error with retry. The
 * products or the error may be given before the fragment is attached; they show once its view
 * exists. The host activity implements InAppListFragmentContract.
 */
public class InAppListFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until displayBillingProducts is called; an empty list still shows the buy page, but
     * without an icon.
     */
    protected List<SkuDetails> mInAppProducts;
    protected HashMap<String, Integer> mSkusIcons;
    protected boolean mDisplayError;
    protected ViewAnimator mAnimator;
    protected ImageView mIcon;
    protected View mRetry;

    public interface InAppListFragmentContract {
        void retryAppProductSetUp();

        /**
         * Returns whatever the activity's purchase attempt returns; false means the flow did not
         * start.
         */
        boolean purchaseKeysForSku(String sku);
    }

    public static InAppListFragment newInstance() {
        return new InAppListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inapp_fragment_list, container, false);
        bindView(view);
        updateView();
        return view;
    }

    protected void bindView(View view) {
        mAnimator = (ViewAnimator) view.findViewById(R.id.inapp_animator);
        mIcon = (ImageView) view.findViewById(R.id.inapp_icon);
        mRetry = view.findViewById(R.id.inapp_retry);
        mRetry.setOnClickListener(this);
    }

    protected void updateView() {
        if (mAnimator == null) {
            return;
        }
        if (mDisplayError) {
            showAnimatorPage(2);
        } else if (mInAppProducts != null) {
            // The icon comes from the first product's SKU only. It stays unchanged when there are
            // no icons, the list is empty, or that SKU has no entry.
            Integer icon = mSkusIcons == null || mInAppProducts.isEmpty() ? null : mSkusIcons.get(mInAppProducts.get(0).getSku());
            if (icon != null) {
                mIcon.setImageResource(icon);
            }
            displayAppProduct();
        } else {
            showAnimatorPage(0);
        }
    }

    public void displayBillingProducts(List<SkuDetails> skusWithDetails, HashMap<String, Integer> skusIcons) {
        mInAppProducts = skusWithDetails;
        mSkusIcons = skusIcons;
        mDisplayError = false;
        updateView();
    }

    public void displayError() {
        mDisplayError = true;
        updateView();
    }

    protected void displayAppProduct() {
        mDisplayError = false;
        showAnimatorPage(1);
    }

    protected void showAnimatorPage(int page) {
        // Skips setDisplayedChild when the page is already shown, so the current page is not shown
        // again.
        if (mAnimator != null && mAnimator.getDisplayedChild() != page) {
            mAnimator.setDisplayedChild(page);
        }
    }

    /**
     * @throws IllegalStateException while another purchase is running
     */
    protected boolean purchaseKeys(String sku) {
        InAppListFragmentContract contract = getContract();
        return contract != null && contract.purchaseKeysForSku(sku);
    }

    @Override
    public void onClick(View v) {
        if (v == mRetry) {
            // Clearing the flag first keeps a later updateView from jumping back to the error page
            // while setup is retried.
            mDisplayError = false;
            showAnimatorPage(0);
            InAppListFragmentContract contract = getContract();
            if (contract != null) {
                contract.retryAppProductSetUp();
            }
        }
    }

    protected InAppListFragmentContract getContract() {
        // Null while the fragment is detached (getActivity is null) or when the activity is not a
        // contract, so purchaseKeys then returns false and retry does nothing.
        return getActivity() instanceof InAppListFragmentContract ? (InAppListFragmentContract) getActivity() : null;
    }
}
