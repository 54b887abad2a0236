/*
 * Shows the lessons of one category in a list backed by a cursor loader. newInstance stores the
 * category id in the arguments and onCreate reads it back. onStart restarts the loader, and the
 * loaded cursor is swapped into a SimpleCursorAdapter that shows the title column. A row click
 * reads the lesson id from the positioned cursor and starts the lesson screen. The activity's
 * refreshing indicator is on from loader creation until the load finishes.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * List of the lessons of a category (LessonTable.PROJ_LIST rows); a click opens the lesson.
 */
public class LessonListFragment extends GenericFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = LessonListFragment.class.getSimpleName();

    protected static final int LOADER_LESSON_LIST_ID = 1309231351;

    protected int mCategoryId;
    protected SimpleCursorAdapter mAdapter;
    protected ListView mListView;

    public static LessonListFragment newInstance(int categoryId) {
        LessonListFragment fragment = new LessonListFragment();
        Bundle args = new Bundle();
        args.putInt(IntentUtils.EXTRA_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced here, so the fragment must be created through
        // newInstance, which sets the arguments.
        mCategoryId = getArguments().getInt(IntentUtils.EXTRA_CATEGORY_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.learning_listview_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        // The adapter is created without a cursor, and rows appear once onLoadFinished swaps one
        // in. The title column is matched by name against the PROJ_LIST projection the loader
        // queries.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{LearningContract.LessonTable.PROJ_LIST.COLS[LearningContract.LessonTable.PROJ_LIST.TITLE]}, new int[]{android.R.id.text1}, 0);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs at every start, so coming back to the screen reloads the list.
        Utils.restartLoader(this, LOADER_LESSON_LIST_ID, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cursor adapter returns its cursor moved to the clicked row, so PROJ_LIST.ID reads that
        // row's lesson id. The result is null while no cursor is set.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (cursor != null) {
            startActivity(IntentUtils.getLessonIntent(mCategoryId, cursor.getInt(LearningContract.LessonTable.PROJ_LIST.ID)));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        setActivityRefreshingState(true);
        return new CursorLoader(getActivity(), LearningContract.LessonTable.buildLessonListUriWithCategoryId(mCategoryId),
                LearningContract.LessonTable.PROJ_LIST.COLS, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        setActivityRefreshingState(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor before the loader releases it.
        mAdapter.swapCursor(null);
    }
}
