/*
 * Provides one shared learning database for the bac_es app on top of the bac learning database
 * base class. getInstance creates the instance on first use. The two overridden factory methods
 * return the helpers for the asset-backed "learning" database and for the user learning database.
 */
package com.cyvivik.digischool.bac_es.provider.learning;

import android.content.Context;

import com.cyvivik.digischool.bac.provider.learning.BacLearningDatabase;
import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.databases.SQLiteAssetHelper;
import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

public class BacESLearningDatabase extends BacLearningDatabase {	
	
	 public static final int DATABASE_LEARNING_VERSION = 8;

	 
	 /**
	  * Every call after the first returns the existing instance, so version arguments passed later
	  * have no effect. A null context still throws, even when an instance already exists.
	  */
	 public static LearningDatabase getInstance(Context context, int learningDatabaseVersion, int userLearningDatabaseVersion) {
			if (context == null) {
				throw new IllegalArgumentException(
						"Context is null! Databases can't be initialized with null context");
			}
			
			if (mInstance == null) {
				mInstance = new BacESLearningDatabase(context, learningDatabaseVersion, userLearningDatabaseVersion);
			}
			return mInstance;
		}
	 
	 protected BacESLearningDatabase(Context context, int learningDatabaseVersion, int userLearningDatabaseVersion) {
		super(context, learningDatabaseVersion, userLearningDatabaseVersion);
	 }

	@Override
	protected SQLiteAssetHelper createLearningDatabaseHelper(Context context) {
        SQLiteAssetHelper sqliteDatabaseHelper = new SQLiteAssetHelper(context, "learning",
                null, null, mCurrentLearningDatabaseVersion, LEARNING_TABLES, null);
        sqliteDatabaseHelper.setForcedUpgradeVersion(mCurrentLearningDatabaseVersion);
        return sqliteDatabaseHelper;
	}
	
	@Override
	protected UserLearningDatabase createUserLearningDatabaseHelper(Context context) {
		// Uses the fixed USER_LEARNING_CDR_DATABASE_VERSION here, not the
		// userLearningDatabaseVersion that was passed to getInstance.
		return new BacESUserLearningDatabase(context, BacESUserLearningDatabase.USER_LEARNING_CDR_DATABASE_VERSION);
	}

}
