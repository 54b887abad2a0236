/*
 * Shows the annals of one category. It reads the category id from the launching intent, hosts a
 * single BacAnnalsFragment, and fills the subtitle bar once a loader delivers the category name.
 * The name load restarts on every onStart, and its callback passes the name both to the fragment
 * and to the subtitle.
 */
package com.cyvivik.digischool.bac.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.CategoryDescriptionUtils;
import com.cyvivik.digischool.bac.ui.fragments.BacAnnalsFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacCategoryListFragment;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Locale;

public class BacAnnalsActivity extends BacGenericActivity implements CategoryDescriptionUtils.CategoryDescriptionListener {

    /**
     * Stays -1 only when the intent has no extras; if extras exist but lack the key, Bundle.getInt
     * gives 0.
     */
    protected int mCategoryId = -1;
    private BacAnnalsFragment mFragment;
    private CategoryDescriptionUtils mCategoryNameUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annale);
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mCategoryId = bundle.getInt(BacCategoryListFragment.CATEGORY_ID_SELECTED);
        }
        // Shown without a category name until that name has loaded.
        mSubTitle = getResources().getString(R.string.annals_subtitle, "");
        // The subtitle is formatted with an empty name here, so the bar shows only if the resource
        // text on its own is non-empty.
        setIsDisplayedSubTitleBar(!TextUtils.isEmpty(mSubTitle));

        FragmentManager fm = getSupportFragmentManager();
        // Looking up by tag reuses the fragment kept across recreation, so a second copy is not
        // added on top of it.
        mFragment = (BacAnnalsFragment) fm.findFragmentByTag(BacAnnalsFragment.TAG);
        if (mFragment == null) {
            mFragment = BacAnnalsFragment.newInstance(mCategoryId);
            fm.beginTransaction().add(R.id.content, mFragment, BacAnnalsFragment.TAG).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the name is reloaded each time the activity becomes visible,
        // even when mCategoryId is still -1.
        loadCategoryName(mCategoryId);
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_ANNALS);
        parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, false);
        return super.addParentExtrasAndGetIntent(parentIntent);
    }


    protected void loadCategoryName(int categoryId) {
        mCategoryNameUtils = new CategoryDescriptionUtils(this, categoryId, this);
        // restartLoader drops any earlier loader under the same id and starts again with the new
        // callbacks object.
        Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryNameUtils);
    }

    @Override
    public void onCategoryDescriptionLoaded(int categoryId, String categoryName, int parentId) {
        // mFragment is always assigned in onCreate, so it is set by the time this callback
        // arrives.
        mFragment.setCategoryName(categoryName);
        setSubTitle(getResources().getString(R.string.annals_subtitle, categoryName).toUpperCase(Locale.getDefault()));
        // This only records the flag; the base class applies it to the subtitle view in its
        // onStart.
        setIsDisplayedSubTitleBar(true);
    }


    @Override
    protected boolean doesActivityDisplayIntertitiel() {
        // Opts this screen out of the interstitial loaded in onApplicationStart.
        return false;
    }
}
