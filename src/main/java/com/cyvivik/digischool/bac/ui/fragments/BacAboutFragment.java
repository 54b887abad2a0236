/*
 * Shows an about screen whose contact area opens a mail composer, and hides the cancel button when
 * the layout has one. A click on the contact area builds a plain-text send intent, taking its
 * subject and recipient from string resources, and hands it to the system chooser. If no activity
 * can take the intent, a long toast reports the error.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvivik.digischool.bac.R;

public class BacAboutFragment extends BacGenericFragment implements View.OnClickListener {
    public static final String TAG = BacAboutFragment.class.getSimpleName();
    private RelativeLayout mContact;
    private Button mCancel;

    public BacAboutFragment() {
    }

    public static BacAboutFragment newInstance() {
        return new BacAboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView= inflater.inflate(R.layout.fragment_about, container, false);
        mContact = (RelativeLayout) fragmentView.findViewById(R.id.contact);
        mContact.setOnClickListener(this);
        mCancel = (Button) fragmentView.findViewById(R.id.cancel);
        // The cancel button is optional in the inflated layout, hence the null check before hiding
        // it.
        if (mCancel != null) {
            mCancel.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        if(v == mContact) {
            Intent sendMail = new Intent(android.content.Intent.ACTION_SEND);
            // Resources are read through the activity, so a detached fragment or a missing
            // activity stops here before any lookup.
            if(getActivity() == null || isDetached()) {
                return;
            }
            final Resources res = getActivity().getResources();

            sendMail.setType("text/plain");
            // The subject is a format resource filled in with the app title.
            sendMail.putExtra(Intent.EXTRA_SUBJECT,
                    res.getString(R.string.mail_object,
                            res.getString(R.string.app_title)));
            // EXTRA_EMAIL expects an array of addresses, here holding a single entry.
            sendMail.putExtra(Intent.EXTRA_EMAIL,
                    new String[] {res.getString(R.string.mail_adresse)});
            try {
                // Wrapping the intent in a chooser lets the user pick the sending app; it is
                // started for a result with request code 2.
                startActivityForResult(
                        Intent.createChooser(sendMail,
                                res.getString(R.string.mail_title_diablog)
                                ), 2);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.send_message_application_error,
                        Toast.LENGTH_LONG).show();
            }

        }else if(v == mCancel) {

        }

    }
}
