package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.cyvivik.feedget.learning.KTLearningApplication;

/**
 * Base activity of the learning screens: counts the visible activities of the application (to
 * detect when the application comes to the foreground or leaves it), sets up the action bar and
 * the Up navigation.
 */
public class GenericActivity extends SherlockFragmentActivity {

    protected boolean mIsHomeAsUpEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshing indicator of the action bar (setRefreshingState)
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KTLearningApplication application = (KTLearningApplication) getApplication();
        if (application != null) {
            application.addActivityTrack();
            if (application.isApplicationOnStart()) {
                onApplicationStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        KTLearningApplication application = (KTLearningApplication) getApplication();
        if (application != null) {
            application.removeActivityTrack();
            if (application.isApplicationOnStop()) {
                onApplicationStop();
            }
        }
    }

    /**
     * Called when this activity is the first one started while the application was in background.
     */
    protected void onApplicationStart() {
        ((KTLearningApplication) getApplication()).handleApplicationOnStart();
    }

    /**
     * Called when this activity was the last visible one of the application.
     */
    protected void onApplicationStop() {
        ((KTLearningApplication) getApplication()).handleApplicationOnStop();
    }

    protected void initActionBar() {
        setHomeIconNavigationEnable(true);
        setRefreshingState(false);
    }

    protected void setHomeIconNavigationEnable(boolean enable) {
        mIsHomeAsUpEnabled = enable;
        getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
        getSupportActionBar().setHomeButtonEnabled(enable);
    }

    /**
     * Shows or hides the progress indicator of the action bar.
     */
    public void setRefreshingState(boolean isRefreshing) {
        setSupportProgressBarIndeterminateVisibility(isRefreshing);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mIsHomeAsUpEnabled) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    navigateUpRecreatingBackStack(upIntent);
                } else {
                    navigateUpTo(this, addParentExtrasAndGetIntent(upIntent));
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets a subclass add the extras the parent activity needs when navigating up to it.
     */
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        return parentIntent;
    }

    /**
     * Up navigation when this activity is not in the parent's task: builds a new back stack
     * (the parent and its declared parents) and leaves this one.
     */
    public void navigateUpRecreatingBackStack(Intent upIntent) {
        TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        finish();
    }

    /**
     * Up navigation to a parent of the same task: brings it back to the top and finishes this one.
     */
    public void navigateUpTo(Activity activity, Intent upIntent) {
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NavUtils.navigateUpTo(activity, upIntent);
    }
}
