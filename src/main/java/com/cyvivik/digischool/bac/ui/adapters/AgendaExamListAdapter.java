/*
 * Lists exam names with their formatted dates under a single sticky header, all taken from string
 * array resources. The constructor loads four arrays and converts every date once into mDateList,
 * which getView reads by position alongside mNameArray. Rows and the header inflate the same
 * layout and use the same holder. The header shows the first header strings in white on the
 * title-bar colour, and rows use the reverse scheme.
 */
package com.cyvivik.digischool.bac.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.cyvivik.digischool.bac.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AgendaExamListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context mContext;
    /**
     * Layout inflated for both rows and the header; it must contain the name_exam, date_exam and
     * background views.
     */
    private final int mRessourceId;
    private final LayoutInflater mLayoutInflater;
    private final String[] mNameArray;
    private final String[] mNameHeaderArray;
    private final String[] mDateHeaderArray;

    private final String[] mDateArray;
    private final ArrayList<String> mDateList = new ArrayList<String>();
    private DateFormat mFormatter;

    /**
     * The Constant DEBUG_MODE.
     */
    private final static boolean DEBUG_MODE = false;
    /**
     * The Constant TAG.
     */
    private final static String TAG = AgendaExamListAdapter.class.getSimpleName();


    public AgendaExamListAdapter(Context iContext, int iRessourceIdForView) {
        mContext = iContext;
        mRessourceId = iRessourceIdForView;
        mLayoutInflater = LayoutInflater.from(mContext);
        mNameArray = mContext.getResources().getStringArray(R.array.exam_name);
        mDateArray = mContext.getResources().getStringArray(R.array.exam_date);
        mNameHeaderArray = mContext.getResources().getStringArray(R.array.header_name);
        mDateHeaderArray = mContext.getResources().getStringArray(R.array.header_date);

        initDateList();
    }

    private void initDateList() {

        // French day and month names with a two-digit day of month, giving text in the form "lundi
        // 03 juin".
        mFormatter = new SimpleDateFormat("EEEE dd MMMM", Locale.FRANCE);
        // Each entry is parsed as seconds and multiplied by 1000 for Date's milliseconds, so "60"
        // becomes 60000 ms. A non-numeric entry throws NumberFormatException from the constructor.
        for (int i = 0; i < mDateArray.length; i++) {
            // Dates are stored in seconds
            mDateList.add(mFormatter.format(new Date(Long.parseLong(mDateArray[i]) * 1000)));
        }
    }

    public int getCount() {

        // The row count is the number of names when names and dates line up one to one, since
        // getView indexes both arrays by the same position.
        return (mNameArray.length == mDateArray.length) ? mNameArray.length : -1;
    }


    public Object getItem(int position) {
        // Rows are drawn straight from the arrays, so no item object is exposed and the item id is
        // simply the position.
        return null;
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        AgendaHolder holder;

        // A new view has its child views looked up once and cached in a holder tag; a recycled
        // view reuses that holder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mRessourceId, parent, false);

            holder = new AgendaHolder();
            holder.nameTest = (TextView) convertView.findViewById(R.id.name_exam);
            holder.dateTest = (TextView) convertView.findViewById(R.id.date_exam);
            holder.background = (LinearLayout) convertView.findViewById(R.id.background);
            convertView.setTag(holder);
        } else {
            holder = (AgendaHolder) convertView.getTag();
        }

        holder.nameTest.setText(mNameArray[position]);
        holder.dateTest.setText(mDateList.get(position));
        // Colours are applied on every bind rather than at inflation, so a row's look never
        // depends on what a recycled view showed before.
        holder.nameTest.setTextColor(mContext.getResources().getColor(R.color.sub_title_bar_bkg));
        holder.dateTest.setTextColor(mContext.getResources().getColor(R.color.sub_title_bar_bkg));
        holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        return convertView;
    }


    @Override
    public long getHeaderId(int position) {

        // Every position returns the same id, so the whole list sits under one header.
        return 0;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        AgendaHolder holder;

        if (convertView == null) {
            holder = new AgendaHolder();
            convertView = mLayoutInflater.inflate(mRessourceId, parent, false);
            holder.nameTest = (TextView) convertView.findViewById(R.id.name_exam);
            holder.dateTest = (TextView) convertView.findViewById(R.id.date_exam);
            holder.background = (LinearLayout) convertView.findViewById(R.id.background);
            convertView.setTag(holder);
        } else {
            holder = (AgendaHolder) convertView.getTag();
        }
        // Only the first element of each header array is ever shown.
        holder.dateTest.setText(mDateHeaderArray[0]);
        holder.nameTest.setText(mNameHeaderArray[0]);
        holder.nameTest.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.dateTest.setTextColor(mContext.getResources().getColor(android.R.color.white));
        holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.sub_title_bar_bkg));
        return convertView;
    }

    /**
     * Caches the child views of one inflated row or header view.
     */
    public class AgendaHolder {
        TextView nameTest;
        TextView dateTest;
        LinearLayout background;
    }
}
