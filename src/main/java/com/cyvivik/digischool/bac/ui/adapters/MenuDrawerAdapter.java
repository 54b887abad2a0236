/*
 * Fills navigation drawer rows from an array of menu identifiers, turning each identifier into a
 * title string and an icon through BacUtils lookups. Rows are inflated once and then recycled
 * through a holder kept in the view tag. The fifth row gets a highlight background whenever the
 * premium flag is off. Callers swap the identifiers and the flag together through setDatas, which
 * refreshes the list only when one of them changed.
 */
package com.cyvivik.digischool.bac.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.utils.BacUtils;

public class MenuDrawerAdapter extends ArrayAdapter<String> {

	private final int mRessourceId;
	protected boolean mHasPremium;
	private final LayoutInflater mLayoutInflater;
	private String[] mData = null;
	private final Context mContext;

	public MenuDrawerAdapter(Context context, int layoutResourceId, String[] data, boolean hasPremium) {
        // Only the layout id goes to ArrayAdapter, so the superclass's own item list stays empty;
        // the items live in mData, and getCount reads its length.
        super(context, layoutResourceId);
        mContext = context;
        mRessourceId = layoutResourceId;
        mData = data;
        mLayoutInflater = LayoutInflater.from(mContext);
        mHasPremium = hasPremium;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
            MenuDrawerHolder holder = null;
            if (row == null) {
                    // Inflated against the parent for layout parameters but not attached, so the
                    // list can attach the row itself.
                    row = mLayoutInflater.inflate(mRessourceId, parent, false);
                    holder = new MenuDrawerHolder();
                    holder.layout = row.findViewById(R.id.main_content);
                    holder.imgIcon = (ImageView) row.findViewById(R.id.drawer_icon);
                    holder.txtTitle = (TextView) row.findViewById(R.id.drawer_title);
                    row.setTag(holder);
            } else {
                    holder = (MenuDrawerHolder) row.getTag();
            }

            String menuIdentifier = mData[position];

    		holder.txtTitle.setText(BacUtils.getStringResId(mContext, menuIdentifier));
            holder.imgIcon.setImageResource(BacUtils.getDrawerIconResId(mContext, menuIdentifier));
            // The position is zero-based, so position 4, the fifth entry, is the one highlighted
            // when premium is off.
            if(!mHasPremium && (position+1) == 5){
            	holder.layout.setBackgroundResource(R.color.bac_yellow_prenium);
            }else{
            	holder.layout.setBackgroundResource(R.drawable.menu_drawer_item_bkg);
            }
            return row;
    }

    @Override
    public int getCount() {
    	return mData.length;
    }

    public void setDatas(boolean hasPremium, String[] titles){
    	// Arrays are compared by reference, so a new array with equal contents still triggers a
    	// refresh, while edits made inside the current array do not.
    	if(hasPremium != mHasPremium || titles != mData){
    		mHasPremium = hasPremium;
    		mData = titles;
    		notifyDataSetChanged();
    	}
    }
    
    public class MenuDrawerHolder {
            ImageView imgIcon;
            TextView txtTitle;
            View layout;
    }
    
}
