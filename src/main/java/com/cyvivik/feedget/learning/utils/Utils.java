package com.cyvivik.feedget.learning.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;

/**
 * Small helpers shared by the learning screens.
 */
public class Utils {

    /**
     * (Re)starts the cursor loader of the given id in the activity's loader manager, so the data is
     * queried again with the given arguments.
     */
    public static Loader<Cursor> restartLoader(FragmentActivity activity, int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
        return activity.getSupportLoaderManager().restartLoader(id, args, callbacks);
    }

    /**
     * Same as {@link #restartLoader(FragmentActivity, int, Bundle, LoaderManager.LoaderCallbacks)} in
     * the fragment's loader manager.
     */
    public static Loader<Cursor> restartLoader(Fragment fragment, int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
        return fragment.getLoaderManager().restartLoader(id, args, callbacks);
    }
}
