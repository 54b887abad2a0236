/*
 * Lists the child categories of one category and navigates from them. At each start a cursor
 * loader queries the category-list URI of mCategoryId, sorted by position, and the result is
 * swapped into the adapter while the host's refreshing indicator is shown. A click reads the row:
 * a category with children opens a nested list in the same mode. A leaf opens the lesson list in
 * the lesson modes and the quiz list otherwise. mCategoryId and mModeValue come from the arguments
 * that newInstance sets.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.adapter.CategoryCursorAdapter;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * List of the child categories of a category (CategoryTable.PROJ_LIST rows). A category with
 * children opens another category list in the same mode; a leaf opens its quiz or lesson list.
 */
public class CategoryListFragment extends GenericFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = CategoryListFragment.class.getSimpleName();
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";

    /**
     * A fixed loader id lets onLoadFinished and onLoaderReset recognize this loader's callbacks.
     */
    protected static final int LOADER_CATEGORY_LIST_ID = 1309231350;

    protected int mCategoryId;
    protected int mModeValue = CategoryListActivity.Mode.QUIZ.value();
    protected CategoryCursorAdapter mAdapter;
    protected ListView mListView;

    public static CategoryListFragment newInstance(int categoryId, int mode) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        args.putInt(CategoryListActivity.EXTRA_CATEGORY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is set first, so a fragment with no arguments, or with no id in them, lists
        // category 0.
        mCategoryId = getDefaultCategoryId();
        Bundle args = getArguments();
        if (args != null) {
            mCategoryId = args.getInt(EXTRA_CATEGORY_ID, mCategoryId);
            mModeValue = args.getInt(CategoryListActivity.EXTRA_CATEGORY_MODE, mModeValue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.learning_listview_fragment, container, false);
        bindView(view);
        return view;
    }

    protected void bindView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mAdapter = new CategoryCursorAdapter(getActivity());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list query runs again each time the fragment starts, with this fragment as the
        // callbacks.
        Utils.restartLoader(this, LOADER_CATEGORY_LIST_ID, null, this);
    }

    /**
     * The category listed when the arguments give none: the top level.
     */
    protected int getDefaultCategoryId() {
        return 0;
    }

    /**
     * True when the category at this position has child categories.
     */
    protected boolean isChildCategory(int position) {
        // The adapter's item at the position is read as a cursor row. NB_CATEGORY is the number of
        // child categories: 3 means a nested list, 0 means a leaf.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        return cursor != null && cursor.getInt(LearningContract.CategoryTable.PROJ_LIST.NB_CATEGORY) > 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        // When the adapter has no row to give, the click is ignored.
        if (cursor == null) {
            return;
        }
        int categoryId = cursor.getInt(LearningContract.CategoryTable.PROJ_LIST.ID);
        Intent intent;
        // Children take priority over the mode. For example, in LESSON mode a category with 2
        // children opens another category list carrying mode 2, and only a leaf opens its lesson
        // list.
        if (isChildCategory(position)) {
            intent = IntentUtils.getCategoryListIntent(categoryId).putExtra(CategoryListActivity.EXTRA_CATEGORY_MODE, mModeValue);
        } else if (mModeValue == CategoryListActivity.Mode.LESSON.value() || mModeValue == CategoryListActivity.Mode.LESSON_LEVEL.value()) {
            intent = IntentUtils.getLessonListIntentWithCategoryId(categoryId);
        } else {
            intent = IntentUtils.getQuizListIntentWithCategoryId(categoryId);
        }
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The indicator is switched on when the load starts and switched off in onLoadFinished.
        setActivityRefreshingState(true);
        return new CursorLoader(getActivity(), LearningContract.CategoryTable.buildCategoryListUriWithParentId(mCategoryId),
                LearningContract.CategoryTable.PROJ_LIST.COLS, null, null, "category.position ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_CATEGORY_LIST_ID) {
            // swapCursor leaves the old cursor open, because the loader owns and closes its
            // cursors.
            mAdapter.swapCursor(cursor);
            setActivityRefreshingState(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_CATEGORY_LIST_ID) {
            // On reset the loader's cursor is about to be closed, so the adapter must let go of
            // it.
            mAdapter.swapCursor(null);
        }
    }
}
