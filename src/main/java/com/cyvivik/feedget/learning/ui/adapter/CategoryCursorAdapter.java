/*
 * Lists category rows from a cursor as single-line items, each showing the category's name.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Adapter of the category rows (CategoryTable.PROJ_LIST): shows the category name (column 2).
 */
public class CategoryCursorAdapter extends CursorAdapter {

    protected LayoutInflater mInflater;

    public CategoryCursorAdapter(Context context) {
        // Starts with no cursor and no flags, so there is no automatic requery. Rows appear only
        // once the caller swaps or changes in a cursor.
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is not attached to the parent here, because the list view adds the returned view
        // itself.
        return mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(LearningContract.CategoryTable.PROJ_LIST.NAME));
    }
}
