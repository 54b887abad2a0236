package com.cyvivik.feedget.learning.ui;

/**
 * Home screen of a learning app. The app's home extends GenericActivity and uses this class's
 * name as its tag.
 */
public class HomeActivity extends GenericActivity {
}
