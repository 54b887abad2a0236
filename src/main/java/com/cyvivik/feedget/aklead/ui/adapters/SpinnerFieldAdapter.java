/*
 * Adapts a list of LeadListValue entries to a Spinner, showing each entry's label in the
 * platform's spinner item and drop-down layouts, with the position as item id.
 */
package com.cyvivik.feedget.aklead.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivik.feedget.aklead.models.LeadListValue;

import java.util.ArrayList;

/**
 * Shows the labels of a list field's values in a Spinner.
 */
public class SpinnerFieldAdapter extends BaseAdapter {

    protected final LayoutInflater mInflater;
    protected ArrayList<LeadListValue> mData = new ArrayList<LeadListValue>();

    public SpinnerFieldAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself (callers compare the reference).
     */
    public void setData(ArrayList<LeadListValue> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public ArrayList<LeadListValue> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // A null list, which setData accepts, shows as empty instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the LeadListValue itself, so a Spinner's selected item can be cast back to it.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindLabel(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindLabel(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as is; the cast relies on the platform spinner layouts having
        // a TextView as their root.
        TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
        view.setText(mData.get(position).getLabel());
        return view;
    }
}
