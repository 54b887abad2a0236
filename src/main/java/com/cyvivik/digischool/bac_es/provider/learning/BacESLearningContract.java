/*
 * Sets the inherited static authority, base URI and vendor name of the learning contract to the
 * bac_es values.
 */
package com.cyvivik.digischool.bac_es.provider.learning;

import android.net.Uri;

import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;

public class BacESLearningContract extends BacLearningContract {

	private static final String TAG = BacESLearningContract.class.getSimpleName();

	public static void initAuthority() {
		CONTENT_AUTHORITY = "com.cyvivik.digischool.bac_es.learning.authority";
		// Derived from the authority assigned just above, so these two assignments must keep this
		// order.
		BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
		VENDOR_NAME = "/vnd.com.cyvivik.digischool.bac_es.learning";
	}
}
