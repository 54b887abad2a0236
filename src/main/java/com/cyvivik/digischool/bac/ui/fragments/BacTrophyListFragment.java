/*
 * Trophy screen: a list whose header shows how many trophies are achieved out of the total, above
 * a grid adapter that lays several trophies on each row. onCreateView inflates the layout and
 * bindView sets up the header and adapter. Each onStart restarts the trophy loader and shows the
 * trophy tutorial. When the cursor arrives, the achieved rows are counted for the header and the
 * cursor is handed to the adapter. Tapping a trophy opens its detail dialog with its achieved
 * state.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.TrophyListCursorLoader;
import com.cyvivik.digischool.bac.ui.adapters.MultiItemRowTrophyAdapter;
import com.cyvivik.digischool.bac.ui.fragments.dialogs.TrophyDetailDialogFragment;
import com.cyvivik.digischool.bac.ui.widgets.HeaderTrophyView;
import com.cyvivik.digischool.bac.utils.TutorialUtils;
import com.cyvivik.feedget.learning.utils.Utils;

public class BacTrophyListFragment extends BacGenericFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	// CONSTANTS
	public static final String TAG = BacTrophyListFragment.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;
	public static final int LOADER_TROPHIES_COUNT = 1308221729;
	/**
	 * Id of the trophy list loader, used in refreshData and matched in every loader callback.
	 */
	private static final int LOADER_TROPHY_LIST_ID = 1308061646;

	// UI
	protected HeaderTrophyView mHeader;
	protected ListView mListView;
	protected MultiItemRowTrophyAdapter mGridAdapter;

	// RUNTIME
	protected int mTotalTrophyAchieved = 0;
	
	/**
	 * The arguments Bundle is empty; the screen needs no parameters.
	 */
	public static BacTrophyListFragment newInstance() {
		BacTrophyListFragment frag = new BacTrophyListFragment();
		Bundle b = new Bundle();
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getArguments();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The layout comes from getContentLayoutId so a subclass can swap it; bindView must run
		// here because the loader callbacks use mHeader and mGridAdapter.
		View view = inflater.inflate(getContentLayoutId(), container, false);
		bindView(view);
		return view;
	}
	
	protected int getContentLayoutId(){
		return R.layout.fragment_trophy_list;
	}

	/**
	 * bind the views, the adapter etc... to the view
	 * @param view, the view which contains all useful views
	 */
	protected void bindView(View view) {
		mListView = (ListView)view.findViewById(R.id.listview);
		// The number of trophies per row comes from resources so it can differ by screen
		// configuration; the space_big size is passed as the spacing.
		int itemPerRow = getResources().getInteger(R.integer.grid_trophy_number_column);
		mGridAdapter = new MultiItemRowTrophyAdapter(getActivity(), itemPerRow, getResources().getDimensionPixelSize(R.dimen.space_big));
		mGridAdapter.setOnItemClickListener(this);
		//header
		mHeader = new HeaderTrophyView(getActivity());
		// The header is added before setAdapter, the order older ListView versions require for
		// header views.
		mListView.addHeaderView(mHeader);
		mListView.setAdapter(mGridAdapter);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Restarting rather than initialising the loader reloads trophy states each time the
		// screen becomes visible.
		refreshData();
		if (getActivity() != null && !isDetached())
			TutorialUtils.displayTutorial(getActivity(), R.id.didacticiel_id_trophy);
	}

	protected boolean refreshData() {
		Utils.restartLoader(this, LOADER_TROPHY_LIST_ID, null, this);
		return false;
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader loader;
		switch (id) {
		case LOADER_TROPHY_LIST_ID:
			setActivityRefreshingState(true);
			loader = new TrophyListCursorLoader(getActivity());
			break;
		default:
			loader = null;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case LOADER_TROPHY_LIST_ID:
			setActivityRefreshingState(false);
			// Reset before counting so a reload does not add to the previous total; e.g. 12 rows
			// with 5 achieved gives a header of 5 out of 12.
			mTotalTrophyAchieved = 0;
			if (cursor != null){
				int cursorSize = cursor.getCount();
				for (int i = 0 ; i < cursorSize ; i ++){
					// column 4 is 1 when the user has achieved the trophy
					if (cursor.moveToPosition(i) && cursor.getInt(TrophyListCursorLoader.PROJ_LIST.ACHIEVED) == 1){
						mTotalTrophyAchieved ++;
					}
				}
				// The first argument is not read by updateHeaderTrophy; only the achieved and
				// total counts reach the header.
				updateHeaderTrophy(0, mTotalTrophyAchieved, cursorSize);
				// The adapter gets the cursor after counting; the loop has moved the cursor's
				// position.
				mGridAdapter.swapCursor(cursor);
			}
			break;
		}
	}
	
	private void updateHeaderTrophy(int totalCup, int totalTrophyUser, int totalTrophyApp) {
		mHeader.setContent(totalTrophyUser, totalTrophyApp);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_TROPHY_LIST_ID:
			setActivityRefreshingState(false);
			// Swapping in null makes the adapter drop the cursor the loader is about to release.
			mGridAdapter.swapCursor(null);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id is the trophy id, narrowed to int; the trophy counts as achieved only when
		// the adapter reports 1 for that position.
		TrophyDetailDialogFragment.showDialog(this, (int)id, mGridAdapter.getItemIsAchieved(position) == 1, false);
	}
}
