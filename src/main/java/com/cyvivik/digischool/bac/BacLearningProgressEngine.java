package com.cyvivik.digischool.bac;

import com.cyvivik.feedget.learning.LearningProgressEngine;

/**
 * App-specific action names for learning events, all prefixed with the package name.
 */
public class BacLearningProgressEngine extends LearningProgressEngine {

    @Override
    public String getOpenCategoryAction() {
        return "com.cyvivik.digischool.bac.ACTION_CATEGORY_OPEN";
    }

    @Override
    public String getUpdateQuizProgressCategoryAction() {
        return "com.cyvivik.digischool.bac.ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";
    }

    @Override
    public String getChangeStateCategoryAction() {
        return "com.cyvivik.digischool.bac.ACTION_CATEGORY_CHANGE_STATE";
    }

    @Override
    public String getOpenLessonAction() {
        return "com.cyvivik.digischool.bac.ACTION_LESSON_OPEN";
    }

    @Override
    public String getStartQuizAction() {
        return "com.cyvivik.digischool.bac.ACTION_QUIZ_START";
    }

    @Override
    public String getPauseQuizAction() {
        return "com.cyvivik.digischool.bac.ACTION_QUIZ_PAUSE";
    }

    @Override
    public String getEndQuizAction() {
        return "com.cyvivik.digischool.bac.ACTION_QUIZ_END";
    }

    /**
     * Not an override, so only callers that know this subclass can use it.
     */
    public String getShareMarkAction() {
        return "com.cyvivik.digischool.bac.ACTION_SHARE_SCORE";
    }

}
