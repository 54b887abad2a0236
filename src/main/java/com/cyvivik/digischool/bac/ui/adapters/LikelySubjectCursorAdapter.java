package com.cyvivik.digischool.bac.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;

/**
 * Likely subjects of a category, one row per subject showing its content
 * (LikelySubjectTable.PROJ_FULL).
 */
public class LikelySubjectCursorAdapter extends CursorAdapter {

    protected final LayoutInflater mInflater;

    /**
     * Starts without a cursor; the loader or the probability filter gives one.
     */
    public LikelySubjectCursorAdapter(Context context) {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_likely_subject, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.subject_content)).setText(
                cursor.getString(BacLearningContract.LikelySubjectTable.PROJ_FULL.SUBJECT_CONTENT));
    }
}
