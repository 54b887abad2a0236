/*
 * Drives the lead screen from the stored lead user of the current app user. onStart reloads that
 * user and, if there is one, asks LeadOperationService for its server state. The answer comes back
 * as a local broadcast, is filtered by operation and e-mail, and goes to onTaskGetUserStateEnd,
 * which may grant the bonus on a background task. mChecking and mCheckFailed record the check's
 * progress, and refreshView turns the three cases (no user, activated, waiting) into message and
 * button.
 */
package com.cyvivik.feedget.aklead.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.services.LeadOperationService;

/**
 * The lead screen. Without a lead user it offers the form; with one, it asks the lead server for
 * its state on each start (e.g. after the validation link) and gives the bonus once the server
 * reports it activated.
 */
public class LeadAccessFragment extends Fragment implements View.OnClickListener {

    /** The stored lead user of the current app user, or null. */
    protected LeadUser mUser;
    /**
     * True from a state request until its answer is handled; refreshView disables the action
     * button meanwhile.
     */
    protected boolean mChecking;
    protected boolean mCheckFailed;
    protected TextView mMessageView;
    protected Button mActionButton;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String email = intent.getStringExtra(LeadOperationService.EXTRA_EMAIL);
            // Answers for other operations, or for an e-mail that is not the stored user's, are
            // ignored.
            if (LeadOperationService.ACTION_GET_USER_STATE.equals(intent.getStringExtra(LeadOperationService.EXTRA_OPERATION))
                    && mUser != null && mUser.getEmail().equals(email)) {
                LeadOperationResponse response = (LeadOperationResponse) intent.getSerializableExtra(LeadOperationService.EXTRA_RESPONSE);
                onTaskGetUserStateEnd(response.getStatus(), email, response);
            }
        }
    };

    public static LeadAccessFragment newInstance() {
        return new LeadAccessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lead_fragment_access, container, false);
        mMessageView = (TextView) view.findViewById(R.id.lead_message);
        mActionButton = (Button) view.findViewById(R.id.lead_action);
        mActionButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before checkUserState sends its request, so the answer can be received;
        // onStop unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(LeadOperationService.ACTION_OPERATION_END));
        LeadEngine engine = LeadEngine.getInstance();
        // Read again on every start, so a user saved by a successful form send appears on return.
        mUser = engine.getUser(getActivity(), engine.getCurrentUserId());
        if (mUser != null) {
            checkUserState();
        }
        refreshView();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    protected void checkUserState() {
        mChecking = true;
        mCheckFailed = false;
        LeadOperationService.requestUserState(getActivity(), mUser.getEmail());
    }

    protected void refreshView() {
        // Views exist only after onCreateView.
        if (mMessageView == null) {
            return;
        }
        mActionButton.setVisibility(View.VISIBLE);
        mActionButton.setEnabled(!mChecking);
        if (mUser == null) {
            mMessageView.setText(R.string.lead_access_intro);
            mActionButton.setText(R.string.lead_access_fill_form);
        } else if (mUser.isActivated()) {
            mMessageView.setText(R.string.lead_access_activated);
            mActionButton.setVisibility(View.GONE);
        } else {
            // For a user not yet activated, the message is the checking text, the error text, or
            // the waiting text with the e-mail as format argument.
            mMessageView.setText(mChecking ? getString(R.string.lead_access_checking)
                    : getString(mCheckFailed ? R.string.lead_access_error : R.string.lead_access_waiting, mUser.getEmail()));
            mActionButton.setText(R.string.lead_access_check);
        }
    }

    @Override
    public void onClick(View v) {
        // The button opens the form without a user and re-checks a user not yet activated; it is
        // hidden for an activated one.
        if (mUser == null) {
            startActivity(new Intent(getActivity(), LeadEngine.getInstance().getLeadFormActivityClass()));
        } else if (!mUser.isActivated()) {
            checkUserState();
            refreshView();
        }
    }

    /**
     * The server's answer about the lead user. When it reports the user activated while mUser is
     * not, the bonus is given in the background.
     */
    public void onTaskGetUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {
        // The bonus path runs only when the server says activated and the local user is not;
        // mChecking stays true until the task ends, keeping the button disabled.
        if (status == LeadOperationService.LeadOperationStatus.SUCCES && ((LeadUser) response.getContent()).isActivated() && !mUser.isActivated()) {
            final Context context = getActivity().getApplicationContext();
            // The application context and user are captured here for use on the background thread.
            final LeadUser user = mUser;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return LeadEngine.getInstance().activateUserWithBonus(context, user);
                }

                @Override
                protected void onPostExecute(Boolean given) {
                    mChecking = false;
                    // A false result from activateUserWithBonus shows the error message.
                    mCheckFailed = !given;
                    refreshView();
                }
            }.execute();
        } else {
            // Otherwise, for example a user not yet activated or a network error, the check ends
            // and any non-success status shows the error message.
            mChecking = false;
            mCheckFailed = status != LeadOperationService.LeadOperationStatus.SUCCES;
            refreshView();
        }
    }
}
