/*
 * An immutable value holder for one product on sale, filled from a catalogue entry during the
 * engine's setup; toString shows only the SKU and price.
 */
package com.cyvivik.feedget.appproduct.util;

/**
 * A product on sale: its SKU, title and displayed price.
 */
public class SkuDetails {

    protected final String mSku;
    protected final String mTitle;
    protected final String mPrice;

    public SkuDetails(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mSku + " " + mPrice;
    }
}
