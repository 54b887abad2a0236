package com.cyvivik.feedget.gamification.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Something a user did: who (user id), where (site), when, what (verb) on which entity (type and
 * id), with event-specific extras. Subclasses give the CREATOR and read the fields.
 */
public class UserEvent implements Parcelable {

    protected int mUserId;
    protected String mSite;
    protected long mTimestamp;
    protected String mVerb;
    protected String mEntity;
    protected int mEntityId;
    protected Bundle mExtras;

    public UserEvent(int userId, String site, long timestamp, String verb, String entity, int entityId, Bundle extras) {
        mUserId = userId;
        mSite = site;
        mTimestamp = timestamp;
        mVerb = verb;
        mEntity = entity;
        mEntityId = entityId;
        mExtras = extras;
    }

    protected UserEvent(Parcel in) {
        mUserId = in.readInt();
        mSite = in.readString();
        mTimestamp = in.readLong();
        mVerb = in.readString();
        mEntity = in.readString();
        mEntityId = in.readInt();
        mExtras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUserId);
        dest.writeString(mSite);
        dest.writeLong(mTimestamp);
        dest.writeString(mVerb);
        dest.writeString(mEntity);
        dest.writeInt(mEntityId);
        dest.writeBundle(mExtras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * May be null for events that carry no extras.
     */
    public Bundle getExtras() {
        return mExtras;
    }

    public int getEntityId() {
        return mEntityId;
    }
}
