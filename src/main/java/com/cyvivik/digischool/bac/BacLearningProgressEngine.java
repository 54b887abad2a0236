/*
 * Supplies the action strings for learning events, each made from the application's package name,
 * a dot and a fixed suffix. For example, a package named a.b gives a.b.ACTION_QUIZ_START, so the
 * actions differ between installed packages.
 */
package com.cyvivik.digischool.bac;

import com.cyvivik.feedget.learning.LearningProgressEngine;

public class BacLearningProgressEngine extends LearningProgressEngine {

    /**
     * Requires BacApplication.getInstance() to return the running application.
     */
    private static String getPackagePrefix() {
        return BacApplication.getInstance().getPackageName() + ".";
    }

    @Override
    public String getOpenCategoryAction() {
        return getPackagePrefix() + "ACTION_CATEGORY_OPEN";
    }

    @Override
    public String getUpdateQuizProgressCategoryAction() {
        return getPackagePrefix() + "ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";
    }

    @Override
    public String getChangeStateCategoryAction() {
        return getPackagePrefix() + "ACTION_CATEGORY_CHANGE_STATE";
    }

    @Override
    public String getOpenLessonAction() {
        return getPackagePrefix() + "ACTION_LESSON_OPEN";
    }

    @Override
    public String getStartQuizAction() {
        return getPackagePrefix() + "ACTION_QUIZ_START";
    }

    @Override
    public String getPauseQuizAction() {
        return getPackagePrefix() + "ACTION_QUIZ_PAUSE";
    }

    @Override
    public String getEndQuizAction() {
        return getPackagePrefix() + "ACTION_QUIZ_END";
    }

    /**
     * Not an override; an extra action used for sharing a score.
     */
    public String getShareMarkAction() {
        return getPackagePrefix() + "ACTION_SHARE_SCORE";
    }

}
