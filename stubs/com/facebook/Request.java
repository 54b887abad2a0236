package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x Request (the served 3.20+ SDK hides publishInstallAsync): only
 * its completion callback is used, and no request is ever sent.
 */
public class Request {

    private Request() {
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
