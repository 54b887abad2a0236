/*
 * Carries the outcome of an access request: an unchanging pair of access state and optional user
 * interaction, flattened to a Parcel and rebuilt from it. The state travels as its enum constant
 * name and comes back through valueOf, so both sides must share the same ContentAccessState
 * constants.
 */
package com.cyvivik.feedget.contentaccess;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an access request: the state of the content and, when closed, the interaction to show
 * to the user (may be null).
 */
public class ContentAccessStatus implements Parcelable {

    private final ContentAccessState mState;
    private final ContentAccessUserInteraction mUserInteraction;

    public ContentAccessStatus(ContentAccessState state, ContentAccessUserInteraction userInteraction) {
        mState = state;
        mUserInteraction = userInteraction;
    }

    public ContentAccessState getState() {
        return mState;
    }

    public boolean isAccessOpen() {
        return mState == ContentAccessState.AccessStateOpen;
    }

    public ContentAccessUserInteraction getUserInteraction() {
        return mUserInteraction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, state name then interaction, must match the read order in
        // createFromParcel, or unparcelling breaks.
        dest.writeString(mState.name());
        dest.writeParcelable(mUserInteraction, flags);
    }

    public static final Creator<ContentAccessStatus> CREATOR = new Creator<ContentAccessStatus>() {
        @Override
        public ContentAccessStatus createFromParcel(Parcel in) {
            // The interaction's class loader is passed so its Parcelable can be rebuilt, and a
            // null interaction written above reads back as null.
            return new ContentAccessStatus(ContentAccessState.valueOf(in.readString()),
                    (ContentAccessUserInteraction) in.readParcelable(ContentAccessUserInteraction.class.getClassLoader()));
        }

        @Override
        public ContentAccessStatus[] newArray(int size) {
            return new ContentAccessStatus[size];
        }
    };
}
