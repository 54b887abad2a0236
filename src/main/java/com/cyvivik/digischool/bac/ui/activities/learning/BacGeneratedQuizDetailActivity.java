/*
 * Shows a quiz in detail with a fixed configuration and swiping between pages turned off. For
 * generated quizzes, it also tells the home screen to open the generated-quiz list with the drawer
 * closed when the user navigates Up.
 */
package com.cyvivik.digischool.bac.ui.activities.learning;

import android.content.Intent;

import com.cyvivik.digischool.bac.BacAdsEngine;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

public class BacGeneratedQuizDetailActivity extends BacQuizDetailActivity implements BacAdsEngine.AdsEngineListener {

    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        // The quiz has no countdown, no media loaded from the internet and no access to lessons or
        // explanations. Unanswered questions are allowed, validation happens for the whole quiz at
        // once, and auto-advance applies except in validation mode. A next-quiz button is offered.
        QuizConfiguration.Builder quizConfigurationBuilder = new QuizConfiguration.Builder()
                .setIsCountdownEnabled(false)
                .setIsMediaLoadedFromInternet(false)
                .setIsLessonAccessEnabled(false)
                .setIsExplanationAccessEnabled(false)
                .setIsExplanationShownWithoutError(false)
                .setIsNoAnswerAllowed(true)
                .setIsAlwaysAutoAdvanceEnabled(false)
                .setIsAutoAdvanceEnabledExceptInValidationMode(true)
                .setIsReadOnly(false)
                .setIsShowValidAnswerEnabled(false)
                .setValidationMode(Quiz.ValidationMode.ByQuiz)
                .setIsNextQuizButtonEnabled(true)
                .setCanUserChangeExclusiveAnswer(true);
        return quizConfigurationBuilder.build();
    }

    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        // Non-generated quizzes pass the intent on unchanged, leaving the drawer extras to the
        // superclass.
        if (mIsGeneratedQuiz) {
            parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, BacHomeActivity.DRAWER_ENTRY_GENERATED_QUIZ_LIST);
            parentIntent.putExtra(BacHomeActivity.EXTRA_DRAWER_OPEN, false);
        }
        return super.addParentExtrasAndGetIntent(parentIntent);
    }

    @Override
    protected void bindView() {
        super.bindView();
        // This runs after super.bindView(), so swiping is switched off on the pager the superclass
        // binding leaves in mViewPager.
        mViewPager.setIsPagingEnabled(false);
    }

}
