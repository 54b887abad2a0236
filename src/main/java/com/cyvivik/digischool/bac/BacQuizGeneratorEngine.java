/*
 * Builds a generated quiz by walking candidate questions and keeping each one whose summed
 * sub-question rating still fits under a target total. Users with premium draw from all questions
 * of the generated quiz, and others only from the not-premium type. The chosen questions are
 * inserted with positions 1, 2, 3 and so on, in a single batch, and only when the running total
 * lands exactly on the target; otherwise nothing is written.
 */
package com.cyvivik.digischool.bac;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.cyvivik.feedget.learning.QuizGeneratorEngine;
import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.ArrayList;

public class BacQuizGeneratorEngine extends QuizGeneratorEngine {

    private static String TAG = BacQuizGeneratorEngine.class.getSimpleName();
    private static boolean DEBUG_MODE = false;


    @Override
    protected int getGeneratorMode() {
        return 1;
    }


    @Override
    protected void selectQuestionsForGeneratedQuizWithTotalRate(ContentResolver cr, int generatedQuizId, int userQuizId) {
        // 1. select question list for generated quiz table
        // 2. get all questions order by subQuestion rate
        double questionTotalRateToSelect = getQuestionTotalRateToSelect(cr, generatedQuizId);

        // Needs the running BacApplication, because premium ownership decides which question pool
        // the query reads.
        BacAppProductEngine appProductEngine = (BacAppProductEngine) ((BacApplication) BacApplication.getInstance()).getAppProductEngine();
        boolean hasPremium = appProductEngine.hasPremiumProduct();
        Uri selectedQuestionUri = null;
        if (hasPremium) {
            selectedQuestionUri = LearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizId(generatedQuizId);
        } else {
            selectedQuestionUri = LearningContract.QuestionTable.buildQuestionUriWithGeneratedQuizIdAndType(generatedQuizId, BacConfig.QUIZ_TYPE_NOT_PREMIUM);
        }
        // Column 0 is read below as the question id and column 1 as that question's rating total.
        String[] projection = new String[]{"quiz_question.question_fk_id", "SUM(sub_question.rating)"};
        // No sort order is passed, so the order in which questions are tried is left to the
        // provider.
        Cursor selectedQuestion = cr.query(selectedQuestionUri, //Uri
                projection,//projection
                null,//selection
                null,//selectionArgs
                null);//sortOrder

        if (selectedQuestion != null && selectedQuestion.moveToFirst()) {
            ArrayList<ContentProviderOperation> insertGeneratedQuizQuestionOperation = new ArrayList<>();

            int selectedQuestionId;
            double questionRate;
            double rate = 0;
            // Positions start at 1 and grow only for accepted questions, so labels stay contiguous
            // even when questions are skipped.
            int position = 1;
            boolean wantedRateReached = false;
            do {
                selectedQuestionId = selectedQuestion.getInt(0);
                questionRate = selectedQuestion.getDouble(1);
                // A question that would push the total past the target is skipped, not treated as
                // the end. For example, with a target of 10 and rates 6, 5 and 4: 6 is taken, 5 is
                // skipped since 11 > 10, and 4 is taken, giving 10 at positions 1 and 2.
                if ((rate + questionRate) <= questionTotalRateToSelect) {
                    // add question to selected question
                    rate += questionRate;
                    ContentValues values = new ContentValues();
                    values.put("question_fk_id", selectedQuestionId);
                    values.put("position", position);
                    values.put("position_label", String.valueOf(position));
                    Uri uri = LearningContract.GeneratedQuizQuestionTable.buildGeneratedQuizQuestionListUriWithGeneratedQuizId(generatedQuizId, userQuizId);
                    ContentProviderOperation.Builder insertGeneratedQuizQuestion = ContentProviderOperation.newInsert(uri);
                    insertGeneratedQuizQuestion.withValues(values);
                    insertGeneratedQuizQuestionOperation.add(insertGeneratedQuizQuestion.build());
                    position++;
                }

                // Questions are only added while the total stays at or below the target, so this
                // becomes true only when the total equals the target. With a target of 10 and
                // rates 6 and 5 it never does, and the loop ends with the cursor.
                if (rate >= questionTotalRateToSelect) {
                    wantedRateReached = true;
                }
            } while (!wantedRateReached && selectedQuestion.moveToNext());
            selectedQuestion.close();
            // Drops the whole selection when the target was not reached, so the generated quiz
            // gets no questions from this call.
            if (!wantedRateReached) {
                if (DEBUG_MODE) {
                    Log.e(TAG, "Impossible to generated Quiz for the asked totalQuiz rate askedRate= " + questionTotalRateToSelect + ";  generatedQuizId=" + generatedQuizId + "; reachedRate=" + rate);
                }
                return;
            }

            // apply batch in generate QuizQuestion Table
            try {
                // Inserts all rows together; an empty result or an exception is only logged in
                // debug mode, and the method then returns normally.
                ContentProviderResult[] result = cr.applyBatch(LearningContract.CONTENT_AUTHORITY, insertGeneratedQuizQuestionOperation);
                if (result == null || result.length == 0) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Impossible to insert the selection of question for the generated quiz with id = " + generatedQuizId);
                    }
                }
            } catch (RemoteException e) {
                if (DEBUG_MODE) {
                    Log.e(TAG, "Impossible to insert the selection of question for the generated quiz with id = " + generatedQuizId, e);
                }
            } catch (OperationApplicationException e) {
                if (DEBUG_MODE) {
                    Log.e(TAG, "Impossible to insert the selection of question for the generated quiz with id = " + generatedQuizId, e);
                }
            }
        } else {
            // The cursor can be non-null but empty, so it is still closed here.
            if (selectedQuestion != null) {
                selectedQuestion.close();
            }
            if (DEBUG_MODE) {
                Log.e(TAG, "selectQuestionForGeneratedQuiz() - Impossible to select some questions");
            }

        }
    }
}
