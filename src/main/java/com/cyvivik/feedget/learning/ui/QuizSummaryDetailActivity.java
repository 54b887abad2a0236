package com.cyvivik.feedget.learning.ui;

import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

/**
 * Read-only review of a finished attempt (extras of QuizDetailActivity), from the question at
 * EXTRA_QUESTION_POSITION: the user's answers with the valid ones, then the result page. Started
 * from the summary overview (KTLearningApplication.getQuizSummaryDetailActivityClass()).
 */
public class QuizSummaryDetailActivity extends QuizDetailActivity {

    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        return new QuizConfiguration.Builder().setIsReadOnly(true).setIsShowValidAnswerEnabled(true)
                .setIsNoAnswerAllowed(true).setValidationMode(Quiz.ValidationMode.ByQuestion).build();
    }
}
