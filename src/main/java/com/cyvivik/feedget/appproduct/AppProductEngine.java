package com.cyvivik.feedget.appproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.appproduct.util.IabResult;
import com.cyvivik.feedget.appproduct.util.SkuDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import standin.PlayBilling;

/**
 * Holds the product catalogue (res/raw/appproduct_catalogue.json) and talks to the store for the
 * products it sells (those with a price). The store is the billing stand-in standin.PlayBilling:
 * it answers unpaid unless a test says otherwise. Store answers come back on the main thread.
 */
public class AppProductEngine {

    private static final String TAG = AppProductEngine.class.getSimpleName();
    public static final int REQUEST_PURCHASE = 10001;
    private static boolean sDebugMode = false;

    protected final Context mContext;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected LinkedHashMap<String, AppProduct> mProducts;
    protected int mUserId;
    protected InAppProductContract mContract;
    protected List<SkuDetails> mSkusWithDetails;
    protected final HashMap<String, Integer> mSkusIcons = new HashMap<String, Integer>();
    protected String mPurchaseSku;

    public interface InAppProductContract {
        void onInAppProductSetUp(AppProductEngine sender, List<SkuDetails> skusWithDetails);

        void onInAppProductSetUpError(AppProductEngine sender, IabResult result);

        void onInAppProductPurchaseError(AppProductEngine sender, String sku, IabResult result);

        void onInAppProductUpdateUserSuccessful(AppProductEngine sender, String sku, boolean fromPurchase);

        void onInAppProductUpdateUserError(AppProductEngine sender, String sku, boolean fromPurchase, boolean fromConsume);

        void onInAppProductConsumeError(AppProductEngine sender, String sku, IabResult result, boolean fromPurchase);

        void onInAppProductRestoreError(AppProductEngine sender, String sku, IabResult result);

        Context getContext();
    }

    public AppProductEngine(Context application) {
        mContext = application.getApplicationContext();
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean getDebugMode() {
        return sDebugMode;
    }

    /**
     * Loads the catalogue once, with each product's stored per-user data. Returns false when the
     * catalogue can't be read.
     */
    public synchronized boolean initAppProduct() {
        if (mProducts == null) {
            try {
                InputStream in = mContext.getResources().openRawResource(R.raw.appproduct_catalogue);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                JSONArray products = new JSONObject(out.toString("UTF-8")).getJSONArray("products");
                LinkedHashMap<String, AppProduct> loaded = new LinkedHashMap<String, AppProduct>();
                AppProductStorageEngine storage = AppProductStorageEngine.getInstance(mContext);
                for (int i = 0; i < products.length(); i++) {
                    JSONObject json = products.getJSONObject(i);
                    AppProduct product = "not_consumable".equals(json.optString("type")) ? new AppProductNotConsumable(json) : new AppProduct(json);
                    product.setUserJSONRepresentation(storage.getUserDataOfProduct(product));
                    loaded.put(product.getName(), product);
                }
                mProducts = loaded;
            } catch (Exception e) {
                Log.e(TAG, "Product catalogue unreadable", e);
                return false;
            }
        }
        return true;
    }

    public synchronized AppProduct productWithName(String name) {
        initAppProduct();
        return mProducts == null ? null : mProducts.get(name);
    }

    /**
     * SKUs are compared ignoring case.
     */
    public synchronized AppProduct productLinkedToSku(String sku) {
        if (initAppProduct() && sku != null) {
            for (AppProduct product : mProducts.values()) {
                if (sku.equalsIgnoreCase(product.getSku())) {
                    return product;
                }
            }
        }
        return null;
    }

    public AppProduct getAppProductLinkedToSku(String sku) {
        return productLinkedToSku(sku);
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    /**
     * Asks the store for the products on sale and what the user owns. The answers come
     * asynchronously: onInAppProductSetUp (or onInAppProductSetUpError), then one user update per
     * product on sale whose state the store's answer changes. Callable again after cleanUp.
     */
    public void setUp(final InAppProductContract contract) {
        mContract = contract;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContract == contract) {
                    querySkusAndRestore(contract);
                }
            }
        });
    }

    protected void querySkusAndRestore(InAppProductContract contract) {
        if (!initAppProduct()) {
            contract.onInAppProductSetUpError(this, new IabResult(PlayBilling.RESULT_ERROR, "Product catalogue unreadable"));
            return;
        }
        if (!PlayBilling.isAvailable()) {
            contract.onInAppProductSetUpError(this, new IabResult(PlayBilling.RESULT_BILLING_UNAVAILABLE, "Billing unavailable"));
            return;
        }
        List<SkuDetails> skus = new ArrayList<SkuDetails>();
        List<AppProduct> onSale = new ArrayList<AppProduct>();
        synchronized (this) {
            for (AppProduct product : mProducts.values()) {
                if (product.getPrice() != null) {
                    onSale.add(product);
                    skus.add(new SkuDetails(product.getSku(), product.getTitle(), product.getPrice()));
                    int icon = product.getIcon() == null ? 0 : mContext.getResources().getIdentifier(product.getIcon(), "drawable", mContext.getPackageName());
                    if (icon != 0) {
                        mSkusIcons.put(product.getSku(), icon);
                    }
                }
            }
        }
        mSkusWithDetails = skus;
        contract.onInAppProductSetUp(this, skus);
        // Restore: the store's inventory decides the state of every product it sells; only a
        // change of state is reported.
        for (AppProduct product : onSale) {
            if (mContract == contract) {
                updateUserState(contract, product, PlayBilling.isPaid(product.getSku()), false);
            }
        }
    }

    protected void updateUserState(InAppProductContract contract, AppProduct product, boolean owned, boolean fromPurchase) {
        boolean saved = true;
        boolean changed = fromPurchase;
        if (product instanceof AppProductNotConsumable) {
            AppProductNotConsumable notConsumable = (AppProductNotConsumable) product;
            AppProductNotConsumable.AppProductNotConsumableState state = owned ? AppProductNotConsumable.AppProductNotConsumableState.StateUnlocked : AppProductNotConsumable.AppProductNotConsumableState.StateLocked;
            if (notConsumable.getState(mUserId) != state) {
                changed = true;
                JSONObject previous = notConsumable.getUserJSONRepresentation();
                notConsumable.setState(mUserId, state);
                saved = AppProductStorageEngine.getInstance(mContext).modifyUserDataOfProduct(notConsumable, previous);
            }
        }
        if (!changed) {
            return;
        }
        if (saved) {
            contract.onInAppProductUpdateUserSuccessful(this, product.getSku(), fromPurchase);
        } else {
            contract.onInAppProductUpdateUserError(this, product.getSku(), fromPurchase, false);
        }
    }

    /**
     * Starts the store's purchase flow; the answer arrives through handleActivityResult, and is
     * reported to the activity that started it when that activity is a contract.
     *
     * @return false when the engine is not set up or the SKU is not on sale
     * @throws IllegalStateException while another purchase is running
     */
    public boolean purchaseInAppProduct(Activity activity, String sku) {
        if (mPurchaseSku != null) {
            throw new IllegalStateException("A purchase is already running for " + mPurchaseSku);
        }
        AppProduct product = productLinkedToSku(sku);
        InAppProductContract contract = activity instanceof InAppProductContract ? (InAppProductContract) activity : mContract;
        if (contract == null || mSkusWithDetails == null || product == null || product.getPrice() == null) {
            return false;
        }
        mContract = contract;
        mPurchaseSku = product.getSku();
        // The store's purchase screen answers the activity, whose onActivityResult hands the
        // result to handleActivityResult.
        activity.startActivityForResult(PlayBilling.purchaseIntent(activity, mPurchaseSku), REQUEST_PURCHASE);
        return true;
    }

    /**
     * Consumes the result of a purchase flow. The product is unlocked only when the store answers
     * OK and its inventory holds the payment.
     *
     * @return true when the result belonged to the purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE || mPurchaseSku == null) {
            return false;
        }
        String sku = mPurchaseSku;
        mPurchaseSku = null;
        int response = data == null ? PlayBilling.RESULT_ERROR : data.getIntExtra(PlayBilling.RESPONSE_CODE, PlayBilling.RESULT_ERROR);
        InAppProductContract contract = mContract;
        if (contract != null) {
            if (resultCode == Activity.RESULT_OK && response == PlayBilling.RESULT_OK && PlayBilling.isPaid(sku)) {
                updateUserState(contract, productLinkedToSku(sku), true, true);
            } else {
                if (sDebugMode) {
                    Log.d(TAG, "Purchase of " + sku + " not paid, response " + response);
                }
                contract.onInAppProductPurchaseError(this, sku, new IabResult(response, "Purchase not paid"));
            }
        }
        return true;
    }

    /**
     * Drops the contract and any running purchase; setUp may be called again.
     */
    public void cleanUp() {
        mContract = null;
        mPurchaseSku = null;
    }

    /**
     * Null until a setup has succeeded.
     */
    public List<SkuDetails> getSkusWithDetails() {
        return mSkusWithDetails;
    }

    public HashMap<String, Integer> getSkusIcons() {
        return mSkusIcons;
    }
}
