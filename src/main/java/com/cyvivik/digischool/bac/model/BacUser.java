package com.cyvivik.digischool.bac.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.User;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Application user stored through the learning content provider. Only the row with id 1 is ever
 * created here.
 */
public class BacUser extends User {

	public static final float DEFAULT_USER_PROGRESS_GAMIFICATION = 0.0f;
	private static final String TAG = BacUser.class.getSimpleName();

					

	/**
	 * Do nothing if {@link BacUser} with Id 1 has already been created. <br/>
	 * Else create it by writing it to the database
	 * 
	 * @param ctx
	 *            The Context to access the {@link ContentResolver}
	 * @param name
	 *            The name of the {@link BacUser} to insert into the
	 *            database
	 * @throws IllegalArgumentException
	 *             if the given {@link Context} is null
	 * @throws IllegalStateException
	 *             if the {@link BacUser} could not be inserted
	 */
	public static void createInitialUser(Context ctx, String name) {
		if (ctx == null) {
			throw new IllegalArgumentException("The given Context is null but is required by this method");
		}
		
		ContentResolver cr = ctx.getContentResolver();
		
		Uri oneUserUri = LearningContract.UserTable.buildUserUriWithId(1);
		Cursor cursor = cr.query(oneUserUri, LearningContract.UserTable.PROJ_FULL.COLS, null, null, null);
		
		// A null cursor is treated like an empty one, so an insert is still attempted.
		if (cursor != null && cursor.moveToFirst()) {
			/*
			 * If there is a first user, do nothing and stop the method
			 */
			cursor.close();
		} else {
			if (cursor != null) cursor.close();
			
			// else write the data into the database
			ContentValues values = new ContentValues();
			values.put("name", name);
	        // New users start with a progress of 0.0.
	        values.put("progress", DEFAULT_USER_PROGRESS_GAMIFICATION);
	        
	        // The insert goes to the id-1 URI, so a later call finds this row and does nothing.
	        // The name is not checked and may be null.
	        Uri userUri = cr.insert(LearningContract.UserTable.buildUserUriWithId(1), values);
	        
			if (userUri == null) {
				throw new IllegalStateException("Impossible to create " + name);
			}
		}
	}
	
}
