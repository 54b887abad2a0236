package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizTable;

/**
 * The generated quizzes with the user's latest attempt of each, columns of GeneratedQuizTable.PROJ_LIST.
 */
public class GeneratedQuizListCursorLoader extends CursorLoader {

    public GeneratedQuizListCursorLoader(Context context) {
        super(context, GeneratedQuizTable.buildGeneratedQuizListUri(), GeneratedQuizTable.PROJ_LIST.COLS, null, null,
                "generated_quiz.position ASC");
    }
}
