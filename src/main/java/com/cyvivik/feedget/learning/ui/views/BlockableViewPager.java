/*
 * A ViewPager that can ignore the user's swipes while still letting its page content receive
 * touches.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class BlockableViewPager extends ViewPager {

    protected boolean mIsPagingEnabled = true;

    public BlockableViewPager(Context context) {
        super(context);
    }

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsPagingEnabled(boolean isPagingEnabled) {
        mIsPagingEnabled = isPagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled, the pager never claims the gesture, so child views get their
        // touches as usual.
        return mIsPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits so the pager's own drag handling does not run at all while paging is
        // disabled.
        return mIsPagingEnabled && super.onTouchEvent(event);
    }
}
