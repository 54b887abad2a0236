/*
 * Binds trophy rows from a cursor whose columns are read by index: 0 id, 1 name, 2 unlocked image,
 * 3 locked image and 4 achieved flag. Each row is a TrophyView that reports its clicks back to
 * this adapter. The adapter turns the trophy id into a list position by scanning the cursor, then
 * forwards both to the registered AdapterView.OnItemClickListener.
 */
package com.cyvivik.digischool.bac.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyvivik.digischool.bac.ui.widgets.TrophyView;

public class TrophyCursorAdapter extends CursorAdapter implements TrophyView.OnItemTrophyClickListener {
	private static final boolean DEBUG_MODE = false;
	private static final String TAG = TrophyCursorAdapter.class.getSimpleName();
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mListener = listener;
	}
	AdapterView.OnItemClickListener mListener;

	protected final LayoutInflater mInflater;

	public TrophyCursorAdapter(Context context) {
		this(context, null);
	}

	public TrophyCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);
		mInflater = LayoutInflater.from(context);
	}
	
    @Override
	public long getItemId(int position) {
        // Uses column 0 as the item id, and falls back to 0 when the data is invalid, there is no
        // cursor or the position cannot be reached.
        return mDataValid && mCursor != null
        		&& mCursor.moveToPosition(position) ? mCursor
                .getLong(0) : 0;
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		TrophyView view = new TrophyView(mContext);
		view.setOnItemTrophyClickListener(this);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int id = cursor.getInt(0);
		String name = cursor.getString(1);
		String image_fkid = cursor.getString(2);
		String image_Locked_fkid = cursor.getString(3);
		int isAchivied = cursor.getInt(4);
		
		// Only the value 1 counts as achieved; any other value shows the locked image.
		String image = isAchivied == 1 ? image_fkid : image_Locked_fkid;
		((TrophyView)view).setContent(id, name, image, isAchivied);
		view.setTag(cursor.getPosition());
	}

	@Override
	public void onItemTrophyClick(View v, int id) {
		if(mListener != null){
			// The parent argument is passed as null, so the listener cannot rely on it.
			mListener.onItemClick(null, v, getItemPositionFromId(id), id);
		}
	}
	
	public int getItemPositionFromId(int id){
		int count = 0;
        // A linear scan from the first row that moves the shared cursor, so its position
        // afterwards is wherever the scan stopped. An id that is never matched returns 0, the same
        // as the first row.
        if (mDataValid && mCursor != null && mCursor.moveToFirst()) {
            do {
            	int idItem = mCursor.getInt(0);
            	if(id == idItem){
            		return count;
            	}
				count++;
            } while (mCursor.moveToNext());
        }
        return 0;
	}
	
	public int getItemIsAchieved(int position){
		  // Reads column 4 of the row, or 0 when the row cannot be reached, which bindView would
		  // also treat as not achieved.
		  return mDataValid && mCursor != null && mCursor.moveToPosition(position) ? mCursor
	                .getInt(4) : 0;
		
	}
	
}
