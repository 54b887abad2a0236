package com.cyvivik.feedget.learning.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage helpers for the media files.
 */
public class MediaCache {

    /**
     * Free space of the internal storage (the app data partition), in bytes.
     */
    @SuppressWarnings("deprecation")
    public static long getInternalAvailableSpaceInBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }
}
