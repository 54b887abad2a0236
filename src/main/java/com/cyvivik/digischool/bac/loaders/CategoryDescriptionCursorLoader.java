/*
 * Loads the name and parent id of one category as a cursor, addressed by a URI built from the
 * category id. Rows are sorted by category position.
 */
package com.cyvivik.digischool.bac.loaders;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class CategoryDescriptionCursorLoader extends CursorLoader {

	public CategoryDescriptionCursorLoader(FragmentActivity activity,
										   int categoryId) {
		this(activity, categoryId, null, null);
	}

	/**
	 * The activity is used as the loader's Context. Extra selection and args are combined with the
	 * id-based URI.
	 */
	public CategoryDescriptionCursorLoader(FragmentActivity activity, int categoryId,
										   String selection, String[] selectionArgs) {
		super(activity, LearningContract.CategoryTable
				.buildCategoryUriWithId(categoryId), PROJ_ITEM.COLS,
				selection, selectionArgs, "category.position ASC");
	}

	public interface PROJ_ITEM {

		/**
		 * ID, NAME and PARENT_CATEGORY_ID are positions in this array. CategoryDescriptionUtils
		 * reads NAME and PARENT_CATEGORY_ID by these indexes.
		 */
		static final String[] COLS = new String[]{
				"category.id AS _id", "category.name", "category.parent_id"};

		int ID = 0;
		int NAME = 1;
		int PARENT_CATEGORY_ID = 2;
	}

}
