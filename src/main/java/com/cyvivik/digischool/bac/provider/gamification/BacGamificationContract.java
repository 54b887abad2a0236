/*
 * Points the inherited gamification contract at this app's own content authority and defines the
 * trophy tables, their column names and their content URIs. initAuthority overwrites the inherited
 * static CONTENT_AUTHORITY, BASE_CONTENT_URI and VENDOR_NAME. TrophyTable's static finals are
 * built from those values when the class is first loaded, so initAuthority must run before
 * TrophyTable is first used. Otherwise the trophy URIs and MIME types keep the superclass values.
 */
package com.cyvivik.digischool.bac.provider.gamification;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyvivik.feedget.gamification.provider.GamificationContract;

public class BacGamificationContract extends GamificationContract {

	private static final String TAG = BacGamificationContract.class.getSimpleName();

	public static final String PATH_TROPHY = "trophy";
	
	
	/**
	 * Assigns the shared statics and logs them at debug level; calling it again re-assigns the
	 * same values.
	 */
	public static void initAuthority() {
		CONTENT_AUTHORITY = "com.cyvivik.digischool.bac.gamification.authority";
		BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
		VENDOR_NAME = "/vnd.com.cyvivik.digischool.bac.gamification";
		
		Log.d(TAG, "CONTENT_AUTHORITY=[" + CONTENT_AUTHORITY + "]");
		Log.d(TAG, "BASE_CONTENT_URI=[" + BASE_CONTENT_URI + "]");
		Log.d(TAG, "VENDOR_NAME=[" + VENDOR_NAME + "]");
	}

	protected interface TrophyColumns {
		String ID = "id";
		String NAME = "name";
		String DESCRIPTION = "description";
		String HIDDEN = "hidden";
		String IMAGE_FK_ID = "image_fk_id";
		String IMAGE_LOCKED_FK_ID = "image_locked_fk_id";
	}

	protected interface UserTrophyColumns {
		String TROPHY_FK_ID = "trophy_fk_id";
		String USER_FK_ID   = "user_fk_id";
		String ACHIEVED     = "achieved";
	}

	/**
	 * Combines both column sets so that queries joining trophy and user_trophy can name every
	 * column through one class.
	 */
	public static class TrophyTable implements TrophyColumns, UserTrophyColumns, BaseColumns {
		
		public static final String DEFAULT_SORT = 
				Tables.TROPHY+"."+TrophyColumns.NAME + " ASC";
		
		public static Uri buildTrophyUri() {
			return CONTENT_URI;
		}
		
		public static Uri buildTrophyUriWithId(int id) {
			return CONTENT_URI.buildUpon()
					.appendPath(String.valueOf(id))
					.build();
		}

		public static String getTrophyId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
		
		/**
		 * Built once, when TrophyTable is first loaded, from whatever BASE_CONTENT_URI holds at
		 * that moment.
		 */
		private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_TROPHY)
				.build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + VENDOR_NAME + '.' + PATH_TROPHY;
		public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + VENDOR_NAME + '.' + PATH_TROPHY;
		
	}
	
    public interface Tables {
        String TROPHY = "trophy";
        String USER_TROPHY = "user_trophy";
    }
	
	
}
