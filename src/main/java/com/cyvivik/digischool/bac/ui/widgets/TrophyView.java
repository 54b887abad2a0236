/*
 * Shows one trophy entry and reports taps on it. setContent stores the trophy id, sets the name
 * and resolves the image name to a drawable through BacUtils. A tap on the inner layout view
 * reaches onClick, which passes this view and the stored id to the listener, if one is set.
 */
package com.cyvivik.digischool.bac.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.utils.BacUtils;

/**
 * Custom view containing an item for a trophy.
 */
public class TrophyView extends LinearLayout implements View.OnClickListener {
	
	private static final boolean DEBUG_MODE = false;
	public static final String TAG = TrophyView.class.getSimpleName();
	
	/**
	 * Null until setOnItemTrophyClickListener is called; while it is null, clicks are ignored.
	 */
	OnItemTrophyClickListener mListener = null;
	
	public interface OnItemTrophyClickListener {
        /**
         * Called each time an item is clicked.
         * @param view
         * @param trophyId
         */
        public void onItemTrophyClick(View view, int trophyId);
    }
	
	/**
	 * Replaces any earlier listener; passing null stops click reports.
	 */
	public void setOnItemTrophyClickListener(OnItemTrophyClickListener l) {
		mListener = l;
	}
	
	public TrophyView(Context context) {
		super(context);
		init(context);
	}
	
	public TrophyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private TextView mName;
	private ImageView mImage;
	private int mId;
	
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_trophy, this, true);

		// The click handler is attached to the inner layout view, not to this view, so only taps
		// on that child trigger onClick.
		View layoutView = findViewById(R.id.layout);
		layoutView.setClickable(true);
		layoutView.setOnClickListener(this);
		
		mName = (TextView)findViewById(R.id.trophy_tv);
		mImage = (ImageView)findViewById(R.id.trophy_iv);
	}
	
	public void setContent(int id, String name, String image, int unlocked) {
		// The id is kept for onClick, so setContent should run before the item can be tapped.
		mId = id;
		
		if (mName != null) {
			mName.setText(name);
		}
		
		if (mImage != null) {
			int resImage = BacUtils.getDrawableResId(getContext(), image);
			// Only a positive resource id is applied. If the name is not found, the image the view
			// already shows is left unchanged.
			if (resImage > 0) {
				mImage.setImageResource(resImage);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// The listener receives this TrophyView, not the inner child that was tapped.
			mListener.onItemTrophyClick(this, mId);
		}
	}
}
