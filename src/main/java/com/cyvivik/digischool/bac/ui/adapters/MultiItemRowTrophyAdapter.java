/*
 * Lays out a flat trophy cursor as list rows of mItemPerRow cells each, so list row r holds cursor
 * positions r*mItemPerRow to r*mItemPerRow+mItemPerRow-1. swapCursor replaces the cursor and
 * refreshes the list, getCount turns the trophy count into a row count, and getView builds or
 * reuses a row and binds each cell from its cursor position. Each cell reports clicks back to this
 * adapter, which maps them to the outer listener. getView and getItemIsAchieved both move the
 * shared cursor's position.
 */
package com.cyvivik.digischool.bac.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyvivik.digischool.bac.loaders.TrophyListCursorLoader;
import com.cyvivik.digischool.bac.ui.widgets.TrophyView;

/**
 * Shows the trophies of a TrophyListCursorLoader cursor as a grid: each list row holds
 * itemPerRow TrophyViews. Clicks report the trophy's cursor position and id.
 */
public class MultiItemRowTrophyAdapter extends BaseAdapter implements TrophyView.OnItemTrophyClickListener {

    protected final Context mContext;
    protected final int mItemPerRow;
    protected final int mSpacing;
    protected Cursor mCursor;
    protected AdapterView.OnItemClickListener mListener;

    /**
     * @param spacing space in px around each trophy
     */
    public MultiItemRowTrophyAdapter(Context context, int itemPerRow, int spacing) {
        mContext = context;
        // Clamped so getCount never divides by zero and each row has at least one cell: 0 or a
        // negative count gives 1.
        mItemPerRow = Math.max(1, itemPerRow);
        mSpacing = spacing;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Like CursorAdapter.swapCursor, the old cursor is returned, not closed.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return old;
    }

    /**
     * @return the achieved flag of the trophy at that cursor position, 0 if there is none
     */
    public int getItemIsAchieved(int position) {
        // Moves the shared cursor, just as getView does.
        return mCursor != null && mCursor.moveToPosition(position) ? mCursor.getInt(TrophyListCursorLoader.PROJ_LIST.ACHIEVED) : 0;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 trophies at 3 per row give (7+2)/3 = 3 rows, the last holding one
        // trophy.
        return mCursor == null ? 0 : (mCursor.getCount() + mItemPerRow - 1) / mItemPerRow;
    }

    @Override
    public Object getItem(int row) {
        return null;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        // A reused view is taken to be a row built below, with exactly mItemPerRow TrophyView
        // children.
        LinearLayout rowLayout = (LinearLayout) convertView;
        if (rowLayout == null) {
            rowLayout = new LinearLayout(mContext);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Half the spacing as padding plus half as each cell's margin gives spacing between
            // cells and at the edges, e.g. 10 gives 5+5; an odd 5 gives 2+2 = 4.
            rowLayout.setPadding(mSpacing / 2, mSpacing / 2, mSpacing / 2, mSpacing / 2);
            for (int i = 0; i < mItemPerRow; i++) {
                TrophyView trophyView = new TrophyView(mContext);
                trophyView.setOnItemTrophyClickListener(this);
                // Zero width with weight 1 splits the row width equally between the cells.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                params.setMargins(mSpacing / 2, mSpacing / 2, mSpacing / 2, mSpacing / 2);
                rowLayout.addView(trophyView, params);
            }
        }
        for (int i = 0; i < mItemPerRow; i++) {
            TrophyView trophyView = (TrophyView) rowLayout.getChildAt(i);
            int position = row * mItemPerRow + i;
            // Returns false past the last trophy, sending the trailing cells of the last row to
            // the else branch.
            if (mCursor.moveToPosition(position)) {
                boolean achieved = mCursor.getInt(TrophyListCursorLoader.PROJ_LIST.ACHIEVED) == 1;
                // A trophy counts as achieved only when the column is exactly 1; otherwise its
                // locked image is shown.
                String image = mCursor.getString(achieved ? TrophyListCursorLoader.PROJ_LIST.IMAGE_FK_ID
                        : TrophyListCursorLoader.PROJ_LIST.IMAGE_LOCKED_FK_ID);
                trophyView.setContent(mCursor.getInt(TrophyListCursorLoader.PROJ_LIST.ID),
                        mCursor.getString(TrophyListCursorLoader.PROJ_LIST.NAME), image, achieved ? 1 : 0);
                // The flat cursor position, not the row, which onItemTrophyClick reads back.
                trophyView.setTag(position);
                trophyView.setVisibility(View.VISIBLE);
            } else {
                // The last row may be incomplete: its empty cells keep their width.
                trophyView.setVisibility(View.INVISIBLE);
            }
        }
        return rowLayout;
    }

    @Override
    public void onItemTrophyClick(View view, int trophyId) {
        if (mListener != null) {
            // No parent AdapterView is passed; the position is the cell's cursor position and the
            // id is the trophy id.
            mListener.onItemClick(null, view, (Integer) view.getTag(), trophyId);
        }
    }
}
