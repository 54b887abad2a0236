/*
 * Lead form screen built on LeadFormActivity. It sets the action bar title, sends a screen view
 * for each form step shown, and points up-navigation to the home drawer's lead entry. It also
 * reports foreground changes to KTLearningApplication: onStart adds an activity track and calls
 * handleApplicationOnStart when the application reports a start. onStop removes the track and
 * calls handleApplicationOnStop when the application reports a stop.
 */
package com.cyvivik.digischool.bac.ui.activities;

import android.content.Intent;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.feedget.aklead.ui.activities.LeadFormActivity;
import com.cyvivik.feedget.learning.KTLearningApplication;

public class BacLeadFormActivity extends LeadFormActivity {

    //--------------------------------------------
    // Constants
    //--------------------------------------------
    private static final String TAG = BacLeadFormActivity.class.getSimpleName();

    // DEBUG MODE
    public static boolean DEBUG_MODE = false;

    @Override
    public void onStart() {
        super.onStart();

        // get related action bar and update its title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the inherited title with the lead string whenever the screen starts.
            getSupportActionBar().setTitle(R.string.lead);
        }

        KTLearningApplication ktApplication = ((KTLearningApplication) getApplication());
        if (ktApplication != null) {
            // The track is added before isApplicationOnStart is checked, so that check already
            // counts this activity; onStop likewise removes the track before isApplicationOnStop
            // is checked.
            ktApplication.addActivityTrack();
            if (ktApplication.isApplicationOnStart()) {
                onApplicationStart();
            }
        }
    }


    public void onDisplayFormAtPosition(int position) {
        if (DEBUG_MODE) Log.d(TAG, "onDisplayFormAtPosition() position=" + position);
        // Position -1 sends a view for all three steps, 0 to 2 send one step each (for example 1
        // sends step 2), and any other value sends nothing.
        switch (position) {
            case -1:
                // then impression on all steps
                ((BacApplication) getApplication()).trackView(getString(R.string.tag_view_lead_step1));
                ((BacApplication) getApplication()).trackView(getString(R.string.tag_view_lead_step2));
                ((BacApplication) getApplication()).trackView(getString(R.string.tag_view_lead_step3));
                break;
            case 0:
                ((BacApplication) getApplication()).trackView(getString(R.string.tag_view_lead_step1));
                break;
            case 1:
                ((BacApplication) getApplication()).trackView(getString(R.string.tag_view_lead_step2));
                break;
            case 2:
                ((BacApplication) getApplication()).trackView(getString(R.string.tag_view_lead_step3));
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        KTLearningApplication ktApplication = ((KTLearningApplication) getApplication());
        if (ktApplication != null) {
            ktApplication.removeActivityTrack();
            if (ktApplication.isApplicationOnStop()) {
                onApplicationStop();
            }
        }
    }

    //-------------------------------------------
    // Application start / stop
    //-------------------------------------------
    protected void onApplicationStart() {
        KTLearningApplication ktApplication = ((KTLearningApplication) getApplication());
        if (ktApplication != null) {
            ktApplication.handleApplicationOnStart();
        }
    }

    protected void onApplicationStop() {
        KTLearningApplication ktApplication = ((KTLearningApplication) getApplication());
        if (ktApplication != null) {
            ktApplication.handleApplicationOnStop();
        }
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        // The parent intent opens home on the lead drawer entry with the drawer closed.
        parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_LEAD);
        parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, false);
        return super.addParentExtrasAndGetIntent(parentIntent);
    }
}
