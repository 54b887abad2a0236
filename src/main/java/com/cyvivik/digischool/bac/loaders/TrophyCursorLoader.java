/*
 * Loads one trophy by id, with the user's achieved flag and image references, sorted by name. The
 * short constructor applies a visibility filter. The long one takes any selection in its place.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.digischool.bac.provider.gamification.BacGamificationContract;

public class TrophyCursorLoader extends CursorLoader {

	// Visible trophies, plus hidden ones the user has already achieved
	private static final String mSelection =
			"trophy.hidden=0 OR (trophy.hidden=1 AND user_trophy.achieved=1)";


	/**
	 * Uses the default filter with no args, since that filter has no '?' placeholders.
	 */
	public TrophyCursorLoader(final Context context,final int trophyId){
		this(context,trophyId,mSelection,null);
	}

	/**
	 * A selection passed here replaces the default filter rather than adding to it. Null applies
	 * no filter beyond the id in the URI.
	 */
	public TrophyCursorLoader(final Context context,final int trophyId,final String selection,String[] selectionArgs){
		super(context, BacGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId), PROJ_FULL.COLS, selection, selectionArgs, "trophy.name ASC" );
	}

	public static interface PROJ_FULL {

		static final String[] COLS = new String[]{
			"trophy._id AS _id",
			"trophy.name",
			"trophy.description",
			"user_trophy.achieved",
			"trophy.image_fk_id",
			"trophy.image_locked_fk_id"
		};

		/**
		 * Positions in COLS. ACHIEVED comes from user_trophy, while the two image ids are foreign
		 * keys on trophy.
		 */
		int ID = 0;
		int NAME = 1;
		int DESCRIPTION = 2;
		int ACHIEVED = 3;
		int IMAGE_FK_ID = 4;
		int IMAGE_LOCKED_FK_ID = 5;
	}
}
