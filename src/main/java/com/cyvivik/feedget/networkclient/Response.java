package com.cyvivik.feedget.networkclient;

/**
 * Result of a GenericHttpClient request. A request that could not reach the server has the status
 * code 0. A status of 400 or more is an error too.
 */
public class Response {

    protected final int mStatusCode;
    protected final long mFileSize;
    protected final String mContent;
    protected final String mDiskPath;

    public Response(int statusCode, long fileSize, String content, String diskPath) {
        mStatusCode = statusCode;
        mFileSize = fileSize;
        mContent = content;
        mDiskPath = diskPath;
    }

    public boolean isError() {
        return mStatusCode == 0 || mStatusCode >= 400;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Content-Length announced by the server, or 0 when unknown or on failure.
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * The body read in memory (get and post), or null.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * The file written by getAndWriteToDisk, or null when nothing was written.
     */
    public String getDiskPath() {
        return mDiskPath;
    }
}
