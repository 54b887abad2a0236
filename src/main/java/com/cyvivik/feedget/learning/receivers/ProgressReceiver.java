package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;

/**
 * Base of the app's receiver of the progress events that the library broadcasts under the actions
 * of LearningProgressEngine, with its EXTRA_* keys. The app declares it in its manifest.
 */
public abstract class ProgressReceiver extends BroadcastReceiver {
}
