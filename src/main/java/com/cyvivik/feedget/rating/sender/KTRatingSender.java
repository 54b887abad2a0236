package com.cyvivik.feedget.rating.sender;

import android.content.Context;

/**
 * Where a user who agrees to rate the app is sent.
 */
public interface KTRatingSender {

    /**
     * Opens the rating page; false when it cannot be opened (the user has then been told why).
     */
    boolean sendRating(Context context);
}
