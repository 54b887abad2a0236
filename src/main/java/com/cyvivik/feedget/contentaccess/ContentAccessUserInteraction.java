package com.cyvivik.feedget.contentaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What to show the user for an access state: a dialog whose title and message are string resource
 * NAMES of the app, with one button per action Bundle (EXTRA_INTERACTION_TITLE: resource name of the
 * label, EXTRA_INTERACTION_ACTION: a ContentAccessUserInterractionAction value, and for
 * UserActionStartActivity EXTRA_ACTION_CLASS_NAME and EXTRA_ACTION_EXTRAS). The first action is the
 * positive button, the second the negative one, the third the neutral one.
 */
public class ContentAccessUserInteraction implements Parcelable {

    public static final String EXTRA_INTERACTION_TITLE = "com.cyvivik.feedget.contentaccess.EXTRA_INTERACTION_TITLE";
    public static final String EXTRA_INTERACTION_ACTION = "com.cyvivik.feedget.contentaccess.EXTRA_INTERACTION_ACTION";
    public static final String EXTRA_ACTION_CLASS_NAME = "com.cyvivik.feedget.contentaccess.EXTRA_ACTION_CLASS_NAME";
    public static final String EXTRA_ACTION_EXTRAS = "com.cyvivik.feedget.contentaccess.EXTRA_ACTION_EXTRAS";

    public enum ContentAccessUserInterractionAction {
        UserActionCancel(0),
        UserActionStartActivity(1);

        private final int mValue;

        ContentAccessUserInterractionAction(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    private final String mTitleResName;
    private final String mMessageResName;
    private final ArrayList<Bundle> mActions;

    public ContentAccessUserInteraction(String titleResName, String messageResName, ArrayList<Bundle> actions) {
        mTitleResName = titleResName;
        mMessageResName = messageResName;
        mActions = actions != null ? actions : new ArrayList<Bundle>();
    }

    protected ContentAccessUserInteraction(Parcel in) {
        mTitleResName = in.readString();
        mMessageResName = in.readString();
        mActions = new ArrayList<Bundle>();
        in.readTypedList(mActions, Bundle.CREATOR);
    }

    public ArrayList<Bundle> getActions() {
        return mActions;
    }

    /**
     * Shows the interaction as a dialog over the activity.
     */
    public AlertDialog showDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (mTitleResName != null) {
            builder.setTitle(getString(activity, mTitleResName));
        }
        if (mMessageResName != null) {
            builder.setMessage(getString(activity, mMessageResName));
        }
        for (int i = 0; i < mActions.size() && i < 3; i++) {
            final Bundle action = mActions.get(i);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (action.getInt(EXTRA_INTERACTION_ACTION) == ContentAccessUserInterractionAction.UserActionStartActivity.value()) {
                        Intent intent = new Intent();
                        intent.setClassName(activity, action.getString(EXTRA_ACTION_CLASS_NAME));
                        // A running instance of the activity is reused, with the screens above it closed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle extras = action.getBundle(EXTRA_ACTION_EXTRAS);
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                        activity.startActivity(intent);
                    }
                }
            };
            String label = getString(activity, action.getString(EXTRA_INTERACTION_TITLE));
            if (i == 0) {
                builder.setPositiveButton(label, listener);
            } else if (i == 1) {
                builder.setNegativeButton(label, listener);
            } else {
                builder.setNeutralButton(label, listener);
            }
        }
        return builder.show();
    }

    // a string resource of the app package looked up by name; the name itself when absent
    private static String getString(Activity activity, String resName) {
        int id = activity.getResources().getIdentifier(resName, "string", activity.getPackageName());
        return id != 0 ? activity.getString(id) : resName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitleResName);
        dest.writeString(mMessageResName);
        dest.writeTypedList(mActions);
    }

    public static final Creator<ContentAccessUserInteraction> CREATOR = new Creator<ContentAccessUserInteraction>() {
        @Override
        public ContentAccessUserInteraction createFromParcel(Parcel in) {
            return new ContentAccessUserInteraction(in);
        }

        @Override
        public ContentAccessUserInteraction[] newArray(int size) {
            return new ContentAccessUserInteraction[size];
        }
    };
}
