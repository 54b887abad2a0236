package com.cyvivik.feedget.learning;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizQuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserQuizTable;

/**
 * Creates the attempts of generated quizzes: each attempt gets its own selection of questions,
 * drawn from the candidates of the generated quiz. In mode 0 the first nb_question candidates are
 * taken; in mode 1 the app selects questions until their ratings reach the generated quiz's
 * total rate.
 */
public abstract class QuizGeneratorEngine {

    public static final int GENERATOR_MODE_NB_QUESTION = 0;
    public static final int GENERATOR_MODE_TOTAL_RATE = 1;

    protected int getGeneratorMode() {
        return GENERATOR_MODE_NB_QUESTION;
    }

    /**
     * Inserts into GeneratedQuizQuestionTable the questions of the new attempt userQuizId.
     */
    protected abstract void selectQuestionsForGeneratedQuizWithTotalRate(ContentResolver cr, int generatedQuizId, int userQuizId);

    /**
     * Creates a new attempt of a generated quiz with its questions, starting now.
     *
     * @return the user quiz id of the attempt, or -1 when it could not be created
     */
    public int createGeneratedQuiz(ContentResolver cr, int generatedQuizId) {
        ContentValues values = new ContentValues();
        values.put("start_time", System.currentTimeMillis());
        Uri userQuizUri = cr.insert(QuizTable.buildUserQuizListUriWithQuizId(generatedQuizId, true), values);
        if (userQuizUri == null) {
            return -1;
        }
        int userQuizId = Integer.parseInt(UserQuizTable.getUserQuizId(userQuizUri));
        if (getGeneratorMode() == GENERATOR_MODE_TOTAL_RATE) {
            selectQuestionsForGeneratedQuizWithTotalRate(cr, generatedQuizId, userQuizId);
        } else {
            selectQuestionsForGeneratedQuizWithNbQuestion(cr, generatedQuizId, userQuizId);
        }
        return userQuizId;
    }

    protected void selectQuestionsForGeneratedQuizWithNbQuestion(ContentResolver cr, int generatedQuizId, int userQuizId) {
        int nbQuestion = (int) readGeneratedQuizValue(cr, generatedQuizId, "generated_quiz.nb_question");
        Cursor candidates = cr.query(QuestionTable.buildQuestionUriWithGeneratedQuizId(generatedQuizId),
                new String[]{"quiz_question.question_fk_id"}, null, null, null);
        if (candidates == null) {
            return;
        }
        Uri uri = GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(generatedQuizId, userQuizId);
        for (int position = 1; position <= nbQuestion && candidates.moveToNext(); position++) {
            ContentValues values = new ContentValues();
            values.put("question_fk_id", candidates.getInt(0));
            values.put("position", position);
            values.put("position_label", String.valueOf(position));
            cr.insert(uri, values);
        }
        candidates.close();
    }

    /**
     * The summed rating of the questions a new attempt of the generated quiz must get.
     */
    protected double getQuestionTotalRateToSelect(ContentResolver cr, int generatedQuizId) {
        return readGeneratedQuizValue(cr, generatedQuizId, "generated_quiz.total_rate");
    }

    private double readGeneratedQuizValue(ContentResolver cr, int generatedQuizId, String column) {
        Cursor c = cr.query(GeneratedQuizTable.buildGeneratedQuizUriWithId(generatedQuizId), new String[]{column}, null, null, null);
        double value = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getDouble(0);
            }
            c.close();
        }
        return value;
    }
}
