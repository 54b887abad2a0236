package com.nullwire.trace;

import android.content.Context;

/**
 * Stand-in for android-remote-stacktrace's ExceptionHandler (not on any registry). The real one
 * saves crash traces and posts them to the given URL; this one installs no handler and sends
 * nothing, so uncaught exceptions reach the platform's default handler.
 */
public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /**
     * Returns whether traces of earlier crashes were found to submit: never, since none are saved.
     */
    public static boolean register(Context context, String url) {
        return false;
    }
}
