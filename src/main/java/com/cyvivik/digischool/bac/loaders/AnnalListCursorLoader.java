/*
 * Loads the list of annals for one category as a cursor. The category id is turned into a string
 * for the URI builder, and rows are ordered by annals.id.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;

public class AnnalListCursorLoader extends CursorLoader {

	public AnnalListCursorLoader(final Context context,final int categoryID) {
		super(context, BacLearningContract.AnnalTable.buildAnnalUriListWithCategory(String.valueOf(categoryID)), PROJ_FULL.COLS, null, null, "annals.id");
	}

	public static interface PROJ_FULL {

		static final String[] COLS = new String[]{
			"id AS _id",
			"category_fk_id",
			"title",
			"category_fk_id",
			"year",
			"type",
			"media_url"
		};

		/**
		 * Each constant is a position in COLS, so reordering COLS means updating these. Position 3
		 * repeats category_fk_id and has no constant, which is why ANNAL_YEAR is 4.
		 */
		int ID = 0;
		int ANNAL_CATEGORY = 1;
		int ANNAL_TITLE = 2;
		int ANNAL_YEAR = 4;
		int ANNAL_TYPE = 5;
		int ANNAL_MEDIA = 6;

	}
}
