/*
 * Defines the provider's content URIs, MIME types and query projections, plus helpers that read
 * ids back out of a URI by path position. The table classes copy URI and type values from the
 * authority fields when each class is first loaded, and initTableUris recomputes those copies.
 * Every build method instead reads BASE_CONTENT_URI afresh at call time. Each PROJ_* interface
 * pairs a COLS array with int constants giving positions in it, which the model classes pass to
 * Cursor getters. Whether a quiz is generated travels as the isGeneratedQuiz query parameter, not
 * in the path.
 */
package com.cyvivik.feedget.learning.provider;

import android.net.Uri;

/**
 * URIs, MIME types and column layouts of the learning provider. An app sets its own authority by
 * replacing CONTENT_AUTHORITY, BASE_CONTENT_URI and VENDOR_NAME before its provider builds its
 * matcher; {@link #initTableUris()} (called by LearningProvider.buildUriMatcher) then recomputes
 * the table fields. The build methods read BASE_CONTENT_URI when called.
 */
public class LearningContract {

    /**
     * Not final so that it can be replaced; BASE_CONTENT_URI is computed from it only once, so
     * both must be changed together.
     */
    public static String CONTENT_AUTHORITY = "com.cyvivik.feedget.learning.authority";
    public static Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * Starts with a slash, which becomes the separator between MIME type and subtype in dirType
     * and itemType.
     */
    public static String VENDOR_NAME = "/vnd.com.cyvivik.feedget.learning";

    /**
     * Its value is compared with exactly "true" by QuizTable.isGeneratedQuizUri.
     */
    public static final String PARAM_IS_GENERATED_QUIZ = "isGeneratedQuiz";
    /**
     * Query parameter that carries the question type filter of candidate question URIs.
     */
    public static final String PARAM_TYPE = "type";

    protected static final String PATH_CATEGORY = "category";
    protected static final String PATH_LESSON = "lesson";
    protected static final String PATH_MEDIA = "media";
    protected static final String PATH_USER_LESSON = "user_lesson";
    protected static final String PATH_QUIZ = "quiz";
    protected static final String PATH_USER_QUIZ = "user_quiz";
    protected static final String PATH_QUESTION = "question";
    protected static final String PATH_ANSWER = "answer";
    protected static final String PATH_NEXT = "next";
    protected static final String PATH_GENERATED_QUIZ = "generated_quiz";
    protected static final String PATH_USER = "user";

    /**
     * Recomputes the CONTENT_URI and MIME fields of the table classes from the current authority
     * fields.
     */
    public static void initTableUris() {
        // Only the four table classes holding static URI or type fields appear here; the others
        // have only build methods, which need no refresh. UserTable has no list type, so only its
        // item type is set.
        CategoryTable.CONTENT_URI = uri(PATH_CATEGORY);
        CategoryTable.CONTENT_TYPE = dirType(PATH_CATEGORY);
        CategoryTable.CONTENT_ITEM_TYPE = itemType(PATH_CATEGORY);
        LessonTable.CONTENT_URI = uri(PATH_LESSON);
        LessonTable.CONTENT_TYPE = dirType(PATH_LESSON);
        LessonTable.CONTENT_ITEM_TYPE = itemType(PATH_LESSON);
        QuizTable.CONTENT_URI = uri(PATH_QUIZ);
        QuizTable.CONTENT_TYPE = dirType(PATH_QUIZ);
        QuizTable.CONTENT_ITEM_TYPE = itemType(PATH_QUIZ);
        UserTable.CONTENT_URI = uri(PATH_USER);
        UserTable.CONTENT_ITEM_TYPE = itemType(PATH_USER);
    }

    protected static Uri uri(String... segments) {
        Uri.Builder builder = BASE_CONTENT_URI.buildUpon();
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    protected static String dirType(String path) {
        // For path "quiz" this gives "vnd.android.cursor.dir" followed by VENDOR_NAME and ".quiz";
        // itemType differs only in its "item" prefix.
        return "vnd.android.cursor.dir" + VENDOR_NAME + "." + path;
    }

    protected static String itemType(String path) {
        return "vnd.android.cursor.item" + VENDOR_NAME + "." + path;
    }

    protected static String segment(Uri uri, int index) {
        // Index 0 is the first path segment after the authority; an index past the last segment
        // throws IndexOutOfBoundsException.
        return uri.getPathSegments().get(index);
    }

    private static Uri generated(Uri uri, boolean isGeneratedQuiz) {
        // Only a true flag changes the URI; false returns it untouched, so non-generated URIs
        // carry no query parameter at all.
        return isGeneratedQuiz ? uri.buildUpon().appendQueryParameter(PARAM_IS_GENERATED_QUIZ, "true").build() : uri;
    }

    public static class CategoryTable {
        /**
         * Computed when the class is first loaded, from whatever authority is set at that moment;
         * it stays stale after an authority change until initTableUris runs.
         */
        public static Uri CONTENT_URI = uri(PATH_CATEGORY);
        public static String CONTENT_TYPE = dirType(PATH_CATEGORY);
        public static String CONTENT_ITEM_TYPE = itemType(PATH_CATEGORY);

        /** category/{id} */
        public static Uri buildCategoryUriWithId(int categoryId) {
            return uri(PATH_CATEGORY, String.valueOf(categoryId));
        }

        /** category/{parentId}/category: the child categories (0 = top level) */
        public static Uri buildCategoryListUriWithParentId(int parentId) {
            // For parent 0 this gives category/0/category, the top-level list.
            return uri(PATH_CATEGORY, String.valueOf(parentId), PATH_CATEGORY);
        }

        /** The parent id of a category list URI. */
        public static String getParentId(Uri uri) {
            // Both category URI shapes keep the id in segment 1, so this method and getCategoryId
            // read the same position.
            return segment(uri, 1);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 1);
        }

        /**
         * The _id alias gives the key the column name Android's cursor adapters look for. The
         * three nb_ columns are subquery counts of child categories, lessons and quiz links for
         * each row.
         */
        public interface PROJ_LIST {
            String[] COLS = new String[]{
                    "category.id AS _id",
                    "category.parent_id",
                    "category.name",
                    "category.description",
                    "category.position",
                    "(SELECT COUNT(*) FROM category AS child WHERE child.parent_id=category.id) AS nb_category",
                    "(SELECT COUNT(*) FROM lesson WHERE lesson.category_fk_id=category.id) AS nb_lesson",
                    "(SELECT COUNT(*) FROM category_quiz WHERE category_quiz.category_fk_id=category.id) AS nb_quiz",
                    "category.level",
                    "category.media_fk_id",
                    "media.id",
                    "media.name",
                    "media.type",
                    "media.url"
            };
            /**
             * Each constant is its column's position in COLS above; inserting or reordering a
             * column means renumbering every constant after it.
             */
            int ID = 0;
            int PARENT_ID = 1;
            int NAME = 2;
            int DESCRIPTION = 3;
            int POSITION = 4;
            int NB_CATEGORY = 5;
            int NB_LESSON = 6;
            int NB_QUIZ = 7;
            int LEVEL = 8;
            int MEDIA_FK_ID = 9;
            int MEDIA_ID = 10;
            int MEDIA_NAME = 11;
            int MEDIA_TYPE = 12;
            int MEDIA_URL = 13;
        }
    }

    public static class LessonTable {
        public static Uri CONTENT_URI = uri(PATH_LESSON);
        public static String CONTENT_TYPE = dirType(PATH_LESSON);
        public static String CONTENT_ITEM_TYPE = itemType(PATH_LESSON);

        /** lesson/{id} */
        public static Uri buildLessonUriWithId(int lessonId) {
            return uri(PATH_LESSON, String.valueOf(lessonId));
        }

        /** lesson/{id}/media: the lesson with its media, one row per media */
        public static Uri buildLessonMediaUriWithId(int lessonId) {
            return uri(PATH_LESSON, String.valueOf(lessonId), PATH_MEDIA);
        }

        /** lesson/{id}/user_lesson: insert {is_read: 1} marks the lesson read */
        public static Uri buildUserLessonUriWithId(int lessonId) {
            return uri(PATH_LESSON, String.valueOf(lessonId), PATH_USER_LESSON);
        }

        /** category/{id}/lesson */
        public static Uri buildLessonListUriWithCategoryId(int categoryId) {
            return uri(PATH_CATEGORY, String.valueOf(categoryId), PATH_LESSON);
        }

        /**
         * Segment 1 for every URI that starts lesson/{id}.
         */
        public static String getLessonId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getCategoryId(Uri uri) {
            // Segment 1 is the category id in category/{id}/lesson, the same position getLessonId
            // reads for lesson URIs.
            return segment(uri, 1);
        }

        public interface PROJ_LIST {
            String[] COLS = new String[]{
                    "lesson.id AS _id",
                    "lesson.title",
                    "lesson.position",
                    "lesson.category_fk_id",
                    "user_lesson.is_read"
            };
            int ID = 0;
            int TITLE = 1;
            int POSITION = 2;
            int CATEGORY_ID = 3;
            int IS_READ = 4;
        }

        public interface PROJ_MEDIA {
            String[] COLS = new String[]{
                    "lesson.id AS _id",
                    "lesson.title",
                    "lesson.category_fk_id",
                    "lesson.position",
                    "media.id",
                    "media.name",
                    "media.url",
                    "media.type",
                    "media.description",
                    "lesson_media.position"
            };
            /**
             * MEDIA_POSITION reads lesson_media.position, a different column from POSITION, which
             * is lesson.position.
             */
            int ID = 0;
            int TITLE = 1;
            int CATEGORY_ID = 2;
            int POSITION = 3;
            int MEDIA_ID = 4;
            int MEDIA_NAME = 5;
            int MEDIA_URL = 6;
            int MEDIA_TYPE = 7;
            int MEDIA_DESCRIPTION = 8;
            int MEDIA_POSITION = 9;
        }
    }

    public static class QuizTable {
        public static Uri CONTENT_URI = uri(PATH_QUIZ);
        public static String CONTENT_TYPE = dirType(PATH_QUIZ);
        public static String CONTENT_ITEM_TYPE = itemType(PATH_QUIZ);

        /** category/{id}/quiz */
        public static Uri buildQuizListUriWithCategoryId(int categoryId) {
            return uri(PATH_CATEGORY, String.valueOf(categoryId), PATH_QUIZ);
        }

        /** lesson/{id}/quiz */
        public static Uri buildQuizListUriWithLessonId(int lessonId) {
            return uri(PATH_LESSON, String.valueOf(lessonId), PATH_QUIZ);
        }

        /** quiz/{id}, a generated quiz when isGeneratedQuiz */
        public static Uri buildQuizUriWithId(int quizId, boolean isGeneratedQuiz) {
            // Example: quizId 7 gives quiz/7?isGeneratedQuiz=true when generated, and just quiz/7
            // otherwise.
            return generated(uri(PATH_QUIZ, String.valueOf(quizId)), isGeneratedQuiz);
        }

        /** quiz/{id}/user_quiz/{userQuizId}: the quiz with that attempt (0 = no attempt) */
        public static Uri buildQuizUriWithIdAndUserQuizId(int quizId, int userQuizId, boolean isGeneratedQuiz) {
            // Segment 3 holds userQuizId, which getUserQuizId reads back.
            return generated(uri(PATH_QUIZ, String.valueOf(quizId), PATH_USER_QUIZ, String.valueOf(userQuizId)),
                    isGeneratedQuiz);
        }

        /** quiz/{id}/question: the questions of a (non generated) quiz */
        public static Uri buildQuizQuestionListUriWithQuizId(int quizId) {
            return uri(PATH_QUIZ, String.valueOf(quizId), PATH_QUESTION);
        }

        /** quiz/{id}/user_quiz: the user's attempts; insert creates one */
        public static Uri buildUserQuizListUriWithQuizId(int quizId) {
            return uri(PATH_QUIZ, String.valueOf(quizId), PATH_USER_QUIZ);
        }

        /**
         * Same path as the one-argument form, with the generated flag added when requested.
         */
        public static Uri buildUserQuizListUriWithQuizId(int quizId, boolean isGeneratedQuiz) {
            return generated(buildUserQuizListUriWithQuizId(quizId), isGeneratedQuiz);
        }

        /** category/{categoryId}/quiz/{quizId}/next: the quiz following quizId in the category */
        public static Uri buildQuizUriWithCategoryIdAndPreviousQuizId(int categoryId, int quizId) {
            return uri(PATH_CATEGORY, String.valueOf(categoryId), PATH_QUIZ, String.valueOf(quizId), PATH_NEXT);
        }

        /** The generated quiz following a generated quiz (same code as the next quiz URI). */
        public static Uri buildNextGeneratedQuizUri(int generatedQuizId) {
            // Category 0 fills the category slot: generatedQuizId 4 gives
            // category/0/quiz/4/next?isGeneratedQuiz=true.
            return generated(buildQuizUriWithCategoryIdAndPreviousQuizId(0, generatedQuizId), true);
        }

        public static String getQuizId(Uri uri) {
            // Segment 1 holds the quiz id for URIs starting quiz/{id}.
            return segment(uri, 1);
        }

        /** The user quiz id of quiz/{id}/user_quiz/{userQuizId}. */
        public static String getUserQuizId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getCategoryId(Uri uri) {
            // Segment 1 is the category id in both category/{id}/quiz and
            // category/{id}/quiz/{quizId}/next.
            return segment(uri, 1);
        }

        public static String getPreviousQuizId(Uri uri) {
            // Segment 3 of category/{categoryId}/quiz/{quizId}/next.
            return segment(uri, 3);
        }

        public static boolean isGeneratedQuizUri(Uri uri) {
            // A missing parameter gives null, and any value other than exactly "true" also counts
            // as not generated.
            return "true".equals(uri.getQueryParameter(PARAM_IS_GENERATED_QUIZ));
        }

        public interface PROJ_DETAIL {
            /**
             * Quiz.createFromCursor reads these columns by the constants below; the user_quiz
             * columns sit at positions 6 to 12.
             */
            String[] COLS = new String[]{
                    "quiz.id AS _id",
                    "quiz.name",
                    "quiz.pass_mark",
                    "quiz.type",
                    "quiz.nb_question",
                    "quiz.total_mark",
                    "user_quiz.user_quiz_id",
                    "user_quiz.start_time",
                    "user_quiz.end_time",
                    "user_quiz.length",
                    "user_quiz.current_question_index",
                    "user_quiz.current_mark",
                    "user_quiz.best_mark"
            };
            int ID = 0;
            int NAME = 1;
            int PASS_MARK = 2;
            int TYPE = 3;
            int NB_QUESTION = 4;
            int TOTAL_MARK = 5;
            int USER_QUIZ_ID = 6;
            int START_TIME = 7;
            int END_TIME = 8;
            int LENGTH = 9;
            int CURRENT_QUESTION_INDEX = 10;
            int CURRENT_MARK = 11;
            int BEST_MARK = 12;
        }
    }

    public static class UserQuizTable {

        /** user_quiz/{id}: one attempt (query, update, delete) */
        public static Uri buildUserQuizUriWithId(int userQuizId) {
            return uri(PATH_USER_QUIZ, String.valueOf(userQuizId));
        }

        /** user_quiz/{id}/answer: the answers given in an attempt; insert stores one */
        public static Uri buildUserAnswerListUriWithUserQuizId(int userQuizId) {
            return uri(PATH_USER_QUIZ, String.valueOf(userQuizId), PATH_ANSWER);
        }

        public static String getUserQuizId(Uri uri) {
            // Segment 1 for both user_quiz/{id} and user_quiz/{id}/answer.
            return segment(uri, 1);
        }
    }

    public static class QuestionTable {

        /** question/{id} */
        public static Uri buildQuestionUriWithId(int questionId) {
            return uri(PATH_QUESTION, String.valueOf(questionId));
        }

        /** question/{id}/answer: sub-questions and answers */
        public static Uri buildAnswerListUriWithQuestionId(int questionId) {
            return uri(PATH_QUESTION, String.valueOf(questionId), PATH_ANSWER);
        }

        /** generated_quiz/{id}/question: candidate questions with their summed ratings */
        public static Uri buildQuestionUriWithGeneratedQuizId(int generatedQuizId) {
            return uri(PATH_GENERATED_QUIZ, String.valueOf(generatedQuizId), PATH_QUESTION);
        }

        /** The candidates whose question.type equals type. */
        public static Uri buildQuestionUriWithGeneratedQuizIdAndType(int generatedQuizId, int type) {
            // Example: generated quiz 4 with type 3 gives generated_quiz/4/question?type=3.
            return buildQuestionUriWithGeneratedQuizId(generatedQuizId).buildUpon()
                    .appendQueryParameter(PARAM_TYPE, String.valueOf(type)).build();
        }

        public static String getQuestionId(Uri uri) {
            // Segment 1 for both question/{id} and question/{id}/answer.
            return segment(uri, 1);
        }

        /** The type filter of a candidate question URI, or null. */
        public static String getType(Uri uri) {
            return uri.getQueryParameter(PARAM_TYPE);
        }

        public interface PROJ_LIST {
            String[] COLS = new String[]{
                    "question.id AS _id",
                    "quiz_question.position",
                    "quiz_question.position_label",
                    "question.type"
            };
            /**
             * Read by Question.createListFromCursor, which fills only id, position, position label
             * and type.
             */
            int ID = 0;
            int POSITION = 1;
            int POSITION_LABEL = 2;
            int TYPE = 3;
        }

        public interface PROJ_FULL {
            String[] COLS = new String[]{
                    "question.id AS _id",
                    "question.type",
                    "question.content",
                    "question.explanation",
                    "question.lesson_fk_id",
                    "media.id",
                    "media.name",
                    "media.url",
                    "media.type"
            };
            /**
             * Question.createFromCursor passes the media positions 5 to 8 on to build the
             * question's media.
             */
            int ID = 0;
            int TYPE = 1;
            int CONTENT = 2;
            int EXPLANATION = 3;
            int LESSON_ID = 4;
            int MEDIA_ID = 5;
            int MEDIA_NAME = 6;
            int MEDIA_URL = 7;
            int MEDIA_TYPE = 8;
        }

        public interface PROJ_ANSWERS {
            /**
             * Question.setSubQuestionsFromCursor needs the rows grouped by sub_question_id. A row
             * whose answer_id is null adds its sub-question without an answer.
             */
            String[] COLS = new String[]{
                    "sub_question.id AS sub_question_id",
                    "sub_question.content",
                    "sub_question.type",
                    "sub_question.rating",
                    "answer.id AS answer_id",
                    "answer.content",
                    "answer.is_valid"
            };
            int SUB_QUESTION_ID = 0;
            int SUB_QUESTION_CONTENT = 1;
            int SUB_QUESTION_TYPE = 2;
            int SUB_QUESTION_RATING = 3;
            int ANSWER_ID = 4;
            int ANSWER_CONTENT = 5;
            int ANSWER_IS_VALID = 6;
        }
    }

    public static class GeneratedQuizTable {

        /** generated_quiz: the generated quiz definitions with the user's latest attempt */
        public static Uri buildGeneratedQuizListUri() {
            return uri(PATH_GENERATED_QUIZ);
        }

        /** generated_quiz/{id} */
        public static Uri buildGeneratedQuizUriWithId(int generatedQuizId) {
            return uri(PATH_GENERATED_QUIZ, String.valueOf(generatedQuizId));
        }

        public static String getGeneratedQuizId(Uri uri) {
            // Segment 1 for both generated_quiz/{id} and generated_quiz/{id}/question.
            return segment(uri, 1);
        }

        public interface PROJ_LIST {
            /**
             * The user_quiz columns here sit at 4 to 10, unlike QuizTable.PROJ_DETAIL where they
             * sit at 6 to 12. So these constants and the PROJ_DETAIL ones cannot be swapped, and
             * Quiz.createFromCursor does not fit this projection.
             */
            String[] COLS = new String[]{
                    "generated_quiz.id AS _id",
                    "generated_quiz.name",
                    "generated_quiz.pass_mark",
                    "generated_quiz.type",
                    "user_quiz.start_time",
                    "user_quiz.end_time",
                    "user_quiz.length",
                    "user_quiz.current_question_index",
                    "user_quiz.current_mark",
                    "user_quiz.best_mark",
                    "user_quiz.user_quiz_id",
                    "generated_quiz.nb_question",
                    "generated_quiz.position",
                    "generated_quiz.position_label",
                    "generated_quiz.total_rate",
                    "generated_quiz.media_fk_id",
                    "generated_quiz.total_mark"
            };
            int ID = 0;
            int NAME = 1;
            int PASS_MARK = 2;
            int TYPE = 3;
            int START_TIME = 4;
            int END_TIME = 5;
            int LENGTH = 6;
            int CURRENT_QUESTION_INDEX = 7;
            int CURRENT_MARK = 8;
            int BEST_MARK = 9;
            int USER_QUIZ_ID = 10;
            int NB_QUESTION = 11;
            int POSITION = 12;
            int POSITION_LABEL = 13;
            int TOTAL_RATE = 14;
            int MEDIA_FK_ID = 15;
            int TOTAL_MARK = 16;
        }
    }

    public static class GeneratedQuizQuestionTable {

        /** generated_quiz/{id}/user_quiz/{userQuizId}/question: the questions of a generated attempt */
        public static Uri buildGeneratedQuizQuestionListUriWithGeneratedQuizId(int generatedQuizId, int userQuizId) {
            // Path segments are 0 generated_quiz, 1 the generated quiz id, 2 user_quiz, 3 the user
            // quiz id and 4 question, which is what the two getters below rely on.
            return uri(PATH_GENERATED_QUIZ, String.valueOf(generatedQuizId), PATH_USER_QUIZ,
                    String.valueOf(userQuizId), PATH_QUESTION);
        }

        public static String getGeneratedQuizId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getUserQuizId(Uri uri) {
            return segment(uri, 3);
        }
    }

    public static class UserTable {
        /**
         * Like CategoryTable's fields, fixed at class load and refreshed only by initTableUris.
         */
        public static Uri CONTENT_URI = uri(PATH_USER);
        public static String CONTENT_ITEM_TYPE = itemType(PATH_USER);

        /** user/{id} */
        public static Uri buildUserUriWithId(int userId) {
            return uri(PATH_USER, String.valueOf(userId));
        }

        public static String getUserIdFromUri(Uri uri) {
            // Segment 1 of user/{id}.
            return segment(uri, 1);
        }

        public interface PROJ_FULL {
            String[] COLS = new String[]{
                    "user._id AS _id",
                    "user.name",
                    "user.progress"
            };
            int ID = 0;
            int NAME = 1;
            int PROGRESS = 2;
        }
    }
}
