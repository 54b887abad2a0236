package com.cyvivik.feedget.learning.utils;

import android.content.Intent;
import android.net.Uri;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Intents of the learning screens: ACTION_VIEW on a learning content URI, typed with the MIME type
 * the learning provider gives it, so the app's manifest routes each one to its activity. The ids
 * are also given as extras.
 */
public class IntentUtils {

    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    public static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";

    /** Quiz list modes (EXTRA_QUIZ_LIST_MODE): quizzes of a category, quizzes of a lesson. */
    public static final int QUIZ_LIST_MODE_CATEGORY = 0;
    public static final int QUIZ_LIST_MODE_LESSON = 1;

    /**
     * The list of the child categories of a category (0 for the top level).
     */
    public static Intent getCategoryListIntent(int categoryId) {
        return getViewIntent(LearningContract.CategoryTable.buildCategoryListUriWithParentId(categoryId))
                .putExtra(EXTRA_CATEGORY_ID, categoryId);
    }

    public static Intent getQuizListIntentWithCategoryId(int categoryId) {
        return getViewIntent(LearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryId))
                .putExtra(EXTRA_CATEGORY_ID, categoryId)
                .putExtra(EXTRA_QUIZ_LIST_MODE, QUIZ_LIST_MODE_CATEGORY);
    }

    /**
     * The quizzes linked to a lesson.
     */
    public static Intent getQuizListIntentWithLessonId(int categoryId, int lessonId) {
        return getViewIntent(LearningContract.QuizTable.buildQuizListUriWithLessonId(lessonId))
                .putExtra(EXTRA_CATEGORY_ID, categoryId)
                .putExtra(EXTRA_LESSON_ID, lessonId)
                .putExtra(EXTRA_QUIZ_LIST_MODE, QUIZ_LIST_MODE_LESSON);
    }

    public static Intent getLessonListIntentWithCategoryId(int categoryId) {
        return getViewIntent(LearningContract.LessonTable.buildLessonListUriWithCategoryId(categoryId))
                .putExtra(EXTRA_CATEGORY_ID, categoryId);
    }

    public static Intent getLessonIntent(int categoryId, int lessonId) {
        return getViewIntent(LearningContract.LessonTable.buildLessonUriWithId(lessonId))
                .putExtra(EXTRA_CATEGORY_ID, categoryId)
                .putExtra(EXTRA_LESSON_ID, lessonId);
    }

    private static Intent getViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, KTLearningApplication.getInstance().getContentResolver().getType(uri));
        return intent;
    }
}
