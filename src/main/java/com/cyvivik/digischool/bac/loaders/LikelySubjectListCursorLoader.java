/*
 * Loads likely subjects for a category given as a string id. It takes both the URI and the
 * projection from the contract's LikelySubjectTable, and sorts rows by category_fk_id.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;

public class LikelySubjectListCursorLoader extends CursorLoader {

	public LikelySubjectListCursorLoader(final Context context,final String categoryID){
		super(context, BacLearningContract.LikelySubjectTable.buildLikelySubjectListUriWithCategory(categoryID), BacLearningContract.LikelySubjectTable.PROJ_FULL.COLS, null, null, "category_fk_id");
	}
		
}
