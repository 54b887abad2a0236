package standin;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the Google Play in-app billing service, which can't be had here. Its purchase
 * screen (PlayBillingActivity) shows nothing and nothing is ever charged: every SKU is unpaid.
 * Only a test may mark a SKU paid, with setPaidForTest; no code of the app calls it.
 */
public final class PlayBilling {

    /** Extra of the purchase result intent holding the store's response code. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /** Extra of the purchase screen's intent: the SKU to buy. */
    public static final String EXTRA_SKU = "standin.PlayBilling.EXTRA_SKU";
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;

    private static final Set<String> sPaidSkus = new HashSet<String>();
    private static boolean sAvailable = true;

    private PlayBilling() {
    }

    /**
     * Test hook: the store holds (or no longer holds) a payment for the SKU.
     */
    public static synchronized void setPaidForTest(String sku, boolean paid) {
        if (paid) {
            sPaidSkus.add(sku);
        } else {
            sPaidSkus.remove(sku);
        }
    }

    /**
     * Test hook: the billing service can (or can't) be reached, as on a device without the store.
     */
    public static synchronized void setAvailableForTest(boolean available) {
        sAvailable = available;
    }

    public static synchronized boolean isAvailable() {
        return sAvailable;
    }

    /**
     * The store's inventory: whether a payment is held for the SKU.
     */
    public static synchronized boolean isPaid(String sku) {
        return sPaidSkus.contains(sku);
    }

    /**
     * The store's purchase screen for the SKU (PlayBillingActivity); its result goes to the
     * activity that starts it for result.
     */
    public static Intent purchaseIntent(Context context, String sku) {
        return new Intent(context, PlayBillingActivity.class).putExtra(EXTRA_SKU, sku);
    }

    /**
     * The purchase flow: returns the result intent a store screen would give back. Without a
     * payment the answer is "billing unavailable".
     */
    public static Intent purchase(String sku) {
        return new Intent().putExtra(RESPONSE_CODE, isPaid(sku) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
    }
}
