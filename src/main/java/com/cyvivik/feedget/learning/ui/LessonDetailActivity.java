/*
 * Opens one lesson. onCreate takes the category and lesson ids from the start intent, sets up the
 * action bar and attaches a LessonDetailFragment built from those ids, or reuses the one restored
 * under its tag.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.IntentUtils;

/**
 * Screen showing a lesson (IntentUtils.getLessonIntent).
 */
public class LessonDetailActivity extends GenericActivity {

    protected int mCategoryId;
    protected int mLessonId;
    protected LessonDetailFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_lesson_detail_activity);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The category id is 0 when absent. It is only passed on to the fragment for the lesson's
        // quiz list.
        mCategoryId = intent.getIntExtra(IntentUtils.EXTRA_CATEGORY_ID, 0);
        // The lesson id extra wins over the URI. For example, a URI for lesson 12 with no extra
        // gives 12, and with neither the id is 0.
        mLessonId = intent.getIntExtra(IntentUtils.EXTRA_LESSON_ID,
                uri != null ? Integer.parseInt(LearningContract.LessonTable.getLessonId(uri)) : 0);
        initActionBar();
        mFragment = getAndAddFragment();
    }

    protected LessonDetailFragment getAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        LessonDetailFragment fragment = (LessonDetailFragment) fm.findFragmentByTag(LessonDetailFragment.TAG);
        // Only a new fragment takes these ids. After recreation the restored fragment keeps its
        // own arguments, and no second fragment is added.
        if (fragment == null) {
            fragment = LessonDetailFragment.newInstance(mCategoryId, mLessonId);
            fm.beginTransaction().add(R.id.content, fragment, LessonDetailFragment.TAG).commit();
        }
        return fragment;
    }
}
