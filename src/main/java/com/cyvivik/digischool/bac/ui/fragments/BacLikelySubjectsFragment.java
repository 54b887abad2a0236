/*
 * Lists the likely subjects of one category and lets the user narrow them by probability level
 * with three radio buttons. The category id comes as a String from the arguments, under the key
 * that BacCategoryListFragment writes. A loader fetches the category's rows; once rows arrive, the
 * checked button starts an adapter filter whose query provider asks the content resolver for that
 * category and level. An empty load hides the list and the radio group and shows the empty text.
 * onStart restarts the loader and checks the high button if none is checked.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.LikelySubjectListCursorLoader;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.ui.adapters.LikelySubjectCursorAdapter;
import com.cyvivik.feedget.learning.ui.GenericFragment;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * Lists the likely subjects of a category, filtered by probability.
 */
public class BacLikelySubjectsFragment extends GenericFragment implements
LoaderManager.LoaderCallbacks<Cursor>, RadioGroup.OnCheckedChangeListener {

	public static final String TAG = BacLikelySubjectsFragment .class.getSimpleName();
	/**
	 * The same id picks the loader in onCreateLoader and routes its result in onLoadFinished.
	 */
	protected static final int LOADER_LIKELY_SUBJECT_LIST_ID = 1401311808;

	/**
	 * Filter constraints for the high, medium and low buttons; each is passed to the URI builder
	 * as the type.
	 */
	private static final String PROBABILITY_HIGHT = "1";
	private static final String PROBABILITY_MEDIUM = "2";
	private static final String PROBABILITY_LOW = "3";
	
	private LikelySubjectCursorAdapter mAdapter;
	
	/**
	 * Replaced in onCreateView by the argument value, which is null if the key is absent.
	 */
	private String mCategoryId = "0";
	
	private ListView mSubjectList;
	private TextView mEmptySubjects;
	private RadioButton mRadioHight;
	private RadioButton mRadioLow;
	private RadioGroup mProbabilityGroup;
	private RadioButton mRadioMedium;

	public static BacLikelySubjectsFragment newInstance(Bundle b) {
		BacLikelySubjectsFragment f = new BacLikelySubjectsFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public BacLikelySubjectsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_likelysubjects, container, false);
		mCategoryId = getArguments().getString(BacCategoryListFragment.CATEGORY_ID_SELECTED);
		bindView(v);
		return v;
	}

	private void bindView(View v) {
		mRadioHight = (RadioButton)v.findViewById(R.id.hight);
		mRadioMedium = (RadioButton)v.findViewById(R.id.medium);
		mRadioLow = (RadioButton)v.findViewById(R.id.low);
		mProbabilityGroup = (RadioGroup)v.findViewById(R.id.probability);
		mProbabilityGroup.setOnCheckedChangeListener(this);
		mSubjectList = (ListView) v.findViewById(R.id.subject_list);
		mEmptySubjects = (TextView)v.findViewById(R.id.no_result);
		mAdapter = new LikelySubjectCursorAdapter(getActivity());
		// CursorAdapter filtering calls this provider off the UI thread, with the constraint given
		// to filter(), and the cursor it returns replaces the adapter's cursor.
		mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = null;
				Uri requestUri = BacLearningContract.LikelySubjectTable.buildLikelySubjectListUriWithType(mCategoryId,constraint.toString());
				// Returns a null cursor when the fragment is detached or has no activity.
				if (!isDetached() && getActivity() != null) {
					cursor = getActivity().getContentResolver().query(requestUri, BacLearningContract.LikelySubjectTable.PROJ_FULL.COLS,
							null, null, null);
				}
				return cursor;
			}
		});
		mSubjectList.setAdapter(mAdapter);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// The load starts first; checking the high button afterwards fires onCheckedChanged, which
		// starts a filter query of its own.
		refreshData();
		if (mProbabilityGroup.getCheckedRadioButtonId() == -1) {
			mRadioHight.setChecked(true);
		}
	}
	
	/**
	 * Always returns false, and restarting drops any earlier load for this id.
	 */
	protected boolean refreshData() {
		Utils.restartLoader(this, LOADER_LIKELY_SUBJECT_LIST_ID, null, this);
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		// Any other id gives a null loader.
		case LOADER_LIKELY_SUBJECT_LIST_ID:
			loader = new LikelySubjectListCursorLoader(getActivity(), mCategoryId);
			break;

		default:
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		final int id = loader.getId();
		switch (id) {
		case LOADER_LIKELY_SUBJECT_LIST_ID:
			// moveToFirst is false for an empty cursor, so no rows leads to the empty state.
			if (data != null && data.moveToFirst()) {
				// a checked probability filters the new rows
				if (mProbabilityGroup.getCheckedRadioButtonId() == -1) {
					mAdapter.swapCursor(data);
				} else {
					// The loaded cursor is not swapped in here; the filter re-queries for the
					// checked level and supplies the adapter's cursor instead.
					onCheckedChanged(mProbabilityGroup, mProbabilityGroup.getCheckedRadioButtonId());
				}
				mSubjectList.setVisibility(View.VISIBLE);
				mEmptySubjects.setVisibility(View.GONE);
				mProbabilityGroup.setVisibility(View.VISIBLE);
			} else {
				mSubjectList.setVisibility(View.GONE);
				mEmptySubjects.setVisibility(View.VISIBLE);
				mProbabilityGroup.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only clears the activity's refreshing state; the adapter's cursor is left as it is.
		setActivityRefreshingState(false);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// The button ids are distinct, so at most one of these ifs runs; a cleared group (id -1)
		// starts no filter.
		if (checkedId == mRadioHight.getId()) {
			mAdapter.getFilter().filter(PROBABILITY_HIGHT);
		} 
		if (checkedId == mRadioMedium.getId()) {
			mAdapter.getFilter().filter(PROBABILITY_MEDIUM);
		}
		
		if (checkedId == mRadioLow.getId()) {
			mAdapter.getFilter().filter(PROBABILITY_LOW);
		} 
	}

	
}
