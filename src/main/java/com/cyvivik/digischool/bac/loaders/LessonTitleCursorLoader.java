/*
 * Loads the id and title of one lesson as a cursor, addressed by a URI built from the lesson id.
 * Rows are sorted by lesson position.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class LessonTitleCursorLoader extends CursorLoader {

	public LessonTitleCursorLoader(final Context context,final int idLesson) {
		super(context, LearningContract.LessonTable.buildLessonUriWithId(idLesson), PROJ_FULL.COLS, null, null, "lesson.position ASC");
	}

	public static interface PROJ_FULL {

		static final String[] COLS = new String[]{
				"lesson.id AS _id",
				"lesson.title",
		};

		/**
		 * Positions in COLS, used with Cursor getters.
		 */
		int ID = 0;
		int TITLE = 1;
	}

}
