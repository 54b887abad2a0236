/*
 * Configures the shared media download engine: media are read from assets in UTF-8, and the base
 * URL is left as the parent class defines it.
 */
package com.cyvivik.digischool.bac;

import com.cyvivik.feedget.learning.MediaDownloadEngine;

public class BacMediaDownloadEngine extends MediaDownloadEngine {

    @Override
    public boolean areMediaStoredInAsset() {
        return true;
    }

    @Override
    public String getMediaEncoding() {
        return "UTF-8";
    }

    @Override
    public String getBaseUrl() {
        return super.getBaseUrl();
    }
}
