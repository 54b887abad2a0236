package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Play services' banner AdView: an empty view that fetches nothing. loadAd
 * reports a successful load on the main thread, as the real banner does, unless the view is
 * paused (the report then waits for resume) or destroyed.
 */
public class AdView extends View {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mPaused;
    private boolean mPendingLoad;
    private boolean mDestroyed;

    private final Runnable mLoaded = new Runnable() {
        public void run() {
            if (mPaused) {
                mPendingLoad = true;
            } else if (!mDestroyed && mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (!mDestroyed) {
            mHandler.post(mLoaded);
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        if (mPendingLoad) {
            mPendingLoad = false;
            mHandler.post(mLoaded);
        }
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacks(mLoaded);
        mAdListener = null;
    }
}
