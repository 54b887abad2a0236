/*
 * Opens the list of child categories of one category. onCreate reads the parent id from the data
 * URI and the mode from an extra, sets up the action bar, attaches the list fragment and sends the
 * open-category progress event. The fragment gets both values as arguments, and it forwards the
 * mode when it opens a nested list, so one mode carries through every level.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Screen listing the child categories of a category (the data URI of IntentUtils.getCategoryListIntent),
 * to open quiz or lesson lists depending on the mode (extra EXTRA_CATEGORY_MODE).
 */
public class CategoryListActivity extends GenericActivity {

    public static final String EXTRA_CATEGORY_MODE = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE";

    /**
     * The int values are what travels in EXTRA_CATEGORY_MODE. The fragment only tells LESSON and
     * LESSON_LEVEL apart from the other modes.
     */
    public enum Mode {
        QUIZ(1), LESSON(2), QUIZ_LEVEL(3), LESSON_LEVEL(4);

        private final int mValue;

        Mode(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    protected int mCategoryId = 0;
    protected int mModeValue = Mode.QUIZ.value();
    protected CategoryListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_list_activity);
        initArgsWithStartIntent();
        initActionBar();
        mFragment = getAndAddFragment();
        // This runs only on first creation, so a rotation or a restore does not send the
        // open-category event a second time.
        if (savedInstanceState == null) {
            KTLearningApplication.getInstance().getLearningProgressEngine().sendOpenCategoryEvent(this, mCategoryId);
        }
    }

    /**
     * Reads the category whose children are listed and the mode from the start intent.
     */
    protected void initArgsWithStartIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without a data URI the id stays 0, which is the top level.
        if (uri != null) {
            // The parent id segment of the URI is parsed as an int. A segment that is not numeric
            // throws NumberFormatException here.
            mCategoryId = Integer.parseInt(LearningContract.CategoryTable.getParentId(uri));
        }
        // When the extra is absent, the QUIZ value (1) already in the field is kept.
        mModeValue = intent.getIntExtra(EXTRA_CATEGORY_MODE, mModeValue);
    }

    protected CategoryListFragment getAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        CategoryListFragment fragment = (CategoryListFragment) fm.findFragmentByTag(CategoryListFragment.TAG);
        // After a configuration change the fragment is restored under its tag and reused, so no
        // second list is added. Only a new fragment takes the ids read above; a restored one keeps
        // its own arguments.
        if (fragment == null) {
            fragment = CategoryListFragment.newInstance(mCategoryId, mModeValue);
            fm.beginTransaction().add(R.id.content, fragment, CategoryListFragment.TAG).commit();
        }
        return fragment;
    }
}
