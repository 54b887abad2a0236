/*
 * Binds annal rows from a cursor to a text view with a pictogram, and lets callers read a row's id
 * (column 0) and title (column 2) by position. The two index lookups move the adapter's own
 * cursor, which is the same cursor bindView reads from.
 */
package com.cyvivik.digischool.bac.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;

public class AnnalCursorAdapter extends CursorAdapter {

    protected final LayoutInflater mInflater;

    /**
     * The Constant DEBUG_MODE.
     */
    protected final static boolean DEBUG_MODE = false;
    /**
     * The Constant TAG.
     */
    protected final static String TAG = AnnalCursorAdapter.class.getSimpleName();

    public AnnalCursorAdapter(Context context) {
        // Starts without a cursor and with no flags, so nothing is observed or requeried; a cursor
        // must be supplied before the index lookups are used.
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Instantiates a new annal cursor adapter.
     *
     * @param iContext
     * @param iCursor
     */
    public AnnalCursorAdapter(Context iContext, Cursor iCursor) {
        super(iContext, iCursor, 0);
        mInflater = LayoutInflater.from(iContext);
    }

    public int getIdWithIndex(int index) {
        int iId = -1;

        Cursor c = getCursor();

        // moveToPosition fails for an index outside the cursor, and -1 is then returned; on
        // success the cursor is left at that row.
        if (c.moveToPosition(index)) {
            iId = c.getInt(0);
        }

        return iId;
    }

    public String getTitleWithIndex(int index) {
        String ititle = null;

        Cursor c = getCursor();

        // Returns null when the index is outside the cursor, and otherwise leaves the cursor at
        // that row.
        if (c.moveToPosition(index)) {
            ititle = c.getString(2);
        }

        return ititle;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_annal, parent, false);
        AnnalCursorAdapter.ViewHolder viewHolder = new AnnalCursorAdapter.ViewHolder();
        viewHolder.mName = (TextView) v.findViewById(R.id.name);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AnnalCursorAdapter.ViewHolder viewHolder = (AnnalCursorAdapter.ViewHolder) view.getTag();
        // Set text
        viewHolder.mName.setText(cursor.getString(2));

        // A value of 3 in column 5 selects the corrected pictogram, and any other value selects
        // the plain one. The drawable is set on both paths so a recycled view never keeps the
        // previous one.
        if (cursor.getInt(5) == 3) {
            viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.annales_pdf_picto_corrected, 0, 0, 0);

        } else {
            viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.annales_pdf_picto, 0, 0, 0);
        }

    }

    protected class ViewHolder {
        TextView mName;

    }
}
