/*
 * Quiz list screen for the Bac app, built on the shared QuizListFragment. The factories store the
 * generated flag, mode, category and lesson ids as arguments; a category list uses lesson -1 and
 * mode 0. bindView works out whether the user has premium or an unlocked lead product and builds
 * the list adapter with that combined flag. The quiz list loader is chosen by mode and generated
 * flag. In mode 1 a second loader fetches the lesson title and puts it in the hosting
 * BacQuizListActivity's subtitle bar, which is cleared again when that loader resets.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.cyvivik.digischool.bac.BacAppProductEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.BacLeadEngine;
import com.cyvivik.digischool.bac.loaders.BacQuizListCursorLoader;
import com.cyvivik.digischool.bac.loaders.BacQuizListFromLessonCursorLoader;
import com.cyvivik.digischool.bac.loaders.LessonTitleCursorLoader;
import com.cyvivik.digischool.bac.ui.activities.learning.BacLessonDetailActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizListActivity;
import com.cyvivik.digischool.bac.ui.adapters.BacQuizListCursorAdapter;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.ui.QuizListFragment;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Locale;

public class BacQuizListFragment extends QuizListFragment
{

	/*
	 * ================================================== == == == CONSTANTS == == ==
	 * ==================================================
	 */

	protected static final int LOADER_LESSON_TITLE_ID = 1402031615;

	/**
	 * Lead access found in bindView; setAdapterHasPremium ORs it back in so a later premium update
	 * cannot take lead access away.
	 */
	private boolean mHasLead;

	/*
	 * ================================================== == == == FRAGMENT LIFE == == ==
	 * ==================================================
	 */

	public static QuizListFragment newInstance(boolean isGeneratedQuiz, int categoryId)
	{
		return newCategoryInstance(isGeneratedQuiz, categoryId);
	}

	public static QuizListFragment newInstance(boolean isGeneratedQuiz, int categoryId, int lessonId, int mode)
	{
		return newLessonInstance(isGeneratedQuiz, categoryId, lessonId, mode);
	}

	/**
	 * A category list has no lesson: lesson id -1 and mode 0, so onCreateLoader picks a category
	 * or generated loader rather than the lesson one.
	 */
	public static BacQuizListFragment newCategoryInstance(boolean isGeneratedQuiz, int categoryId)
	{
		return newLessonInstance(isGeneratedQuiz, categoryId, -1, 0);
	}

	public static BacQuizListFragment newLessonInstance(boolean isGeneratedQuiz, int categoryId, int lessonId, int mode)
	{
		BacQuizListFragment frag = new BacQuizListFragment();
		Bundle b = new Bundle();
		b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mode);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", lessonId);
		frag.setArguments(b);
		return frag;
	}

	/*
	 * ================================================== == == == UI == == ==
	 * ==================================================
	 */

	@Override
	protected boolean needContentAccessManaging()
	{
		return true;
	}

	@Override
	public boolean canRestartQuiz()
	{
		return true;
	}
	
	@Override
	protected void bindView(View view)
	{
		super.bindView(view);
		
		// Stays false when there is no activity, because the product engine is reached through the
		// activity's application.
		boolean hasPrenium = false;
		if(getActivity() != null)
		{
			BacAppProductEngine productEngine = (BacAppProductEngine) ((BacApplication) getActivity().getApplication()).getAppProductEngine();
			hasPrenium = productEngine.hasPremiumProduct();
		}

		
		// Lead is true only when the lead product exists, is non-consumable and is StateUnlocked
		// for the current user; a missing product or any other state leaves it false.
		boolean hasLead = false;
		if(getActivity() != null)
		{
			BacAppProductEngine productEngine = (BacAppProductEngine) ((BacApplication) getActivity().getApplication()).getAppProductEngine();
			AppProduct product = productEngine.productWithName(BacAppProductEngine.JSON_LEAD_APP_PRODUCT_NAME);
			if(product != null && product instanceof AppProductNotConsumable)
			{
				if(((AppProductNotConsumable)product).getState(BacLeadEngine.getInstance().getCurrentUserId()) == AppProductNotConsumable.AppProductNotConsumableState.StateUnlocked)
					hasLead = true;
				else hasLead = false;
			}
		}
		
		mHasLead = hasLead;
		// The adapter gets a single flag: premium or lead, e.g. no premium but an unlocked lead
		// still gives true.
		mAdapter = new BacQuizListCursorAdapter(getActivity(), mIsGeneratedQuiz, mQuizListMode, hasPrenium || hasLead ? true : false);
		mListView.setAdapter(mAdapter);
	}

	protected void refreshUI()
	{
		// The base refresh runs first; in lesson mode (1) the title loader is restarted as well.
		super.refreshUI();
		// lesson mode: load the lesson title
		if(mQuizListMode == 1)
			Utils.restartLoader(this, LOADER_LESSON_TITLE_ID, null, this);
	}

	/*
	 * ================================================== == == == LOADER == == ==
	 * ==================================================
	 */

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
	{
		Loader loader;
		switch (id)
		{
			case LOADER_QUIZ_LIST_ID:
				setActivityRefreshingState(true);
				// Mode 1 lists the lesson's quizzes whatever the generated flag is; otherwise
				// non-generated lists load by category and generated lists use the generic
				// generated loader.
				loader = mQuizListMode == 1 ? new BacQuizListFromLessonCursorLoader(getActivity(), mLessonId) : !mIsGeneratedQuiz ? new BacQuizListCursorLoader(getActivity(), mCategoryId)
						: new GeneratedQuizListCursorLoader(getActivity());
				break;
			case LOADER_LESSON_TITLE_ID:
				loader = new LessonTitleCursorLoader(getActivity(), mLessonId);
				break;
			default:
				// Ids not handled here, such as the base class's own loaders, go to the
				// superclass.
				loader = super.onCreateLoader(id, bundle);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// The superclass handles its own loaders first; only the lesson title is handled here.
		super.onLoadFinished(loader, cursor);
		switch (loader.getId())
		{
			case LOADER_LESSON_TITLE_ID:
				// title in the subtitle
				if (getActivity() != null && !isDetached() && cursor != null && cursor.moveToFirst())
				{
					// The title is read from column 1 and upper-cased in the default locale; an
					// empty or null title leaves the subtitle unchanged.
					String lessonTitle = cursor.getString(1);
					if (!TextUtils.isEmpty(lessonTitle))
					{
						((BacQuizListActivity) getActivity()).setSubTitle(lessonTitle.toUpperCase(Locale.getDefault()));
						((BacQuizListActivity) getActivity()).setIsDisplayedSubTitleBar(true);
					}
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// When the title loader resets, the subtitle is emptied and its bar hidden, so an old
		// lesson title does not remain.
		super.onLoaderReset(loader);
		switch (loader.getId())
		{
			case LOADER_LESSON_TITLE_ID:
				// reset subtitle
				if (getActivity() != null && !isDetached())
				{
					((BacQuizListActivity) getActivity()).setSubTitle("");
					((BacQuizListActivity) getActivity()).setIsDisplayedSubTitleBar(false);
				}
				break;
		}
	}

	/**
	 * Called when premium status changes after bindView; e.g. hasPremium false with mHasLead true
	 * keeps the adapter in premium mode.
	 */
	public void setAdapterHasPremium(boolean hasPremium)
	{
		((BacQuizListCursorAdapter) mAdapter).setPremium(hasPremium || mHasLead);
	}

}
