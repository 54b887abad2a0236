/*
 * Inflates a trophy header and shows how many trophies were earned out of the total. setContent
 * picks the plural string only when more than one trophy is earned. When the label view is not
 * found in the inflated layout, setContent does nothing.
 */
package com.cyvivik.digischool.bac.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;

public class HeaderTrophyView extends RelativeLayout{
	
	private static final boolean DEBUG_MODE = false;
	public static final String TAG = HeaderTrophyView.class.getSimpleName();
	
	public HeaderTrophyView(Context context) {
		super(context);
		init(context);
	}
	
	public HeaderTrophyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private TextView mTrophyTextView;
	
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_header_trophy, this, true);
		
		mTrophyTextView = (TextView)findViewById(R.id.trophy_total);
	}
	
	public void setContent(int achieved, int total) {
		
		if (mTrophyTextView != null) {
			// 0 or 1 earned trophies use the singular string, so "1 of 10" is singular and "2 of
			// 10" is plural. Both strings receive achieved and total.
			if (achieved > 1) {
				mTrophyTextView.setText(getResources().getString(R.string.header_total_trophies, achieved, total));
			} else {
				mTrophyTextView.setText(getResources().getString(R.string.header_total_trophy, achieved, total));
			}
			
		}
	}

}
