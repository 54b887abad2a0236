/*
 * Shows a date field's value as formatted text and opens a date picker when the text is tapped.
 * createFieldView inflates the view and calls fillFieldView, which finds the value TextView,
 * registers this wrapper as its click listener and then refreshes it. Each refresh first applies
 * the base visibility and error-icon state, then writes either the placeholder or the formatted
 * date. A tap passes the host fragment, the field and this wrapper to
 * DatePickerDialogFragment.showDialog.
 */
package com.cyvivik.feedget.aklead.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.ui.dialogs.DatePickerDialogFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows a date field as a text; a tap opens the date dialog, whose result goes to the host
 * fragment (a DatePickerDialogFragmentContract).
 */
public class LeadDateFieldWrapper extends LeadFieldWrapper implements View.OnClickListener {

    protected final SherlockFragment mHost;
    protected TextView mValueView;

    public LeadDateFieldWrapper(LeadField field, ViewGroup parent, HashMap<String, LeadList> listsById, SherlockFragment host) {
        super(field, parent, listsById);
        mHost = host;
    }

    @Override
    public void fillFieldView() {
        mValueView = (TextView) mFieldView.findViewById(R.id.lead_field_value);
        mValueView.setOnClickListener(this);
        refreshFieldView();
    }

    @Override
    public void refreshFieldView() {
        super.refreshFieldView();
        // mValueView stays null until fillFieldView has run, so an earlier refresh only updates
        // visibility and the error icon.
        if (mValueView != null) {
            long date = ((LeadDateField) mField).getUserValue();
            // Only -1 counts as "no date" and shows the placeholder; any other value, 0 included,
            // is read as epoch milliseconds and shown in the device locale's long date format.
            mValueView.setText(date == -1 ? mField.getPlaceHolder() : DateFormat.getDateInstance(DateFormat.LONG).format(new Date(date)));
        }
    }

    @Override
    public void onClick(View v) {
        DatePickerDialogFragment.showDialog(mHost, mField, this);
    }
}
