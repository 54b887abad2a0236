package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;

/**
 * A condition that grants the access to the contents of a restriction, with the user interaction
 * to show for each access state (Parcelable ContentAccessUserInteraction keyed by
 * ContentAccessState.literalValue()).
 */
public abstract class ContentAccessRule {

    protected final Bundle mInteractionsByState;

    protected ContentAccessRule(Bundle interactionsByState) {
        mInteractionsByState = interactionsByState;
    }

    /**
     * True when this rule opens the access for the given user.
     */
    public abstract boolean isAccessGranted(int userId);

    public ContentAccessUserInteraction getUserInteraction(ContentAccessState state) {
        return mInteractionsByState == null ? null
                : (ContentAccessUserInteraction) mInteractionsByState.getParcelable(state.literalValue());
    }
}
