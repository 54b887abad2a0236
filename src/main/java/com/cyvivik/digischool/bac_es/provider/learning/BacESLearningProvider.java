/*
 * Content provider for bac_es learning content. onCreate sets the bac_es authority, takes the
 * shared database from BacESLearningDatabase.getInstance, then builds the URI matcher from that
 * authority.
 */
package com.cyvivik.digischool.bac_es.provider.learning;

import android.content.Context;

import com.cyvivik.digischool.bac.provider.learning.BacLearningProvider;

public class BacESLearningProvider extends BacLearningProvider {
	
    private static final String TAG = BacESLearningProvider.class.getSimpleName();

	
	@Override
	public boolean onCreate() {
		BacESLearningContract.initAuthority();
		
        Context context = getContext();
        mDatabase = BacESLearningDatabase.getInstance(context, BacESLearningDatabase.DATABASE_LEARNING_VERSION, BacESUserLearningDatabase.DATABASE_VERSION);
        
        sUriMatcher = buildUriMatcher(BacESLearningContract.CONTENT_AUTHORITY);
        return true;
	}
	
}
