/*
 * Shows the likely-subjects screen by hosting one BacLikelySubjectsFragment in R.id.content, with
 * a subtitle built from the category name passed in the launch extras. The fragment and subtitle
 * are set up only when no fragment is already attached under its tag. Up navigation tells the home
 * screen to select the likely-subjects drawer entry with the drawer closed.
 */
package com.cyvivik.digischool.bac.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.ui.fragments.BacCategoryListFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacLikelySubjectsFragment;

import java.util.Locale;

/**
 * Activity that displays Likely Subjects to the user.
 *
 */
public class BacLikelySubjectsActivity extends BacGenericActivity {

    private BacLikelySubjectsFragment mBacLikelySubjectsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_likelysubjects);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation such as a rotation, the fragment manager has already restored the
        // fragment under this tag, so a second copy is not added.
        mBacLikelySubjectsFragment = (BacLikelySubjectsFragment) fm.findFragmentByTag(BacLikelySubjectsFragment.TAG);

        if (mBacLikelySubjectsFragment == null) {
            Bundle extras;
            if (getIntent() != null) {
                extras = getIntent().getExtras();
            } else {
                extras = null;
            }

            // The subtitle is the category name from the extras, upper-cased with the default
            // locale and placed into the subject_subtitle format string.
            mSubTitle = getResources().getString(R.string.subject_subtitle, extras.getString(BacCategoryListFragment.CATEGORY_NAME_SELECTED).toUpperCase(Locale.getDefault()));

            mBacLikelySubjectsFragment = BacLikelySubjectsFragment.newInstance(extras);
            fm.beginTransaction()
                    .add(R.id.content, mBacLikelySubjectsFragment, BacLikelySubjectsFragment.TAG)
                    .commit();
        }

        // A restored activity skips the block above, so here the bar's visibility depends on
        // whatever value mSubTitle already holds.
        setIsDisplayedSubTitleBar(!TextUtils.isEmpty(mSubTitle));
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        // The drawer extras are set before the superclass adds its own, so the home screen opens
        // on likely subjects with the drawer closed.
        parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_LIKELY_SUBJECTS);
        parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, false);
        return super.addParentExtrasAndGetIntent(parentIntent);
    }

}
