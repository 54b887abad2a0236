package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' InterstitialAd. It fetches and shows nothing: loadAd reports a
 * successful load, and show() reports the ad opened then closed, each callback posted on the main
 * thread as the real ad does, so the app's ad flows run without any network.
 */
public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    /** The unit id only selects which real ad to fetch; the stand-in fetches none. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    /** Does nothing until a load has completed; an ad is shown once. */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                }
                // Nothing is on screen, so the ad closes at once.
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });
    }
}
