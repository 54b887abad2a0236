package com.cyvivik.digischool.bac.ui.fragments.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.TrophyCursorLoader;
import com.cyvivik.digischool.bac.utils.BacIntentUtils;
import com.cyvivik.digischool.bac.utils.BacUtils;
import com.cyvivik.feedget.learning.utils.Utils;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

public class TrophyDetailDialogFragment extends BacGenericDialogFragment
implements LoaderManager.LoaderCallbacks<Cursor>{

	public static final String TAG 					= TrophyDetailDialogFragment.class.getSimpleName();
	private static final boolean DEBUG_MODE = false;

	public static final int TROPHY_DETAIL_FRAGMENT_ID = 1310031014;
	private static final int LOADER_TROPHY_DETAIL_ID = 1308071019;

	/** Extra provided to give the id of the {@link Trophy} */
	public static final String EXTRA_TROPHY_ID = "com.cyvivik.digischool.Bac.EXTRA_TROPHY_ID";

	/** Extra provided to specify if the {@link Trophy} has already been achieved or not */
	public static final String EXTRA_ACHIEVED_TROPHY = "com.cyvivik.digischool.Bac.EXTRA_ACHIEVED_TROPHY";

	/** Extra provided to specify if the {@link Trophy} is a new {@link Trophy} */
	public static final String EXTRA_NEW_TROPHY = "com.cyvivik.digischool.Bac.EXTRA_NEW_TROPHY";

	private ImageView mImage;
	private TextView mName;
	private TextView mDescription;

	private boolean mIsAchievedTrophy;
	private boolean mIsNewTrophy;
	private int mTrophyId;
	private Cursor mTrophyCursor;


	/**
	 * Methode to get a {@link TrophyDetailDialogFragment}
	 * @param trophyId The id of the trophy to display
	 * @param isAchievedTrophy true if the trophy has been achieved, false otherwise
	 * @param isNewTrophy true if the trophy has just been achieved, false if the trophy has been achivede earlyer, as the case can be
	 * @return A TrophyDetailDialogFragment to display the given trophy
	 */
	public static TrophyDetailDialogFragment newInstance(int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
		TrophyDetailDialogFragment frag = new TrophyDetailDialogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_TROPHY_ID, trophyId);
		args.putBoolean(EXTRA_ACHIEVED_TROPHY, isAchievedTrophy);
		args.putBoolean(EXTRA_NEW_TROPHY, isNewTrophy);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Used to change the fact the trophy has been obtained or not
	 * @param isAchievedTrophy true if the trophy has been achieved, false otherwise
	 */
	public void setIsAchievedTrophy(boolean isAchievedTrophy) {
		mIsAchievedTrophy = isAchievedTrophy;
	}
	/**
	 * Used to change the fact the trophy has just been obtained or not
	 * @param isNewTrophy true if the trophy has just been achieved, false otherwise
	 */
	public void setIsNewTrophy(boolean isNewTrophy) {
		mIsNewTrophy = isNewTrophy;
	}

	/**
	 * Methode used to show this DialogFragment or update it if it has already been opened
	 * @param source The {@link SherlockFragment} from which the dialog fragment is being showed
	 * @param trophyId The id of the trophy to display
	 * @param isAchievedTrophy true if the trophy has been achieved, false otherwise
	 * @param isNewTrophy true if the trophy has just been achieved, false if the trophy has been achivede earlyer, as the case can be
	 * @return The TrophyDetailDialogFragment instance
	 */
	public static TrophyDetailDialogFragment showDialog(SherlockFragment source,
			int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
		TrophyDetailDialogFragment fragment = null;
		if(source != null && !source.isDetached()) {
			FragmentActivity fa = source.getActivity();
			if(fa != null){
				fragment = showDialog(fa, trophyId, isAchievedTrophy, isNewTrophy);
			}
		}
		return fragment;
	}

	/**
	 * Methode used to show this DialogFragment or update it if it has already been opened
	 * @param source The {@link FragmentActivity} in which the dialog fragment is being showed
	 * @param trophyId The id of the trophy to display
	 * @param isAchievedTrophy true if the trophy has been achieved, false otherwise
	 * @param isNewTrophy true if the trophy has just been achieved, false if the trophy has been achivede earlyer, as the case can be
	 * @return The TrophyDetailDialogFragment instance
	 */
	public static TrophyDetailDialogFragment showDialog(FragmentActivity source,
			int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
		TrophyDetailDialogFragment dialogFragment = null;
		if(source == null){
			dialogFragment = null;
		} else {
			FragmentManager fm = source.getSupportFragmentManager();
			String customTag = TAG + trophyId;
			dialogFragment = (TrophyDetailDialogFragment) fm.findFragmentByTag(customTag);
			if(dialogFragment == null){
				dialogFragment = newInstance(trophyId, isAchievedTrophy, isNewTrophy);
				dialogFragment.setCancelable(false);
			} else {
				dialogFragment.setIsAchievedTrophy(isAchievedTrophy);
				dialogFragment.setIsNewTrophy(isNewTrophy);
			}
			if(!source.isFinishing() && !dialogFragment.isAdded() && !dialogFragment.isDetached()) {
				dialogFragment.show(fm, customTag);
			} else {
				dialogFragment = null;
			}
		}

		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		init(args);
	}

	/**
	 * Method used to get provided {@link Bundle} arguments, must be overidded to retrieve custom ones
	 */
	protected void init(Bundle args) {
		if(args != null){
			mTrophyId = args.getInt(EXTRA_TROPHY_ID, -1);
			if(mTrophyId == -1){
				throw new IllegalArgumentException("The trophyId must be given throw the newInstance method");
			}
			mIsAchievedTrophy = args.getBoolean(EXTRA_ACHIEVED_TROPHY, false);
			mIsNewTrophy = args.getBoolean(EXTRA_NEW_TROPHY, false);
		}
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		if(mIsNewTrophy){
			builder.setTitle(R.string.dialog_new_trophy_title);
		}
		View view = LayoutInflater.from(getActivity()).inflate(getContentLayoutId(), null, false);
		bindView(view);
		builder.setView(view);
		builder.setNegativeButton(android.R.string.ok, new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		if(mIsAchievedTrophy){
			builder.setPositiveButton(R.string.share, new View.OnClickListener() {
				public void onClick(View v) {
					share();
					dismiss();
				}
			});
		}

		return builder;
	}

	protected int getContentLayoutId() {
		return R.layout.dialog_trophy_detail;
	}

	protected void bindView(View view) {
		mName = (TextView) view.findViewById(R.id.trophy_title);
		mImage = (ImageView) view.findViewById(R.id.trophy_image);
		mDescription = (TextView) view.findViewById(R.id.trophy_description);
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshData();
		refreshUI();
	}

	protected boolean refreshData() {
		Bundle args = new Bundle();
		args.putInt(EXTRA_TROPHY_ID, mTrophyId);
		Utils.restartLoader(this, LOADER_TROPHY_DETAIL_ID+mTrophyId, args, this);
		return false;
	}

	private void refreshUI(){
		if(mTrophyCursor != null) {
			// Columns: 1 name, 2 description, 3 achieved flag, 4 achieved logo, 5 not achieved logo
			final boolean trophyIsAchieved = mTrophyCursor.getInt(TrophyCursorLoader.PROJ_FULL.ACHIEVED) == 1;

			if(mName != null) {
				final String trophyName = mTrophyCursor.getString(TrophyCursorLoader.PROJ_FULL.NAME);
				mName.setText(trophyName);
			}

			if(mImage != null) {
				String trophyIsAchievedImg;
				if(trophyIsAchieved) {
					trophyIsAchievedImg = mTrophyCursor.getString(TrophyCursorLoader.PROJ_FULL.IMAGE_FK_ID);
				} else {
					trophyIsAchievedImg = mTrophyCursor.getString(TrophyCursorLoader.PROJ_FULL.IMAGE_LOCKED_FK_ID);
				}
				int imgResId = BacUtils.getDrawableResId(getActivity(), trophyIsAchievedImg); 
				mImage.setImageResource(imgResId);
			}

			if(mDescription != null) {
				String desc = mTrophyCursor.getString(TrophyCursorLoader.PROJ_FULL.DESCRIPTION);
				mDescription.setText(desc);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		int loaderId = id - mTrophyId;
		TrophyCursorLoader tmpCursorLoader = null;
		switch (loaderId) {
		case LOADER_TROPHY_DETAIL_ID:
			if(args != null){
				int trophyId = args.getInt(EXTRA_TROPHY_ID, -1);
				if(trophyId != -1){
					tmpCursorLoader = new TrophyCursorLoader(getActivity(), trophyId);
				}
			}
			break;
		default:
			break;
		}

		return tmpCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int loaderId = loader.getId() - mTrophyId;
		switch (loaderId) {
		case LOADER_TROPHY_DETAIL_ID:
			if(data != null && data.moveToFirst()) {
				mTrophyCursor = data;
				refreshUI();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int loaderId = loader.getId() - mTrophyId;
		switch (loaderId) {
		case LOADER_TROPHY_DETAIL_ID:
			mTrophyCursor = null;
			break;
		default:
			break;
		}
	}

	protected void share() {
		int trophyImageResId = BacUtils.getDrawableResId(getActivity(), mTrophyCursor.getString(TrophyCursorLoader.PROJ_FULL.IMAGE_FK_ID));
		Intent shareIntent = BacIntentUtils.getShareTrophyIntent(getActivity(), 
				mTrophyCursor.getString(TrophyCursorLoader.PROJ_FULL.NAME),
				trophyImageResId);
		startActivity(shareIntent);
	}
}
