package com.cyvivik.digischool.bac.utils;

import android.support.v4.app.FragmentActivity;

import com.cyvivik.digischool.bac.ui.fragments.dialogs.TutorialDialogFragment;

/**
 * Shows each tutorial (R.id.didacticiel_id_*) once: the first time its screen is displayed.
 */
public class TutorialUtils {

    /**
     * Shows the tutorial dialog unless it was already shown. It is marked as shown only once the
     * dialog could really be displayed.
     */
    public static void displayTutorial(FragmentActivity activity, int tutorialId) {
        if (activity == null || PreferencesHelper.isTutorialDisplayed(activity, tutorialId)) {
            return;
        }
        if (TutorialDialogFragment.showDialog(activity, tutorialId) != null) {
            PreferencesHelper.setTutorialDisplayed(activity, tutorialId);
        }
    }
}
