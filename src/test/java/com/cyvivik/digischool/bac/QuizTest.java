/*
 * Robolectric tests for quiz lists, taking a quiz, the result and review screens, and the
 * generated mega-quiz, then for the rules behind them: mark against pass mark, best mark kept,
 * premium lock, next quiz and restart. Screens are opened and clicked through LearningScreensTest
 * helpers. The helpers here find question fragments by id, collect a page's answer buttons, press
 * dialog buttons and read attempts back from the content provider. takeQuiz1 plays a full attempt
 * of quiz 1 and is shared by the result and review tests.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.digischool.bac.loaders.BacQuizListCursorLoader;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizListActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizSummaryDetailActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizSummaryOverviewActivity;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizQuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserQuizTable;
import com.cyvivik.feedget.learning.ui.QuestionFragment;
import com.cyvivik.feedget.learning.ui.QuizDetailActivity;
import com.cyvivik.feedget.learning.ui.QuizEndFragment;
import com.cyvivik.feedget.learning.utils.IntentUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import standin.PlayBilling;

import static com.cyvivik.digischool.bac.LearningScreensTest.click;
import static com.cyvivik.digischool.bac.LearningScreensTest.home;
import static com.cyvivik.digischool.bac.LearningScreensTest.list;
import static com.cyvivik.digischool.bac.LearningScreensTest.open;
import static com.cyvivik.digischool.bac.LearningScreensTest.sent;
import static com.cyvivik.digischool.bac.LearningScreensTest.subtitle;
import static com.cyvivik.digischool.bac.LearningScreensTest.target;
import static com.cyvivik.digischool.bac.LearningScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quiz lists, taking a quiz, its result and review, the mega-quiz; then the rules they
 * rest on (mark against pass mark, lock, next quiz, restart).
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Some tests pay for premium; clearing the flag keeps later tests locked.
     */
    @After
    public void unpaid() {
        PlayBilling.setPaidForTest("premiumpack", false);
    }

    /** A quiz row: its texts and the name of the icon it shows. */
    static String row(Activity activity, int position) {
        // getChildAt counts laid-out rows, so the position is relative to the rows on screen. The
        // state icon is read unless it is hidden, in which case the rate icon is read instead.
        View row = list(activity).getChildAt(position);
        ImageView icon = (ImageView) row.findViewById(R.id.row_quiz_state_iv);
        if (icon.getVisibility() != View.VISIBLE) {
            icon = (ImageView) row.findViewById(R.id.row_quiz_rate_iv);
        }
        return texts(row) + icon(icon);
    }

    static String icon(ImageView image) {
        // Gives the resource entry name the drawable was created from, such as icon_quiz_new.
        return image.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * Question id 0 selects the quiz end fragment, and any other id selects the QuestionFragment
     * whose argument matches; null when none is attached.
     */
    static Fragment fragment(FragmentActivity activity, int questionId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The conditional operator binds more loosely than &&, so the instanceof test and the
            // argument check together form the else branch.
            if (questionId == 0 ? fragment instanceof QuizEndFragment : fragment instanceof QuestionFragment
                    && fragment.getArguments().getInt(QuestionFragment.EXTRA_QUESTION_ID) == questionId) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Collects depth-first in layout order, so index i in the result is the answer's place on the
     * page as answer() uses it.
     */
    static List<CompoundButton> answers(View view, List<CompoundButton> out) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof CompoundButton) {
                out.add((CompoundButton) child);
            }
            answers(child, out);
        }
        return out;
    }

    /** Checks the answers at these places on a question's page, then presses its button. */
    static List<CompoundButton> answer(FragmentActivity quiz, int questionId, int... checked) throws Exception {
        View page = fragment(quiz, questionId).getView();
        List<CompoundButton> buttons = answers(page, new ArrayList<CompoundButton>());
        for (int i : checked) {
            // performClick toggles, so an index listed twice ends up unchecked.
            buttons.get(i).performClick();
        }
        // Validate is pressed once per call. In a quiz corrected by question, the first press
        // shows the correction and a second press moves on.
        page.findViewById(R.id.learning_quiz_question_validate).performClick();
        Host.settle();
        return buttons;
    }

    /** Presses a button of the dialog shown. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.settle();
    }

    /** Validates these questions (by question) without an answer, then goes on. */
    static void blank(FragmentActivity quiz, int... questionIds) throws Exception {
        // Two calls per question: the first validates with nothing checked and the second moves
        // past the correction. This fits quizzes corrected by question, not the mega-quiz, which
        // advances at once.
        for (int id : questionIds) {
            answer(quiz, id);
            answer(quiz, id);
        }
    }

    static String end(FragmentActivity quiz) {
        View page = fragment(quiz, 0).getView();
        // The texts of the rate block followed by the end image's name, e.g. "7| /
        // |10|quiz_score_final_good".
        return texts(page.findViewById(R.id.quiz_rate_rl)) + icon((ImageView) page.findViewById(R.id.learning_quiz_end_image));
    }

    /** The latest attempt of a category's quiz: end time, mark, best mark. */
    static float[] attempt(int categoryId, int row) {
        // Rows are ordered by position in the category. Columns 6, 9 and 10 of the list projection
        // are read as end time, current mark and best mark, with the end time held as a float.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(QuizTable.buildQuizListUriWithCategoryId(categoryId),
                BacQuizListCursorLoader.PROJ_LIST.COLS, null, null, "category_quiz.position");
        c.moveToPosition(row);
        float[] values = {c.getLong(6), c.getFloat(9), c.getFloat(10)};
        c.close();
        return values;
    }

    static BacQuizListActivity quizzes(int categoryId) throws Exception {
        Host.settle();
        return open(IntentUtils.getQuizListIntentWithCategoryId(categoryId));
    }

    /** Quiz 1 taken from its list: q1 half right (2 of 5), q2 right (5). */
    static FragmentActivity takeQuiz1() throws Exception {
        // Quiz 1 has two questions, hence "1 / 2". On question 1, answers 0 and 5 are checked: 3
        // is a valid answer left unchecked and 5 a wrong one, as the colours show. The mark is 2
        // after question 1, and question 2 adds 5, for 7 of 10.
        FragmentActivity quiz = open(click(quizzes(1), 0));
        assertTrue(texts(quiz.getWindow().getDecorView()).contains("1 / 2|"));
        List<CompoundButton> buttons = answer(quiz, 1, 0, 5);
        // validated by question: locked, the valid answers shown, the mark kept, no auto advance
        assertFalse(buttons.get(0).isEnabled());
        assertEquals(quiz.getResources().getColor(R.color.learning_quiz_valid_answer), buttons.get(3).getCurrentTextColor());
        assertEquals(quiz.getResources().getColor(R.color.learning_quiz_wrong_answer), buttons.get(5).getCurrentTextColor());
        // The mark is stored before the quiz ends: the current mark of attempt row 0 already reads
        // 2.
        assertEquals(2f, attempt(1, 0)[1], 0.01);
        answer(quiz, 1);
        answer(quiz, 2, 0, 1, 2);
        answer(quiz, 2);
        return quiz;
    }

    @Test
    public void quizListWithLock() throws Exception {
        Activity list = open(click(home(2), 0));
        assertEquals("PHILOSOPHIE", subtitle(list));
        assertEquals("La conscience|icon_quiz_new", row(list, 0));
        assertEquals("Le désir|icon_quiz_premium", row(list, 1));
        // a locked quiz asks to buy premium
        assertNull(click(list, 1));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent buy = shadowOf(list).getNextStartedActivity();
        assertEquals(BacHomeActivity.class.getName(), target(buy));
        assertEquals(5, buy.getIntExtra(BacHomeActivity.EXTRA_DRAWER_ENTRY_ID, 0));
        Intent quiz = click(list, 0);
        assertEquals(1, quiz.getIntExtra(QuizDetailActivity.EXTRA_QUIZ_ID, 0));
        assertEquals(0, quiz.getIntExtra(QuizDetailActivity.EXTRA_USER_QUIZ_ID, -1));

        // a lesson's quizzes, titled with the lesson; leaving the screen resets that title
        list = open(IntentUtils.getQuizListIntentWithLessonId(3, 3));
        assertEquals("LA PREMIÈRE GUERRE MONDIALE", subtitle(list));
        assertEquals("1914-1918 : approfondissement|icon_quiz_premium", row(list, 1));
        LearningScreensTest.sLast.pause().stop().destroy();
    }

    @Test
    public void takeQuizAndResult() throws Exception {
        FragmentActivity quiz = takeQuiz1();
        // 2 plus 5 gives 7 of 10, shown with the good image. The attempt has an end time, and both
        // its current and best marks are 7.
        assertEquals("7| / |10|quiz_score_final_good", end(quiz));
        float[] attempt = attempt(1, 0);
        assertTrue(attempt[0] > 0 && attempt[1] == 7f && attempt[2] == 7f);
        assertTrue(sent("com.cyvivik.digischool.bac.ACTION_QUIZ_END"));
        // share the mark
        shadowOf(quiz).clickMenuItem(R.id.share);
        Intent share = shadowOf(quiz).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("7"));
        // Returning RESULT_OK from the share intent is what sends the share-score broadcast.
        shadowOf(quiz).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(sent("com.cyvivik.digischool.bac.ACTION_SHARE_SCORE"));
        // the next quiz is a premium one: the content-access dialog, no quiz
        TextView next = (TextView) fragment(quiz, 0).getView().findViewById(R.id.learning_quiz_end_next);
        // The next quiz is locked while unpaid, so clicking it shows the access dialog and starts
        // nothing.
        assertEquals("Quiz suivant : Le désir", next.getText().toString());
        next.performClick();
        Host.settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }

    @Test
    public void reviewFinishedQuiz() throws Exception {
        FragmentActivity quiz = takeQuiz1();
        fragment(quiz, 0).getView().findViewById(R.id.learning_quiz_end_summary).performClick();
        Intent intent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(BacQuizSummaryOverviewActivity.class.getName(), target(intent));
        Activity overview = open(intent);
        assertEquals("Correction", subtitle(overview));
        // Question 1 is wrong (2 of 5) and question 2 right, as answered in takeQuiz1.
        assertEquals("1. Descartes et le cogito|Faux|2. La conscience et l'inconscient|Juste|", texts(list(overview)));
        intent = click(overview, 0);
        assertEquals(BacQuizSummaryDetailActivity.class.getName(), target(intent));
        FragmentActivity detail = open(intent);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("1 / 2|"));
        List<CompoundButton> buttons = answers(fragment(detail, 1).getView(), new ArrayList<CompoundButton>());
        // The detail page restores the checked answers 0 and 5 and locks them, and the unchecked
        // valid answer 3 is coloured as valid.
        assertTrue(buttons.get(0).isChecked() && buttons.get(5).isChecked() && !buttons.get(3).isChecked());
        assertFalse(buttons.get(3).isEnabled());
        assertEquals(detail.getResources().getColor(R.color.learning_quiz_valid_answer), buttons.get(3).getCurrentTextColor());
    }

    @Test
    public void megaQuiz() throws Exception {
        Activity list = home(3);
        assertEquals("Bac blanc|icon_quiz_new", row(list, 0));
        FragmentActivity quiz = open(click(list, 0));
        // questions drawn up to the total rate (20) from what a non-premium user may see (type 2)
        List<String> questions = questions(quiz.getSupportFragmentManager().getFragments().get(0).getArguments()
                .getInt(QuizDetailActivity.EXTRA_USER_QUIZ_ID));
        assertEquals("[1:2, 2:2, 5:2, 6:2]", new TreeSet<String>(questions).toString());
        // validated at the end of the quiz: no correction shown, straight to the next question
        for (String question : questions) {
            int id = Integer.parseInt(question.split(":")[0]);
            // Only question 1 gets answers, 0 and 3. Every button stays enabled, since this quiz
            // is not corrected per question, and each call moves straight on.
            List<CompoundButton> buttons = id == 1 ? answer(quiz, id, 0, 3) : answer(quiz, id);
            assertTrue(buttons.get(0).isEnabled());
        }
        // The answers give 5 of 20 with the bad image, and the next quiz offered is the express
        // one.
        assertEquals("5| / |20|quiz_score_final_bad", end(quiz));
        assertEquals("Quiz suivant : Bac blanc express",
                ((TextView) fragment(quiz, 0).getView().findViewById(R.id.learning_quiz_end_next)).getText().toString());
    }

    @Test
    public void rules_markAgainstPassMarkAndRestart() throws Exception {
        Host.settle();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // An attempt that has only a start time shows as in progress in the list.
        values.put("start_time", 1000L);
        // The URI returned by the insert is turned into the attempt id, and that id into the
        // attempt URI used by the update.
        Uri attempt = UserQuizTable.buildUserQuizUriWithId(Integer.parseInt(UserQuizTable.getUserQuizId(
                resolver.insert(QuizTable.buildUserQuizListUriWithQuizId(1, false), values))));
        assertEquals("La conscience|icon_quiz_inprogress", row(quizzes(1), 0));
        values.put("end_time", 2000L);
        values.put("current_mark", 4f);
        values.put("best_mark", 4f);
        resolver.update(attempt, values, null, null);
        Activity list = quizzes(1);
        // Ended with a mark of 4 of 10, the attempt shows the ko icon, so 4 is below the pass
        // mark.
        assertEquals("La conscience|4|/|10|icon_quiz_ko", row(list, 0));
        // a finished quiz: "see my result" goes back to it, "restart" starts a new attempt
        assertNull(click(list, 0));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Integer.parseInt(attempt.getLastPathSegment()),
                shadowOf(list).getNextStartedActivity().getIntExtra(QuizDetailActivity.EXTRA_USER_QUIZ_ID, 0));
        click(list, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(0, restart.getIntExtra(QuizDetailActivity.EXTRA_USER_QUIZ_ID, -1));
        // exactly the pass mark passes
        FragmentActivity quiz = open(restart);
        // Question 1 is left blank and question 2 gets answers 0, 1 and 2, worth 5. The result is
        // shown as good in the quiz and ok in the list, so 5 of 10 is exactly the pass mark.
        blank(quiz, 1);
        answer(quiz, 2, 0, 1, 2);
        answer(quiz, 2);
        assertEquals("5| / |10|quiz_score_final_good", end(quiz));
        assertEquals("La conscience|5|/|10|icon_quiz_ok", row(quizzes(1), 0));
        // restarted from the result page, a lower mark keeps the best one
        fragment(quiz, 0).getView().findViewById(R.id.learning_quiz_end_restart).performClick();
        Host.settle();
        // The restart dialog's positive button starts a new attempt. Both questions left blank
        // score 0 of 10, yet the list keeps the best mark of 5.
        press(AlertDialog.BUTTON_POSITIVE);
        quiz = open(shadowOf(quiz).getNextStartedActivity());
        blank(quiz, 1, 2);
        assertEquals("0| / |10|quiz_score_final_bad", end(quiz));
        assertEquals("La conscience|5|/|10|icon_quiz_ok", row(quizzes(1), 0));
    }

    @Test
    public void rules_premiumOpensLockedQuizzesAndNextQuiz() throws Exception {
        // The product is paid before the list opens, so quiz 2 shows as new instead of premium.
        PlayBilling.setPaidForTest("premiumpack", true);
        Activity list = quizzes(1);
        assertEquals("Le désir|icon_quiz_new", row(list, 1));
        FragmentActivity quiz = open(click(list, 0));
        blank(quiz, 1, 2);
        fragment(quiz, 0).getView().findViewById(R.id.learning_quiz_end_next).performClick();
        Host.settle();
        // Going to the next quiz starts quiz 2 and finishes the current quiz.
        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertEquals(2, next.getIntExtra(QuizDetailActivity.EXTRA_QUIZ_ID, 0));
        assertTrue(quiz.isFinishing());
        // the last quiz of the category has no next one
        quiz = open(next);
        // Quiz 2 holds questions 3 and 4 and is the last quiz of category 1, so its end page hides
        // the next link.
        blank(quiz, 3, 4);
        assertEquals(View.GONE, fragment(quiz, 0).getView().findViewById(R.id.learning_quiz_end_next).getVisibility());
        // a premium mega-quiz draws from every question
        ContentResolver resolver = quiz.getContentResolver();
        // A mega-quiz attempt is generated directly for category 1 while premium. Questions of
        // type 3 now join the draw, and either question 1 or 2 is picked, so the pattern accepts
        // both.
        int attempt = KTLearningApplication.getInstance().getQuizGeneratorEngine().createGeneratedQuiz(resolver, 1);
        String questions = new TreeSet<String>(questions(attempt)).toString();
        assertTrue(questions, questions.matches("\\[[12]:2, 4:3, 8:3\\]"));
    }

    @Test
    public void rules_leadPackOpensLockedQuizzes() throws Exception {
        Host.settle();
        BacApplication app = (BacApplication) RuntimeEnvironment.getApplication();
        // The lead bonus granted by the background call opens quiz 4, locked row 1 of category 3,
        // without premium.
        assertTrue(((BacLeadEngine) app.getLeadEngine()).giveUserLeadBonusOnBackground(app));
        Activity list = quizzes(3);
        assertEquals("1914-1918 : approfondissement|icon_quiz_new", row(list, 1));
        assertEquals(4, click(list, 1).getIntExtra(QuizDetailActivity.EXTRA_QUIZ_ID, 0));
    }

    /** The questions of a generated attempt in order, "id:type" each. */
    static List<String> questions(int attempt) {
        // Columns 0 and 3 of the question projection are read as id and type; the first argument
        // of the URI builder is fixed at 1 for every attempt.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(GeneratedQuizQuestionTable
                .buildGeneratedQuizQuestionListUriWithGeneratedQuizId(1, attempt), QuestionTable.PROJ_LIST.COLS, null, null, null);
        List<String> questions = new ArrayList<String>();
        while (c.moveToNext()) {
            questions.add(c.getInt(0) + ":" + c.getInt(3));
        }
        c.close();
        return questions;
    }
}
