package standin;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the Google Play in-app billing service, which can't be had here. No store screen
 * opens and nothing is ever charged: every SKU is unpaid. Only a test may mark a SKU paid, with
 * setPaidForTest; no code of the app calls it.
 */
public final class PlayBilling {

    /** Extra of the purchase result intent holding the store's response code. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;

    private static final Set<String> sPaidSkus = new HashSet<String>();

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
     * The store's inventory: whether a payment is held for the SKU.
     */
    public static synchronized boolean isPaid(String sku) {
        return sPaidSkus.contains(sku);
    }

    /**
     * The purchase flow: returns the result intent a store screen would give back. Without a
     * payment the answer is "billing unavailable".
     */
    public static Intent purchase(String sku) {
        return new Intent().putExtra(RESPONSE_CODE, isPaid(sku) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE);
    }
}
