/*
 * Maps relative PDF paths to local files under a pdf folder in the external files directory, and
 * takes the remote base URL from string resources.
 */
package com.cyvivik.digischool.bac;

import android.content.Context;
import android.net.Uri;

import com.cyvivik.digischool.bac.utils.BacUtils;

import java.io.File;

public class BacPdfDownloadEngine {

    public String getBaseUrl() {
        return BacApplication.getInstance().getString(R.string.pdf_base_url);
    }

    public String getMainDirectory() {
        return "pdf";
    }

    /**
     * Builds externalDir/pdf/relativeUrl; returns null when the external files directory is
     * unavailable, and getFilePath turns that null into an empty string.
     */
    public Uri getFileUri(Context c, String relativeUrl) {
        File dir = BacUtils.getExternalFilesDirectory(c);
        if (dir == null) {
            return null;
        } else {
            Uri uri = Uri.fromFile(dir);
            // appendPath encodes relativeUrl as a single segment; getPath later gives back the
            // decoded path.
            uri = uri.buildUpon().appendPath(getMainDirectory()).appendPath(relativeUrl).build();
            return uri;
        }

    }

    /**
     * An empty path when the external files directory is unavailable.
     */
    public String getFilePath(Context c, String relativeUrl) {
        Uri uri = getFileUri(c, relativeUrl);
        return uri == null ? "" : uri.getPath();
    }

}
