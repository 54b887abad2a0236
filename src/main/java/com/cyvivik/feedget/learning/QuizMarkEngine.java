package com.cyvivik.feedget.learning;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Marks a quiz attempt. A question earns the rating of each sub-question whose valid answers are
 * exactly the selected ones; the quiz mark is the earned share of its questions' ratings, on the
 * scale of the quiz's total mark.
 */
public class QuizMarkEngine {

    /**
     * The mark of a question for the selected answer ids (those of other questions are ignored).
     */
    public float calculateQuestionMark(Question question, Set<Integer> selectedAnswerIds) {
        float mark = 0;
        for (Question.SubQuestion subQuestion : question.getSubQuestions()) {
            Set<Integer> selected = new HashSet<Integer>();
            for (Question.Answer answer : subQuestion.getAnswers()) {
                if (selectedAnswerIds != null && selectedAnswerIds.contains(answer.getId())) {
                    selected.add(answer.getId());
                }
            }
            mark += subQuestion.getMark(selected);
        }
        return mark;
    }

    /**
     * The mark of an attempt: userAnswers maps the id of each answered question to its selected
     * answer ids; unanswered questions earn nothing.
     */
    public float calculateQuizMark(Quiz quiz, Map<Integer, Set<Integer>> userAnswers) {
        float earned = 0;
        float maximum = 0;
        for (Question question : quiz.getQuestions()) {
            maximum += question.getMaximumMark();
            if (userAnswers.containsKey(question.getId())) {
                earned += calculateQuestionMark(question, userAnswers.get(question.getId()));
            }
        }
        return maximum > 0 ? earned * calculateMaximumQuestionMark(quiz) / maximum : 0;
    }

    /**
     * The highest mark an attempt can get: the quiz's total mark, or one point per question when
     * the quiz has none.
     */
    public float calculateMaximumQuestionMark(Quiz quiz) {
        return quiz.getTotalMark() > 0 ? quiz.getTotalMark() : quiz.getNbQuestion();
    }
}
