package com.cyvivik.digischool.bac.utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.digischool.bac.receivers.TrophyAchievedReceiver;
import com.cyvivik.digischool.bac.ui.fragments.dialogs.TrophyDetailDialogFragment;

import java.util.HashMap;

/**
 * Shows the "new trophy" dialog on the visible activity: activities register in onStart and
 * unregister in onStop, and while registered each local ACTION_TROPHY_ACHIEVED broadcast opens
 * TrophyDetailDialogFragment on them.
 */
public class GamificationDisplayManager {

    private static GamificationDisplayManager sInstance;

    /** One receiver per registered activity: the next activity starts before the previous stops. */
    private final HashMap<FragmentActivity, TrophyDialogDisplayer> mDisplayers = new HashMap<FragmentActivity, TrophyDialogDisplayer>();

    public static synchronized GamificationDisplayManager getInstance() {
        if (sInstance == null) {
            sInstance = new GamificationDisplayManager();
        }
        return sInstance;
    }

    public void register(FragmentActivity activity) {
        if (activity != null && !mDisplayers.containsKey(activity)) {
            TrophyDialogDisplayer displayer = new TrophyDialogDisplayer(activity);
            mDisplayers.put(activity, displayer);
            LocalBroadcastManager.getInstance(activity).registerReceiver(displayer.mReceiver, TrophyAchievedReceiver.getIntentFilter());
        }
    }

    public void unregister(FragmentActivity activity) {
        TrophyDialogDisplayer displayer = mDisplayers.remove(activity);
        if (displayer != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(displayer.mReceiver);
            displayer.mReceiver.setListener(null);
        }
    }

    /** Holds the receiver's listener, which the receiver itself only references weakly. */
    private static class TrophyDialogDisplayer implements TrophyAchievedReceiver.TrophyAchievedListener {
        private final FragmentActivity mActivity;
        private final TrophyAchievedReceiver mReceiver = new TrophyAchievedReceiver();

        TrophyDialogDisplayer(FragmentActivity activity) {
            mActivity = activity;
            mReceiver.setListener(this);
        }

        @Override
        public void onTrophyAchieved(int trophyId) {
            TrophyDetailDialogFragment.showDialog(mActivity, trophyId, true, true);
        }
    }
}
