package com.cyvivik.feedget.rating.sender;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cyvivik.feedget.rating.R;

/**
 * Opens the app's page in the Play Store app.
 */
public class PlayStoreRatingSender implements KTRatingSender {

    @Override
    public boolean sendRating(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // A context that is not an activity can start an activity only with this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_play_store_found, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
