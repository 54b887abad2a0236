package com.cyvivik.digischool.bac.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

/**
 * Wraps an interstitial's ad events so the listener gets onAdFinishDisplayed exactly once, even
 * when no load or close event ever arrives.
 */
public class AdMobInterstitialHelper extends AdListener{

	// Use Weak Reference mechansim to let GC free the memory when activity is destroy
	WeakReference<InterstitialAd> refAdsLayout ;

	WeakReference<AdMobInterstitialHelperListener> refListener;

	Boolean adDisplayed = false;

	Boolean adInteractionBegan = false;

	Boolean isAdFinished = false;

	Boolean isAdReady = false;

	Boolean shouldDisplayInterstitial = false;
	
	/**
	 * Watchdog run: after the load timeout, or after displayTime once shown, it forces the
	 * finished state.
	 */
	Runnable watchDogStart = new Runnable() {
		public void run() {
			onAdFinished();
		} 
	};
	
	/**
	 * The interface contain all methods that a listener of an {@link AdMobInterstitialHelper} need to implement
	 *
	 */
	public interface AdMobInterstitialHelperListener {

		/**
		 * Called when the Ad is ready to be display. If you don't know when you need to display the ad, store aHelper
		 * and call aHelper.displayInterstitialWhenReady() when the ad should be display
		 * @param aHelper The current helper
		 */
		public void onInterstitialAdReady(AdMobInterstitialHelper aHelper);

		/**
		 * Called when the ad end.
		 * @param aHelper The current helper
		 */
		public void onAdFinishDisplayed(AdMobInterstitialHelper aHelper);
	}
	
	/**
	 * Created on the constructing thread's looper, so the helper must be built on a thread that
	 * has one.
	 */
	Handler watchDogHandler = new Handler();
	
	
	long displayTime = 4000l;

	private AdMobInterstitialHelper() {
	}
	
	/**
	 * Build a helper for an AdView the timeout is expressed in millisecond and specify when the watchDogStart should be called
	 */
	public AdMobInterstitialHelper(InterstitialAd anAdsLayout, Activity activity, long timeout,AdMobInterstitialHelperListener aListener) {
		// Weak references: once the ad or the listener is collected, the matching callbacks are
		// silently skipped.
		refAdsLayout = new WeakReference<InterstitialAd>(anAdsLayout) ;
		refListener = new WeakReference<AdMobInterstitialHelperListener>(aListener);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		anAdsLayout.setAdListener(this);
		// The load timeout starts at construction, not at load request.
		watchDogHandler.postDelayed(watchDogStart, timeout);
	}

	
	/**
	 * Only the first call has any effect. The listener hears about it only while the ad object is
	 * still reachable.
	 */
	private void onAdFinished() {
		synchronized (isAdFinished) {
			if(0 == Boolean.FALSE.compareTo(isAdFinished)) {
				isAdFinished = true;
				
				InterstitialAd adsLayout = refAdsLayout.get();
				if(null != adsLayout) {
					adsLayout.setAdListener(null);

					AdMobInterstitialHelperListener listener = refListener.get();
					if(null != listener) {
						listener.onAdFinishDisplayed(this);
					}
				}
			}
		}
	}


	/**
	 * Shows the ad now if it is loaded. Otherwise it flags the request so onAdLoaded shows it.
	 * Does nothing once the ad has been displayed.
	 */
	public void displayInterstitialWhenReady() {
		synchronized (adDisplayed) {
			if(0 == Boolean.FALSE
					.compareTo(adDisplayed)) {
				synchronized (isAdReady) {
					if(0 == Boolean.TRUE.compareTo(isAdReady)) {
						displayInterstitial();
					} else {
						if(false == shouldDisplayInterstitial) {
							shouldDisplayInterstitial = true;
						}
					}
				}
			}
		}
	}

	
	private void displayInterstitial() {
		InterstitialAd layout = refAdsLayout.get();
		if(null != layout) {
			// The load watchdog is cancelled, then re-armed for displayTime after show().
			watchDogHandler.removeCallbacks(watchDogStart);
			synchronized (adDisplayed) {
				adDisplayed = true;
			}
			
			layout.show();
			watchDogHandler.postDelayed(watchDogStart, displayTime);
		}
	}
	
	/**
	 * To be called from the host activity's onResume: returning after the ad was opened ends the
	 * cycle.
	 */
	public void onResume() {
		synchronized (adInteractionBegan) {
			// Check if an interaction with the add began
			if(0 == Boolean.TRUE.compareTo(adInteractionBegan)) {
				adInteractionBegan = false;
				onAdFinished();
			}
		}
	}

	@Override
	public void onAdClosed() {
		synchronized (adInteractionBegan) {
			// Check if an interaction with the add began
			if(0 == Boolean.TRUE.compareTo(adInteractionBegan)) {
				adInteractionBegan = false;
				super.onAdClosed();
				onAdFinished();
			}
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);

		InterstitialAd adsLayout = refAdsLayout.get();
		// A failed load ends the cycle at once, so the listener is not left waiting for the
		// timeout.
		onAdFinished();
		if(null != adsLayout) {
			adsLayout.setAdListener(null);
		}
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		// Once opened, finish is reported by onAdClosed or onResume rather than by the watchdog.
		watchDogHandler.removeCallbacks(watchDogStart);
		
		// Remember that an interaction began with the ad.
		synchronized (adInteractionBegan) {
			adInteractionBegan = true;
		}
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		
		watchDogHandler.removeCallbacks(watchDogStart);
		
		synchronized (isAdReady) {
			isAdReady = true;
		}

		// If the ad was load and an ad should be displayed we can display it
		synchronized (shouldDisplayInterstitial) {
			if(0 == Boolean.TRUE.compareTo(shouldDisplayInterstitial)) {
				synchronized (adDisplayed) {
					adDisplayed = true;
				}
				displayInterstitial();
			} else {
				AdMobInterstitialHelperListener listener = refListener.get();
				
				if(null != listener) {
					listener.onInterstitialAdReady(this);
				}
			}
		}
	}
}
