/*
 * Shows the lessons of one category: the category id is read from the start intent, then one
 * LessonListFragment built for that id is put into R.id.content.
 */
package com.cyvivik.feedget.learning.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.IntentUtils;

/**
 * Screen listing the lessons of a category (IntentUtils.getLessonListIntentWithCategoryId).
 */
public class LessonListActivity extends GenericActivity {

    protected int mCategoryId;
    protected LessonListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_list_activity);
        Uri uri = getIntent().getData();
        // The extra wins over the data URI, and with neither the id is 0. The URI default is
        // parsed before the extra is read, so a non-numeric category segment makes parseInt throw
        // even when the extra is set.
        mCategoryId = getIntent().getIntExtra(IntentUtils.EXTRA_CATEGORY_ID,
                uri != null ? Integer.parseInt(LearningContract.LessonTable.getCategoryId(uri)) : 0);
        initActionBar();
        mFragment = getAndAddFragment();
    }

    protected LessonListFragment getAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The lookup by tag reuses the fragment that the manager restores after a recreation,
        // instead of adding a second one.
        LessonListFragment fragment = (LessonListFragment) fm.findFragmentByTag(LessonListFragment.TAG);
        if (fragment == null) {
            fragment = LessonListFragment.newInstance(mCategoryId);
            fm.beginTransaction().add(R.id.content, fragment, LessonListFragment.TAG).commit();
        }
        return fragment;
    }
}
