package com.cyvivik.feedget.rating.renderer;

import com.cyvivik.feedget.rating.KTRating;

/**
 * Shows the rating request. Its choices go back to the rating: {@link KTRating#rate()},
 * {@link KTRating#notNow()} or {@link KTRating#never()}.
 */
public interface KTRatingRenderer {

    void show(KTRating rating);
}
