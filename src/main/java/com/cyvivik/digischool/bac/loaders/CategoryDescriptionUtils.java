/*
 * Acts as LoaderManager callbacks that start a CategoryDescriptionCursorLoader for a fixed
 * category, then pass the first row's name and parent id to a listener. The category id and
 * activity are fixed at construction, and only the listener can be swapped. The loader must be
 * started with LOADER_CATEGORY_DESCRIPTION as its id, because every other id is ignored.
 */
package com.cyvivik.digischool.bac.loaders;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public class CategoryDescriptionUtils implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id that the LoaderManager must be given when this object is passed as callbacks.
	 */
	public static final int LOADER_CATEGORY_DESCRIPTION = 1309231452;

	private final FragmentActivity mActivity;
	private final int mCategoryId;

	/**
	 * Can be replaced or set to null at any time. A null listener makes finished loads silently
	 * dropped.
	 */
	private CategoryDescriptionUtils.CategoryDescriptionListener mListener;

	public CategoryDescriptionUtils(final FragmentActivity activity,
									final int categoryId, final CategoryDescriptionListener listener) {
		mActivity = activity;
		mCategoryId = categoryId;
		mListener = listener;
	}

	public void setListener(final CategoryDescriptionListener listener) {
		mListener = listener;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

		Loader<Cursor> loader = null;

		// Unknown ids leave loader as null, and that null is returned to the LoaderManager.
		switch (id) {

			case LOADER_CATEGORY_DESCRIPTION:
				loader = new CategoryDescriptionCursorLoader(mActivity,
						mCategoryId);

				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

		switch (loader.getId()) {

			case LOADER_CATEGORY_DESCRIPTION:
				// moveToFirst returns false on an empty cursor, so a category with no row never
				// reaches the listener. Only the first row is read, even if several match.
				if ((cursor != null) && (cursor.moveToFirst())) {

					if (mListener != null) {
						String categoryName = cursor
								.getString(CategoryDescriptionCursorLoader.PROJ_ITEM.NAME);
						int parentCategoryId = cursor.getInt(CategoryDescriptionCursorLoader.PROJ_ITEM.PARENT_CATEGORY_ID);
						// Reports mCategoryId, the id given at construction, rather than the _id
						// column.
						mListener.onCategoryDescriptionLoaded(mCategoryId,
								categoryName,parentCategoryId);
					}
				}
				break;
		}
	}

	/**
	 * No reference to the cursor is kept, so there is nothing to release when the loader resets.
	 */
	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {

	}

	public interface CategoryDescriptionListener {

		/**
		 * Called when the description of a category has been loaded.
		 *
		 * @param id               the id of category
		 * @param categoryName     the name of the category
         * @param parentCategoryId  the id of the parent category
		 */
		public void onCategoryDescriptionLoaded(final int id,
												final String categoryName, final int parentCategoryId);
	}
}
