package com.cyvivik.feedget.learning.ui;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base fragment of the learning screens.
 */
public class GenericFragment extends SherlockFragment {

    /**
     * Shows or hides the refreshing indicator of the host activity.
     */
    public void setActivityRefreshingState(boolean isRefreshing) {
        FragmentActivity activity = getActivity();
        if (activity instanceof GenericActivity) {
            ((GenericActivity) activity).setRefreshingState(isRefreshing);
        }
    }

    /**
     * True when the fragment must ask the content-access service before opening a content
     * (see ContentAccessEngine). Off by default.
     */
    protected boolean needContentAccessManaging() {
        return false;
    }
}
