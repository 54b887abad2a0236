package com.cyvivik.feedget.rating.renderer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.R;

/**
 * Shows the rating request as a crouton-like banner (rating_renderer_crouton_layout: a message and
 * the rate / not now / never buttons) inserted in a layout of the activity at the given index. The
 * banner stays until a button is pressed; it is placed directly rather than through Crouton's
 * queue, which would hold back the activity's other croutons meanwhile.
 */
public class CroutonLayoutRatingRenderer implements KTRatingRenderer {

    private final Activity mActivity;
    private final ViewGroup mParent;
    private final int mIndex;
    private final LinearLayout.LayoutParams mLayoutParams;
    private View mBanner;

    public CroutonLayoutRatingRenderer(Activity activity, ViewGroup parent, int index, LinearLayout.LayoutParams layoutParams) {
        mActivity = activity;
        mParent = parent;
        mIndex = index;
        mLayoutParams = layoutParams;
    }

    @Override
    public void show(final KTRating rating) {
        if (mBanner != null) {
            return;
        }
        mBanner = LayoutInflater.from(mActivity).inflate(R.layout.rating_renderer_crouton_layout, mParent, false);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.bt_rate) {
                    rating.rate();
                } else if (v.getId() == R.id.bt_never) {
                    rating.never();
                } else {
                    rating.notNow();
                }
                mParent.removeView(mBanner);
                mBanner = null;
            }
        };
        mBanner.findViewById(R.id.bt_rate).setOnClickListener(listener);
        mBanner.findViewById(R.id.bt_not_now).setOnClickListener(listener);
        mBanner.findViewById(R.id.bt_never).setOnClickListener(listener);
        mParent.addView(mBanner, Math.min(mIndex, mParent.getChildCount()), mLayoutParams);
    }
}
