/*
 * Handles one kind of intent on the IntentService worker thread: it creates the initial user, then
 * reads back that user's id and passes it to the application's product and content-access engines.
 */
package com.cyvivik.digischool.bac.services;

import android.app.IntentService;
import android.content.Intent;

import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.model.BacUser;

public class InitService extends IntentService {

	private static final String TAG = InitService.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;
	

	public static final String ACTION_INIT_USER  = "com.cyvivik.digischool.bac.ACTION_INIT_USER";

	public InitService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Récupération des actions possibles
			final String initAction = intent.getAction();

			if (ACTION_INIT_USER.equalsIgnoreCase(initAction)) {
				initUser();
			}
		}
	}

	
	protected void initUser() {
		// The id is read only after the user is created, so both engines receive the id of the
		// user just set up.
		BacUser.createInitialUser(getApplicationContext(), "User1");
		
		int userId = BacUser.getUserId();
		((BacApplication) getApplication()).getAppProductEngine().setUserId(userId);
		((BacApplication) getApplication()).getContentAccessEngine().setUserId(userId);
	}

}
