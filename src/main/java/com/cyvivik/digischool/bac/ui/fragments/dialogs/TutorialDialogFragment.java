package com.cyvivik.digischool.bac.ui.fragments.dialogs;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.cyvivik.digischool.bac.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

public class TutorialDialogFragment extends BacGenericDialogFragment{
	
	public static final String TAG 					= TutorialDialogFragment.class.getSimpleName();
	private static final boolean DEBUG_MODE = false;
	
	/** Extra provided to give the id of the tutorial */
	public static final String EXTRA_TUTORIAL_ID = "com.cyvivik.digischool.bac.EXTRA_TUTORIAL_ID";
	
	protected int mTutorialId;
	
	private ImageView mImage;
	private TextView mDescription;
	
	/**
	 * Methode to get a {@link TutorialDialogFragment}
	 * @param tutorialId The id of the tutorial to display
	 * @return A TutorialDialogFragment to display the given tutorial
	 */
	public static TutorialDialogFragment newInstance(int tutorialId) {
		TutorialDialogFragment frag = new TutorialDialogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_TUTORIAL_ID, tutorialId);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Methode used to show this DialogFragment
	 * @param source The {@link SherlockFragment} from which the dialog fragment is being showed
	 * @param tutorialId The id of the tutorial to display
	 * @return The TutorialDialogFragment instance
	 */
	public static TutorialDialogFragment showDialog(SherlockFragment source, int tutorialId) {
		TutorialDialogFragment fragment = null;
		if(source != null && !source.isDetached()) {
			FragmentActivity fa = source.getActivity();
			if(fa != null){
				fragment = showDialog(fa, tutorialId);
			}
		}
		return fragment;
	}
	
	/**
	 * Methode used to show this DialogFragment
	 * @param source The {@link FragmentActivity} from which the dialog fragment is being showed
	 * @param tutorialId The id of the tutorial to display
	 * @return The TutorialDialogFragment instance
	 */
	public static TutorialDialogFragment showDialog(FragmentActivity source, int tutorialId) {
		TutorialDialogFragment dialogFragment = null;
		if(source == null){
			dialogFragment = null;
		} else {
			FragmentManager fm = source.getSupportFragmentManager();
			String customTag = TAG + tutorialId;
			dialogFragment = (TutorialDialogFragment) fm.findFragmentByTag(customTag);
			if(dialogFragment == null){
				dialogFragment = newInstance(tutorialId);
				dialogFragment.setCancelable(false);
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
			mTutorialId = args.getInt(EXTRA_TUTORIAL_ID, -1);
			if(mTutorialId == -1){
				throw new IllegalArgumentException("The trophyId must be given throw the newInstance method");
			}
		}
	}
	
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		Resources res = getResources();
		int positionId = getArrayPositionFromTutorialId();
		builder.setTitle(res.getStringArray(R.array.didacticiel_title)[positionId]);
		View view = LayoutInflater.from(getActivity()).inflate(getContentLayoutId(), null, false);
		bindView(view);
		
		if(mImage != null){
			TypedArray tutorialDrawableIds = res.obtainTypedArray(R.array.didacticiel_drawables);
			int drawableId = tutorialDrawableIds.getResourceId(positionId, R.drawable.didacticiel_icon_lesson);
			tutorialDrawableIds.recycle();
			mImage.setImageResource(drawableId);
		}
		
		if(mDescription != null){
			mDescription.setText(getResources().getStringArray(R.array.didacticiel_desc)[positionId]);
		}
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		return builder;
	}
	
	protected int getContentLayoutId() {
		return R.layout.dialog_tutorial;
	}
	
	protected void bindView(View view) {
		mImage = (ImageView) view.findViewById(R.id.tutorial_image);
		mDescription = (TextView) view.findViewById(R.id.tutorial_description);
	}
	
	protected int getArrayPositionFromTutorialId(){
		TypedArray tutorialIds = getResources().obtainTypedArray(R.array.didacticiel_ids);
		int positionId = 0;
		boolean idFound = false;
		int tutId;
		do{
			tutId = tutorialIds.getResourceId(positionId, -1);
			if(mTutorialId == tutId){
				idFound = true;
			} else {
				positionId++;
			}
		} while(positionId < tutorialIds.length() && !idFound);
		tutorialIds.recycle();
		return positionId;
	}

}
