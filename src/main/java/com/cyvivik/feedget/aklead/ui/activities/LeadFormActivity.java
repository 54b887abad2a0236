package com.cyvivik.feedget.aklead.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.feedget.aklead.ui.fragments.LeadFormFragment;

/**
 * Hosts the lead form (LeadFormFragment). Up and a sent form lead to the parent activity
 * declared in the manifest.
 */
public class LeadFormActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LeadFormFragment(), LeadFormFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void navigateUp() {
        Intent parentIntent = NavUtils.getParentActivityIntent(this);
        if (parentIntent != null) {
            startActivity(addParentExtrasAndGetIntent(parentIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }

    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        return parentIntent;
    }

    /**
     * Called each time the form shows a step: its position, or -1 when every step shows at once.
     */
    public void onDisplayFormAtPosition(int position) {
    }
}
