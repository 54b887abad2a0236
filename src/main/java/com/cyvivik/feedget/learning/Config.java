package com.cyvivik.feedget.learning;

/**
 * Build-time settings of a learning app; the app's Config subclass adds its own constants.
 */
public class Config {
}
