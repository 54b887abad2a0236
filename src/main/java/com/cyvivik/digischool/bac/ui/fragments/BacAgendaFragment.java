/*
 * Lists exams in a sticky-header list with an agenda header view on top, and opens an agenda
 * intent for a tapped exam. Names, dates and durations come from three string-array resources read
 * in parallel, so one index picks one exam from each. onCreateView has to call bindView before it
 * touches mExamView. The header shifts every list position by one relative to the arrays.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.ui.adapters.AgendaExamListAdapter;
import com.cyvivik.digischool.bac.ui.widgets.HeaderAgendaView;
import com.cyvivik.digischool.bac.utils.BacIntentUtils;

public class BacAgendaFragment extends BacGenericFragment implements AdapterView.OnItemClickListener {
	private String[]	mNameArray;
	private String[] mDateArray;
	private String[] mDurationArray;
	private StickyListHeadersListView mExamView;
	
    public BacAgendaFragment() {
    }

    public static BacAgendaFragment newInstance() {
        return new BacAgendaFragment();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView= inflater.inflate(R.layout.fragment_agenda, container, false);
        AgendaExamListAdapter adapter = new AgendaExamListAdapter(getActivity(), R.layout.item_agenda);
        HeaderAgendaView agendaHeader = new HeaderAgendaView(getActivity());
        // Must run before mExamView is used below; until then the field is still null.
        bindView(fragmentView);
        mNameArray = getActivity().getResources().getStringArray(R.array.exam_name);
        mDateArray = getActivity().getResources().getStringArray(R.array.exam_date);
        mDurationArray = getActivity().getResources().getStringArray(R.array.exam_duration);
        agendaHeader.setContent();
        // The header is added before the adapter is set, so it sits at position 0 and pushes every
        // exam down by one.
        mExamView.addHeaderView(agendaHeader);
        mExamView.setAdapter(adapter);
        mExamView.setOnItemClickListener(this);
        return fragmentView;
	}

	protected void bindView(View view) {
		mExamView = (StickyListHeadersListView) view.findViewById(R.id.examList);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Shift past the list header view, which opens no exam
		if (position == 0) {
			return;
		}
		// For example, tapping list position 3 reads index 2 of each of the three arrays.
		position = position-1;
		Intent agendaIntent = BacIntentUtils.getAgendaIntent(mNameArray[position], mDateArray[position], mDurationArray[position]);
		// getAgendaIntent can return null, and then the tap does nothing.
		if(agendaIntent != null){
			startActivity(agendaIntent);
		}
	}

}
