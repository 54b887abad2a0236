/*
 * Builds the navigation drawer header and shows the user's level progress and a logo. The
 * constructors inflate the layout and look up the bar, logo and label. setCursorProgress takes a
 * raw progress count from a cursor and splits it into a level and a remainder, using
 * UserProgressHelper and the configured level step. updateDrawerLogo picks one of two drawables.
 */
package com.cyvivik.digischool.bac.ui.widgets;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.utils.UserProgressHelper;

public class DrawerHeaderView extends LinearLayout {
	
	private Context mContext;
	
	String[] mString ={"tro","ere"};
			

	public DrawerHeaderView(Context context) {
		super(context);
		init(context);
		mContext = context;
	}
	
	public DrawerHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		mContext = context;
	}
	
	private ProgressBar mUserProgress;
	private ImageView mLogoView;
	private TextView mUserProgressLabel;
	
	
	/**
	 * Inflating with attachToRoot true makes the layout's views children of this view, so
	 * findViewById on this view can find them.
	 */
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_header_drawer, this, true);
		
		mUserProgress = (ProgressBar) findViewById(R.id.user_progress);
		mLogoView = (ImageView) findViewById(R.id.drawer_logo);
		mUserProgressLabel = (TextView) findViewById(R.id.user_progress_label);
	}
	
	public void setCursorProgress(Cursor cursor) {
		int progress = 0;
		// A null or empty cursor leaves progress at 0; otherwise the second column of the first
		// row is the raw progress.
		if (cursor != null && cursor.moveToFirst()) {
			progress = cursor.getInt(1);
		}
		
		int levelStep = getResources().getInteger(R.integer.user_level_step);
		int level = UserProgressHelper.getUserLevel(progress, levelStep);
		
		// Below the top level the bar shows progress inside the current level: with a step of 50
		// and progress 130 the bar is set to 30. At MAX_LEVEL it is set to 100.
		if (level == UserProgressHelper.MAX_LEVEL)
			mUserProgress.setProgress(100);
		else
			mUserProgress.setProgress(progress % levelStep);
		
		mUserProgressLabel.setText(UserProgressHelper.getUserProgressLabelId(level, mContext));
	}
	
	/**
	 * The premium drawable is used when the flag is true, the standard one otherwise.
	 */
	public void updateDrawerLogo(boolean hasPrenium) {
		if (hasPrenium) {
			mLogoView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.drawer_logo_premium));
		} else {
			mLogoView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.drawer_logo));
		}
	}
}
