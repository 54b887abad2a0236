/*
 * Provides the bac learning databases through one lazily created shared instance. The instance
 * wires an asset-backed helper for the learning content and a BacUserLearningDatabase for user
 * data.
 */
package com.cyvivik.digischool.bac.provider.learning;

import android.content.Context;

import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.databases.SQLiteAssetHelper;
import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

public class BacLearningDatabase extends LearningDatabase {


    public static final int DATABASE_LEARNING_VERSION = 4;

    /**
     * Only the first call creates the instance; later calls return the same object and ignore the
     * version arguments they pass.
     */
    public static LearningDatabase getInstance(Context ctx, int databaseLearningversion, int databaseLearningUserVersion){

        if(ctx == null){
            throw new IllegalArgumentException("Context is null! Databases can't be initialized with null context");
        }

        if(mInstance == null){
            mInstance = new BacLearningDatabase(ctx, databaseLearningversion, databaseLearningUserVersion);
        }

        return mInstance;
    }


    protected BacLearningDatabase(Context ctx, int databaseLearningversion, int databaseLearningUserVersion) {
        super(ctx, databaseLearningversion, databaseLearningUserVersion);
    }

    @Override
    protected SQLiteAssetHelper createLearningDatabaseHelper(Context ctx){
        // The asset database is named learning, and its forced-upgrade version is set to the same
        // version the helper is created with.
        SQLiteAssetHelper learningDatabaseHelper = new SQLiteAssetHelper(ctx, "learning", null, null, mCurrentLearningDatabaseVersion, LEARNING_TABLES, null);
        learningDatabaseHelper.setForcedUpgradeVersion(mCurrentLearningDatabaseVersion);
        return learningDatabaseHelper;
    }

    @Override
    protected UserLearningDatabase createUserLearningDatabaseHelper(Context ctx){
        // The user version given to getInstance is not used here; the helper takes
        // BacUserLearningDatabase's own version constant.
        return new BacUserLearningDatabase(ctx, BacUserLearningDatabase.USER_LEARNING_CDR_DATABASE_VERSION);
    }

}
