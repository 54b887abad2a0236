package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;

/**
 * The generated quiz following a generated quiz (none after the last one), columns of
 * GeneratedQuizTable.PROJ_LIST.
 */
public class NextGeneratedQuizCursorLoader extends CursorLoader {

    public NextGeneratedQuizCursorLoader(Context context, int quizId) {
        super(context, QuizTable.buildNextGeneratedQuizUri(quizId), GeneratedQuizTable.PROJ_LIST.COLS, null, null,
                "generated_quiz.position ASC");
    }
}
