/*
 * Lists learning categories and, on a tap, opens the next screen chosen by the current BacMode. A
 * tap on a child category opens another category list that carries the same mode, so the mode
 * survives the whole drill-down. A tap on any other row gets its target from
 * getQuizListOrLessonListIntent. The mode and category id come in through the arguments that
 * newInstance writes and onCreate reads. onStart shows a tutorial for the plain quiz and lesson
 * modes only.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.ui.activities.BacAnnalsActivity;
import com.cyvivik.digischool.bac.ui.activities.BacLikelySubjectsActivity;
import com.cyvivik.digischool.bac.ui.adapters.BacCategoryCursorAdapter;
import com.cyvivik.digischool.bac.utils.TutorialUtils;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.ui.CategoryListFragment;
import com.cyvivik.feedget.learning.utils.IntentUtils;

public class BacCategoryListFragment extends CategoryListFragment {
	
	
	
	/**
	 * The annals screen receives the id under this key as an int, but the likely subjects screen
	 * receives it as a String, and BacLikelySubjectsFragment reads it with getString.
	 */
	public static final String CATEGORY_ID_SELECTED = "com.cyvivik.digischool.bac.CATEGORY_ID_SELECTED";
	public static final String CATEGORY_NAME_SELECTED = "com.cyvivik.digischool.bac.CATEGORY_NAME_SELECTED";
	
	/**
	 * Each mode has an integer code, 1 to 6, so it can be stored in a Bundle or Intent extra and
	 * turned back into a mode with fromInt.
	 */
	public enum BacMode {
		QUIZ(1), LESSON(2),QUIZ_LEVEL(3),LESSON_LEVEL(4),ANNALS(5),LIKELYSUBJECTS(6);;

		private final int mValue;

		/**
		 * Built once by the static block, keyed by code, so fromInt needs no scan of values().
		 */
		private static final SparseArray<BacMode> intToTypeMap = new SparseArray<BacMode>();

		static {
			for (BacMode type : BacMode.values()) {
				intToTypeMap.put(type.mValue, type);
			}
		}

		private BacMode(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		/**
		 * An unknown code, such as 0 or 7, falls back to QUIZ, so this method never returns null.
		 */
		public static BacMode fromInt(int i) {
			BacMode type = intToTypeMap.get(i);
			if (type == null)
				return QUIZ;
			return type;
		}
	};

	/**
	 * Stays QUIZ when the fragment has no arguments.
	 */
	protected BacMode mMode = BacMode.QUIZ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Récupere les arguments de l'intention
		Bundle args = getArguments();;
		if (args != null) {

			// These keys must match the ones newInstance writes, or the defaults are used.
			mCategoryId = args.getInt(
					"com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID",
					getDefaultCategoryId());
			int mode = args.getInt(
					"com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE",
					CategoryListActivity.Mode.QUIZ.value());
			// Goes through fromInt, so a missing or unrecognised code ends up as QUIZ.
			mMode = BacMode.fromInt(mode);
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAdapter != null) {
			// Récupère le curseur
			Object item = mAdapter.getItem(position);
			if (item != null) {
				Cursor cursor = (Cursor) item;
				if (cursor != null) {
					// Récupère les valeurs courantes
					int currentCategoryId = cursor.getInt(0);
					String currentCategoryTitle = cursor.getString(2);
					Intent intent;
					// The child list gets the mode code as an extra, so it opens in the same mode
					// as this one.
					if (isChildCategory(position)) {
						intent = IntentUtils.getCategoryListIntent(currentCategoryId);
						intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", mMode.value());
					} else {
						// Appel l'activité
						intent = getQuizListOrLessonListIntent(currentCategoryId,currentCategoryTitle);
					}
					startActivity(intent);
				}
			}
		}
	}


	/**
	 * The checks are separate ifs, but the six modes are disjoint, so at most one branch sets the
	 * intent; QUIZ_LEVEL and LESSON_LEVEL share the targets of QUIZ and LESSON.
	 */
	protected Intent getQuizListOrLessonListIntent(int currentCategoryId,String currentCategoryTitle) {
		Intent intent = null;
		if (mMode == BacMode.QUIZ || mMode == BacMode.QUIZ_LEVEL) {
			intent = IntentUtils.getQuizListIntentWithCategoryId(currentCategoryId);
		} 
		
		if (mMode == BacMode.LESSON || mMode == BacMode.LESSON_LEVEL) {
			intent = IntentUtils.getLessonListIntentWithCategoryId(currentCategoryId);
		} 
		if (mMode == BacMode.ANNALS) {
			intent = new Intent(getActivity(), BacAnnalsActivity.class);
			intent.putExtra(CATEGORY_ID_SELECTED, currentCategoryId);
		} 
		if (mMode == BacMode.LIKELYSUBJECTS) {
			intent = new Intent(getActivity(), BacLikelySubjectsActivity.class);
			// The id is turned into a String here, unlike the annals branch, and the title goes
			// along with it.
			intent.putExtra(CATEGORY_ID_SELECTED, String.valueOf(currentCategoryId));
			intent.putExtra(CATEGORY_NAME_SELECTED, currentCategoryTitle);
		} 
		return intent;
	}

	/**
	 * Writes the two argument keys that onCreate reads, with the mode stored as its integer code
	 * (LESSON becomes 2).
	 */
	public static BacCategoryListFragment newInstance(int categoryId,BacMode mode) {
		final BacCategoryListFragment frag = new BacCategoryListFragment();
		Bundle b = new Bundle();
		b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", mode.value());
		frag.setArguments(b);
		return frag;
	}

	
	@Override
	protected void bindView(View view) {
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		// mAdapter is created only here, which is why onItemClick checks it for null.
		mAdapter = new BacCategoryCursorAdapter(getActivity());
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The level, annals and likely subjects modes show no tutorial.
		if (mMode == BacMode.LESSON) {
			TutorialUtils.displayTutorial(getActivity(), R.id.didacticiel_id_lesson);
		} else if (mMode == BacMode.QUIZ) {
			TutorialUtils.displayTutorial(getActivity(), R.id.didacticiel_id_quiz);
		}
	}
	
}
