package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x Response: the answer handed to a Request.Callback. The stand-in
 * sends nothing, so a response carries no data.
 */
public class Response {

    Response() {
    }
}
