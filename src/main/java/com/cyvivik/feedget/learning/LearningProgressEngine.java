/*
 * Builds and broadcasts the library's progress events. Each send method puts a fixed action and
 * its extras into a new Intent, then hands it to sendProgressEvent, which adds a timestamp and
 * limits delivery to the app's own package. The action getters are instance methods rather than
 * constants, so a subclass can return other action strings and every send method will follow them.
 * getCategoryQuizProgress counts a category's quiz rows in the provider to compute the progress
 * values carried by the update event.
 */
package com.cyvivik.feedget.learning;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Names the actions of the progress events the library broadcasts (the app's ProgressReceiver
 * listens to them) and sends them with their extras.
 */
public class LearningProgressEngine {

    /**
     * Extra keys share the action prefix. Receivers must read each one with the type put here:
     * long for the timestamp, int for ids, float for progress and mark, boolean for the generated
     * flag.
     */
    public static final String EXTRA_TIMESTAMP = "com.cyvivik.feedget.learning.EXTRA_TIMESTAMP";
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_CATEGORY_NEW_QUIZ_PROGRESS = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_NEW_QUIZ_PROGRESS";
    public static final String EXTRA_CATEGORY_OLD_QUIZ_PROGRESS = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_OLD_QUIZ_PROGRESS";
    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_QUIZ_MARK = "com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK";

    /**
     * Prepended to each action suffix below, e.g. getEndQuizAction() yields
     * com.cyvivik.feedget.learning.ACTION_QUIZ_END.
     */
    private static final String ACTION_PREFIX = "com.cyvivik.feedget.learning.";

    public String getOpenCategoryAction() {
        return ACTION_PREFIX + "ACTION_CATEGORY_OPEN";
    }

    public String getUpdateQuizProgressCategoryAction() {
        return ACTION_PREFIX + "ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";
    }

    public String getChangeStateCategoryAction() {
        return ACTION_PREFIX + "ACTION_CATEGORY_CHANGE_STATE";
    }

    public String getOpenLessonAction() {
        return ACTION_PREFIX + "ACTION_LESSON_OPEN";
    }

    public String getStartQuizAction() {
        return ACTION_PREFIX + "ACTION_QUIZ_START";
    }

    public String getPauseQuizAction() {
        return ACTION_PREFIX + "ACTION_QUIZ_PAUSE";
    }

    public String getEndQuizAction() {
        return ACTION_PREFIX + "ACTION_QUIZ_END";
    }

    /**
     * Broadcasts a progress event to the receivers of this app, stamped with the current time when
     * it has no timestamp.
     */
    public void sendProgressEvent(Context context, Intent event) {
        // A missing timestamp reads as the default 0, so a caller-set time is kept and only an
        // absent or zero one gets the current time.
        if (event.getLongExtra(EXTRA_TIMESTAMP, 0) == 0) {
            event.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
        }
        // Setting the package restricts delivery to receivers inside this app, so other installed
        // apps never see these events.
        event.setPackage(context.getPackageName());
        context.sendBroadcast(event);
    }

    public void sendOpenCategoryEvent(Context context, int categoryId) {
        Intent event = new Intent(getOpenCategoryAction());
        event.putExtra(EXTRA_CATEGORY_ID, categoryId);
        sendProgressEvent(context, event);
    }

    public void sendOpenLessonEvent(Context context, int lessonId) {
        Intent event = new Intent(getOpenLessonAction());
        event.putExtra(EXTRA_LESSON_ID, lessonId);
        sendProgressEvent(context, event);
    }

    public void sendUpdateCategoryQuizProgressEvent(Context context, int categoryId, float oldProgress, float newProgress) {
        Intent event = new Intent(getUpdateQuizProgressCategoryAction());
        event.putExtra(EXTRA_CATEGORY_ID, categoryId);
        // The old and new values travel together, so a receiver can see the change a quiz made
        // without querying the provider itself.
        event.putExtra(EXTRA_CATEGORY_OLD_QUIZ_PROGRESS, oldProgress);
        event.putExtra(EXTRA_CATEGORY_NEW_QUIZ_PROGRESS, newProgress);
        sendProgressEvent(context, event);
    }

    public void sendStartQuizEvent(Context context, int quizId, boolean isGeneratedQuiz) {
        Intent event = new Intent(getStartQuizAction());
        event.putExtra(EXTRA_QUIZ_ID, quizId);
        event.putExtra(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        sendProgressEvent(context, event);
    }

    public void sendEndQuizEvent(Context context, int quizId, boolean isGeneratedQuiz, float mark) {
        Intent event = new Intent(getEndQuizAction());
        event.putExtra(EXTRA_QUIZ_ID, quizId);
        event.putExtra(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        event.putExtra(EXTRA_QUIZ_MARK, mark);
        sendProgressEvent(context, event);
    }

    /**
     * Quiz progress of the user in a category: the share (0 to 1) of its quizzes whose attempt is
     * finished. Read it before and after a quiz end for sendUpdateCategoryQuizProgressEvent.
     */
    public float getCategoryQuizProgress(ContentResolver resolver, int categoryId) {
        // Column 0 aliases the quiz id as _id for cursor consumers; column 1 is the attempt end
        // time, of which only its positivity is used below.
        Cursor cursor = resolver.query(LearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryId),
                new String[]{"quiz.id AS _id", "user_quiz.end_time"}, null, null, null);
        // A failed query gives no cursor and is reported as zero progress rather than an error.
        if (cursor == null) {
            return 0;
        }
        int total = cursor.getCount();
        int ended = 0;
        while (cursor.moveToNext()) {
            // An end_time above 0 marks a finished attempt, since the user_quiz default is 0 until
            // the attempt ends.
            if (cursor.getLong(1) > 0) {
                ended++;
            }
        }
        cursor.close();
        // Guards the division for a category with no rows; e.g. 3 ended rows out of 4 gives 0.75.
        return total == 0 ? 0 : (float) ended / total;
    }
}
