/*
 * Decides whether ads may be shown and drives either an interstitial or a banner for one screen.
 * Loading, resuming and pausing only happen while canDisplayAds holds, meaning the product engine
 * is gone or reports no premium purchase. initAds must run before loadAds, because it records the
 * ad type, the listener and the ad objects that the later calls read. Interstitial readiness and
 * completion come back through the helper callbacks and are passed on to the registered listener,
 * tagged with the stored ad type. The product engine, listener and banner view are held weakly, so
 * each use reads them again and does nothing once they are gone.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyvivik.digischool.bac.utils.AdMobInterstitialHelper;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.Date;

public class BacAdsEngine implements AdMobInterstitialHelper.AdMobInterstitialHelperListener {

    private static final boolean DEBUG_MODE = false;
    private static final boolean ADS_ENABLE = true;
    private static final int INTERTITIAL_DISPLAY_LENGTH = 3000;
    /**
     * Minimum gap of 60,000 ms between two interstitials, checked in
     * isTimeToDisplayNewIntertitiel.
     */
    private static final int ELAPSED_TIME_BETWEEN_INTERTITIELS = 1000 * 60; // 1 min


    public static enum AdsEngineType {
        INTERTITIAL,
        BANNER;
    }

    public static interface AdsEngineListener {

        public void onInterstitialAdReady(AdsEngineType type);

        public void onAdFinishDisplayed(AdsEngineType type);
    }

    /**
     * Held weakly so this engine does not keep the product engine alive; once it is collected,
     * canDisplayAds treats ads as allowed.
     */
    protected final WeakReference<BacAppProductEngine> mProductEngine;
    protected WeakReference<AdsEngineListener> mEngineListenerRef = null;
    protected AdMobInterstitialHelper mAdsMobHelper = null;
    protected InterstitialAd mAdsLayout = null;
    protected WeakReference<View> mAdViewRef;
    /**
     * Overwritten by every initAds call, so one engine follows one ad type at a time; this is the
     * type passed to the listener callbacks.
     */
    protected AdsEngineType mAdType;

    public BacAdsEngine(BacAppProductEngine productEngine) {
        this.mProductEngine = new WeakReference<>(productEngine);
    }

    public boolean canDisplayAds() {
        BacAppProductEngine productEngine = mProductEngine.get();
        return productEngine == null || !productEngine.hasPremiumProduct();
    }

    /**
     * Compares now with the last display time kept in preferences, using a strict comparison. For
     * example, a display 30 s ago gives 30000, which is not above 60000, so the result is false;
     * exactly 60000 is also false. Nothing here updates the stored time.
     */
    public boolean isTimeToDisplayNewIntertitiel(Context context) {
        Date currentDate = new Date();
        long lastDisplay = PreferencesHelper.getDateAdsDisplayed(context);
        boolean timeElaplsed = currentDate.getTime() - lastDisplay > ELAPSED_TIME_BETWEEN_INTERTITIELS;
        return (timeElaplsed && canDisplayAds());
    }

    /**
     * When ads are not allowed or the listener is null, no field is touched, so later loadAds
     * calls fail their own checks unless an earlier initAds set a listener.
     */
    public void initAds(Activity activity, AdsEngineListener listener) {
        if (canDisplayAds() && listener != null) {
            this.mAdType = AdsEngineType.INTERTITIAL;
            this.setAdsEngineListener(listener, mAdType);
            this.mAdsLayout = new InterstitialAd(activity);
            this.mAdsLayout.setAdUnitId(activity.getString(R.string.dfp_id_interstitial));
            this.mAdsMobHelper = new AdMobInterstitialHelper(mAdsLayout, activity, INTERTITIAL_DISPLAY_LENGTH, this);
        }
    }

    /**
     * Only stores the view; it must be an AdView, because loadAds, resume, pause and destroy cast
     * it.
     */
    public void initAds(View view, AdsEngineListener listener) {
        if (canDisplayAds() && listener != null) {
            this.mAdType = AdsEngineType.BANNER;
            this.setAdsEngineListener(listener, mAdType);
            this.mAdViewRef = new WeakReference<>(view);
        }
    }

    /**
     * Interstitial: resumes the helper and then starts a load. Banner: installs a listener that
     * shows the view when an ad loads and hides it when loading fails, then starts the load.
     */
    public void loadAds(AdsEngineType type) {
        if (canDisplayAds() && mEngineListenerRef != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (type == AdsEngineType.INTERTITIAL) {
                if (mAdsMobHelper != null && mAdsLayout != null) {
                    mAdsMobHelper.onResume();
                    mAdsLayout.loadAd(builder.build());
                }
            } else {
                if (mAdViewRef != null) {
                    AdView adView = (AdView) mAdViewRef.get();
                    if (adView != null) {
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // The weak reference is read again inside the callback because the
                                // view may have been collected between the load request and the
                                // result.
                                AdView adView = (AdView) mAdViewRef.get();
                                if (adView != null) {
                                    adView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                AdView adView = (AdView) mAdViewRef.get();
                                if (adView != null) {
                                    adView.setVisibility(View.GONE);
                                }
                            }
                        });
                        adView.loadAd(builder.build());
                    }
                }
            }
        }
    }

    /**
     * Only banners react; the interstitial helper is not paused or resumed through this path.
     */
    public void resume(AdsEngineType type) {
        if (type == AdsEngineType.BANNER && canDisplayAds() && mEngineListenerRef != null && mAdViewRef != null) {
            AdView adView = (AdView) mAdViewRef.get();
            if (adView != null) {
                adView.resume();
            }
        }
    }

    public void pause(AdsEngineType type) {
        if (type == AdsEngineType.BANNER && canDisplayAds() && mEngineListenerRef != null && mAdViewRef != null) {
            AdView adView = (AdView) mAdViewRef.get();
            if (adView != null) {
                adView.pause();
            }
        }
    }

    /**
     * Unlike resume and pause, this skips the canDisplayAds check, so a banner is still torn down
     * after a premium purchase.
     */
    public void destroy(AdsEngineType type) {
        if (type == AdsEngineType.BANNER && mEngineListenerRef != null && mAdViewRef != null) {
            AdView adView = (AdView) mAdViewRef.get();
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * Does nothing unless the interstitial variant of initAds created the helper.
     */
    public void displayWaitingIntertitialAd() {
        if (mAdsMobHelper != null) {
            mAdsMobHelper.displayInterstitialWhenReady();
        }
    }

    private void setAdsEngineListener(AdsEngineListener listener, AdsEngineType type) {
        // A different listener replacing the stored one triggers destroy(type) first; for the
        // interstitial type, destroy does nothing.
        if (mEngineListenerRef != null && (mEngineListenerRef.get() != listener)) {
            destroy(type);
        }
        mEngineListenerRef = new WeakReference<>(listener);
    }


    /**
     * AdMob Engine Listener
     */

    @Override
    public void onInterstitialAdReady(AdMobInterstitialHelper interstitial) {
        if (mEngineListenerRef != null && mEngineListenerRef.get() != null) {
            mEngineListenerRef.get().onInterstitialAdReady(mAdType);
        }
    }

    @Override
    public void onAdFinishDisplayed(AdMobInterstitialHelper interstitial) {
        if (mEngineListenerRef != null && mEngineListenerRef.get() != null) {
            mEngineListenerRef.get().onAdFinishDisplayed(mAdType);
        }
    }
}
