/*
 * Thin subclass of the bac user learning database that only passes the context and version to its
 * parent. Its version constant copies the generic UserLearningDatabase version.
 */
package com.cyvivik.digischool.bac_es.provider.learning;

import android.content.Context;

import com.cyvivik.digischool.bac.provider.learning.BacUserLearningDatabase;
import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

public class BacESUserLearningDatabase extends BacUserLearningDatabase {

	public final static int USER_LEARNING_CDR_DATABASE_VERSION = UserLearningDatabase.DATABASE_VERSION;
	
	public BacESUserLearningDatabase(Context context, int databaseVersion) {
		super(context, databaseVersion);
	}

}
