package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ad listener (com.google.android.gms.ads.AdListener); the real
 * library is not served. Every callback does nothing; the app overrides the ones it needs.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
