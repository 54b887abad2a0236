package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.ui.fragments.dialogs.TrophyDetailDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyvivik.digischool.bac.LearningScreensTest.click;
import static com.cyvivik.digischool.bac.LearningScreensTest.home;
import static com.cyvivik.digischool.bac.LearningScreensTest.list;
import static com.cyvivik.digischool.bac.LearningScreensTest.open;
import static com.cyvivik.digischool.bac.LearningScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The bac_es variant, run as the bac_es app (mvn test -Pbac_es): its providers serve the screens, and its
 * progress receiver brings the screens' events to the gamification service and its trophies.
 */
@RunWith(RobolectricTestRunner.class)
public class BacESVariantTest {

    @Test
    public void variantReadsItsProvidersAndWinsTrophiesFromTheScreens() throws Exception {
        Activity home = home(1);
        assertEquals("com.cyvivik.digischool.bac_es.learning.authority", BacLearningContract.CONTENT_AUTHORITY);
        assertEquals("Philosophie|", texts(list(home).getChildAt(0)));
        // reading a lesson wins trophy 1, shown over the lesson
        FragmentActivity lesson = open(click(open(click(home, 0)), 0));
        assertNotNull(lesson.getSupportFragmentManager().findFragmentByTag(TrophyDetailDialogFragment.TAG + 1));
        // finishing a quiz with 7 / 10 wins trophies 3 and 7, shown over the quiz
        FragmentActivity quiz = QuizTest.takeQuiz1();
        assertNotNull(quiz.getSupportFragmentManager().findFragmentByTag(TrophyDetailDialogFragment.TAG + 3));
        assertNotNull(quiz.getSupportFragmentManager().findFragmentByTag(TrophyDetailDialogFragment.TAG + 7));
    }
}
