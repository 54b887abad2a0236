/*
 * Loads every trophy, with its images and the user's achieved flag, as a cursor ordered by id. The
 * short constructor keeps only trophies that are not hidden.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.digischool.bac.provider.gamification.BacGamificationContract;

public class TrophyListCursorLoader extends CursorLoader {

	/**
	 * Unlike TrophyCursorLoader, hidden trophies are left out here even if already achieved.
	 */
	private static final String mSelection = "trophy.hidden=0";

	public TrophyListCursorLoader(final Context context){
		this(context,mSelection,null);
	}

	/**
	 * A given selection fully replaces the hidden=0 filter. Null lists hidden trophies too.
	 */
	public TrophyListCursorLoader(final Context context,final String selection,String[] selectionArgs){
		super(context, BacGamificationContract.TrophyTable.buildTrophyUri(), PROJ_LIST.COLS, selection, selectionArgs, "id");
	}

	public static interface PROJ_LIST {

		static final String[] COLS = new String[]{
			"trophy._id AS _id",
			"trophy.name",
			"trophy.image_fk_id",
			"trophy.image_locked_fk_id",
			"user_trophy.achieved"
		};

		/**
		 * Positions in COLS. ACHIEVED is last here but at index 3 in TrophyCursorLoader, so the
		 * two PROJ interfaces must not be mixed.
		 */
		int ID = 0;
		int NAME = 1;
		int IMAGE_FK_ID = 2;
		int IMAGE_LOCKED_FK_ID = 3;
		int ACHIEVED = 4;


	}
}
