/*
 * Shows the lead form one step at a time. onCreate parses the raw definition into a LeadForm once,
 * displayStep builds a LeadFieldWrapper per field of the current step and links children to their
 * parents, and onClick validates the shown wrappers before moving on or sending. Sending calls
 * LeadOperationService.createUser with the values of every step; the create-user end broadcast
 * comes back to onUserSent, which leaves the screen or re-enables the button. Date fields get
 * their value through the date picker contract in onDateSet.
 */
package com.cyvivik.feedget.aklead.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.activities.LeadFormActivity;
import com.cyvivik.feedget.aklead.ui.dialogs.DatePickerDialogFragment;
import com.cyvivik.feedget.aklead.ui.views.LeadDateFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadListFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadTextFieldWrapper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lead form (res/raw/lead_form.json), one step at a time. A step goes on only when all its
 * shown fields are valid; the last one sends the form through LeadOperationService. The
 * fragment is retained, so the values survive a rotation.
 */
public class LeadFormFragment extends SherlockFragment implements DatePickerDialogFragment.DatePickerDialogFragmentContract, View.OnClickListener {

    /**
     * Also the tag under which LeadFormActivity adds this fragment.
     */
    public static final String TAG = LeadFormFragment.class.getSimpleName();

    protected LeadForm mForm;
    /**
     * Index into the form's steps; because the instance is retained, onCreateView redraws this
     * same step after a rotation.
     */
    protected int mStep = 0;
    /**
     * True while a send is outstanding; displayStep reads it so a redrawn button stays disabled.
     */
    protected boolean mSending = false;
    protected ViewGroup mFieldsLayout;
    protected Button mNextButton;
    /**
     * Wrappers of the shown step only, rebuilt by displayStep.
     */
    protected final ArrayList<LeadFieldWrapper> mWrappers = new ArrayList<LeadFieldWrapper>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LeadOperationService.ACTION_CREATE_USER.equals(intent.getStringExtra(LeadOperationService.EXTRA_OPERATION))) {
                onUserSent((LeadOperationResponse) intent.getSerializableExtra(LeadOperationService.EXTRA_RESPONSE));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        try {
            // The whole resource is collected as bytes before decoding, so a multi-byte UTF-8
            // character split across two 2048-byte reads still decodes correctly.
            InputStream in = getResources().openRawResource(R.raw.lead_form);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            mForm = new LeadForm(new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            // Without a readable definition the fragment cannot show anything, so creation fails
            // outright.
            throw new IllegalStateException("Lead form definition unreadable", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lead_fragment_form, container, false);
        mFieldsLayout = (ViewGroup) view.findViewById(R.id.lead_fields);
        mNextButton = (Button) view.findViewById(R.id.lead_next);
        mNextButton.setOnClickListener(this);
        displayStep(mStep);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(LeadOperationService.ACTION_OPERATION_END));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    protected void displayStep(int step) {
        mStep = step;
        mFieldsLayout.removeAllViews();
        mWrappers.clear();
        // Parents are looked up only among fields already seen in this step, so a parent must come
        // before its child in the step's array; a parent placed later or in another step leaves
        // the child unlinked.
        HashMap<String, LeadFieldWrapper> wrappersById = new HashMap<String, LeadFieldWrapper>();
        for (LeadField field : mForm.getSteps().get(step)) {
            LeadFieldWrapper wrapper = createWrapper(field);
            wrappersById.put(field.getIdentifier(), wrapper);
            LeadFieldWrapper parent = field.getParentIdentifier() == null ? null : wrappersById.get(field.getParentIdentifier());
            if (parent != null) {
                parent.addSubFieldWrapper(wrapper);
            }
            mWrappers.add(wrapper);
        }
        // Views are created only after every link is made.
        for (LeadFieldWrapper wrapper : mWrappers) {
            wrapper.createFieldView();
        }
        // With three steps, index 2 shows the send label and indices 0 and 1 show next.
        mNextButton.setText(step == mForm.getSteps().size() - 1 ? R.string.lead_form_send : R.string.lead_form_next);
        mNextButton.setEnabled(!mSending);
        if (getActivity() instanceof LeadFormActivity) {
            ((LeadFormActivity) getActivity()).onDisplayFormAtPosition(step);
        }
    }

    protected LeadFieldWrapper createWrapper(LeadField field) {
        switch (field.getType()) {
            case LIST_ITEM:
                return new LeadListFieldWrapper(field, mFieldsLayout, mForm.getLists());
            case DATE:
                return new LeadDateFieldWrapper(field, mFieldsLayout, mForm.getLists(), this);
            default:
                return new LeadTextFieldWrapper(field, mFieldsLayout, mForm.getLists());
        }
    }

    @Override
    public void onClick(View v) {
        boolean valid = true;
        // The loop does not stop at the first invalid field: every wrapper is refreshed and
        // checked.
        for (LeadFieldWrapper wrapper : mWrappers) {
            wrapper.refreshFieldView();
            valid &= wrapper.getField().isValid();
        }
        if (!valid) {
            Toast.makeText(getActivity(), R.string.lead_form_invalid, Toast.LENGTH_SHORT).show();
        } else if (mStep < mForm.getSteps().size() - 1) {
            displayStep(mStep + 1);
        } else {
            mSending = true;
            mNextButton.setEnabled(false);
            // getValues gathers the activated fields of all steps, not only the shown one.
            LeadOperationService.createUser(getActivity(), mForm.getValues());
        }
    }

    protected void onUserSent(LeadOperationResponse response) {
        // On success navigateUp finishes the activity; on failure the button is enabled again for
        // a retry.
        mSending = false;
        if (response.getStatus() == LeadOperationService.LeadOperationStatus.SUCCES) {
            if (getActivity() instanceof LeadFormActivity) {
                ((LeadFormActivity) getActivity()).navigateUp();
            }
        } else {
            mNextButton.setEnabled(true);
            Toast.makeText(getActivity(), R.string.lead_form_send_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDateSet(long timeInMillis, LeadField field) {
        // The field is matched by identifier, and the cast assumes only date fields reach this
        // callback.
        for (LeadFieldWrapper wrapper : mWrappers) {
            if (wrapper.getField().getIdentifier().equals(field.getIdentifier())) {
                ((LeadDateField) wrapper.getField()).setUserValue(timeInMillis);
                wrapper.updateValue();
            }
        }
    }

    @Override
    public void onDateDismiss(LeadField field) {
        // The value, if any, was set by onDateSet.
    }
}
