package com.cyvivik.feedget.appproduct.util;

/**
 * Outcome of a billing operation: the store's response code (0 = success) and a message.
 */
public class IabResult {

    protected final int mResponse;
    protected final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
