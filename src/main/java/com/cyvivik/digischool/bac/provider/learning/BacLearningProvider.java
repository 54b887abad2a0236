/*
 * Extends the learning content provider with bac URIs: category stats, the lesson list, quiz
 * restart, annals and likely subjects. onCreate sets the contract authority, takes the shared
 * database instance and only then builds the matcher, because the matcher is keyed on that
 * authority. getType and buildSelectSelection switch on the match code and pass unknown codes to
 * the parent. User-scoped reads place the user filter inside the joined user_* subquery, so the
 * content rows survive the LEFT JOIN even when the user has no matching row.
 */
package com.cyvivik.digischool.bac.provider.learning;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.provider.LearningProvider;

public class BacLearningProvider extends LearningProvider {
    private static final String TAG = BacLearningProvider.class.getSimpleName();

    /**
     * These codes are added to the parent's matcher, so they must differ from every code the
     * parent uses.
     */
    protected static final int USER_QUIZ_RESTART = 299;
    protected static final int CATEGORIES_STATS = 110;
    protected static final int LESSON_LIST = 399;


    protected static final int ANNAL_ID = 1001;
    protected static final int ANNAL = 1000;
    protected static final int ANNAL_CATEGORY = 1002;
    protected static final int ANNAL_YEAR = 1003;

    protected static final int LIKELY_SUBJECT_CATEGORY = 1102;
    protected static final int LIKELY_SUBJECT_TYPE = 1101;
    protected static final int LIKELY_SUBJECT = 1100;

    @Override
    public boolean onCreate() {
        BacLearningContract.initAuthority();
        Context ctx = getContext();
        // Returns the shared singleton, so other callers of getInstance receive this same
        // database.
        mDatabase = BacLearningDatabase.getInstance(ctx, BacLearningDatabase.DATABASE_LEARNING_VERSION, BacUserLearningDatabase.DATABASE_VERSION);
        // Built after initAuthority so the patterns use the bac authority, not the parent's
        // default.
        sUriMatcher = buildUriMatcher(BacLearningContract.CONTENT_AUTHORITY);
        return true;
    }

    @Override
    protected UriMatcher buildUriMatcher(String authority) {
        UriMatcher matcher = super.buildUriMatcher(authority);

        // stats is a literal segment, so it cannot collide with a numeric category/# pattern.
        matcher.addURI(authority, "category/stats", CATEGORIES_STATS);
        matcher.addURI(authority, "lesson", LESSON_LIST);

        matcher.addURI(authority, "quiz/#/user_quiz/restart", USER_QUIZ_RESTART);


        /**
         * Add the support for all the new URI related to the BAC annal
         */
        matcher.addURI(authority, "annal/#/media", ANNAL_ID);
        // Matches exactly two segments, with the query string ignored, so annal/4 and
        // annal/4?annal_year=<year> both arrive here; annal/4/year and annal/4/media match their
        // own patterns.
        matcher.addURI(authority, "annal/#", ANNAL_CATEGORY);
        matcher.addURI(authority, "annal/#/year", ANNAL_YEAR);

        matcher.addURI(authority, "probable_subject/#", LIKELY_SUBJECT_CATEGORY);
        // Both segments must be digits, so a non-numeric type does not match this code.
        matcher.addURI(authority, "probable_subject/#/#", LIKELY_SUBJECT_TYPE);

        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CATEGORIES_STATS:
                // Stats and restart return multi-row cursors, so they reuse the parent's directory
                // MIME types.
                return LearningContract.CategoryTable.CONTENT_TYPE;
            case USER_QUIZ_RESTART:
                return LearningContract.QuizTable.CONTENT_TYPE;
            case LESSON_LIST:
                return LearningContract.LessonTable.CONTENT_TYPE;

            case ANNAL_ID:
                return BacLearningContract.AnnalTable.CONTENT_TYPE_ITEM;
            case ANNAL_CATEGORY:
                return BacLearningContract.AnnalTable.CONTENT_TYPE;
            case ANNAL_YEAR:
                return BacLearningContract.AnnalTable.CONTENT_TYPE;

            case LIKELY_SUBJECT_CATEGORY:
                return BacLearningContract.LikelySubjectTable.CONTENT_TYPE;
            case LIKELY_SUBJECT_TYPE:
                return BacLearningContract.LikelySubjectTable.CONTENT_TYPE;

            default:
                return super.getType(uri);
        }
    }


    @Override
    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        SelectBuilder builder = new SelectBuilder();

        switch (match) {


            case CATEGORIES_STATS: {

            /*
            Quizzes ended by the user, one row per quiz
            [SELECT * FROM user_quiz WHERE end_time > 0 AND user_fk_id = USER_ID GROUP BY quiz_fk_id]
            => tmp_ended

            Number of ended quizzes per category
            [SELECT category_fk_id, COUNT(tmp_ended.quiz_fk_id) AS nb_quiz_ended]
            [FROM #tmp_ended# LEFT JOIN category_quiz ON category_quiz.quiz_fk_id= tmp_ended.quiz_fk_id]
            [GROUP BY category_quiz.category_fk_id]
            => ended

            Number of quizzes per category
            [SELECT category_fk_id, COUNT(quiz_fk_id) AS nb_quiz_total FROM category_quiz GROUP BY category_fk_id]
            => total

            Final Output Table
            [ category ]
            [ LEFT JOIN #ended# ] ON category.id= ended.category_fk_id
            [ LEFT JOIN #total# ] ON category.id= total.category_fk_id
            * */

                final SelectBuilder selectEndedUserQuiz = new SelectBuilder()
                        .table(new Table("user_quiz"))
                        .where("end_time > 0")
                        .groupBy("quiz_fk_id")
                        .mapTo(BacLearningContract.Tables.TMP_ENDED);


                // Filtering by user inside tmp_ended keeps other users' completions out; grouping
                // by quiz_fk_id means a quiz ended three times counts once.
                addUserClause(selectEndedUserQuiz, "user_quiz.user_fk_id");


                final Join tmpEndedQuizByCategoryJoin = new Join(
                        selectEndedUserQuiz,
                        Join.JoinType.LEFT_JOIN, new Table("category_quiz"),
                        "category_quiz.quiz_fk_id= " + BacLearningContract.Tables.TMP_ENDED + ".quiz_fk_id"
                );

                final String[] endedColumns = new String[]{
                        "category_fk_id",
                        "count (" + BacLearningContract.Tables.TMP_ENDED + ".quiz_fk_id" + " ) AS " + BacLearningContract.Alias.NB_QUIZ_ENDED

                };

                // tmp_ended is joined to category_quiz, so a quiz listed in two categories counts
                // toward both.
                final SelectBuilder selectNbEndedUserQuiz = new SelectBuilder()
                        .table(tmpEndedQuizByCategoryJoin)
                        .addColumns(endedColumns)
                        .groupBy("category_quiz.category_fk_id")
                        .mapTo(
                                BacLearningContract.Tables.ENDED
                        );


                final String[] totalColumns = new String[]{
                        "category_fk_id",
                        "count (quiz_fk_id ) AS " + BacLearningContract.Alias.NB_QUIZ_TOTAL

                };
                // Counts every quiz per category with no user filter; this gives the denominator
                // for the ended count.
                final SelectBuilder nbTotalQuizByCategoryIdTable = new SelectBuilder()
                        .table(new Table("category_quiz"))
                        .addColumns(totalColumns)
                        .mapTo(BacLearningContract.Tables.TMP_TOTAL)
                        .groupBy("category_fk_id")
                        .mapTo(BacLearningContract.Tables.TOTAL)
                        ;

                // Starting from category with LEFT JOINs keeps categories the user has not
                // touched. For example, 5 quizzes with 2 ended gives nb_quiz_ended 2 and
                // nb_quiz_total 5, while 0 ended gives a null nb_quiz_ended rather than 0.
                final Join categoryNbEndedUserQuizJoin = new Join(
                        new Table("category"),
                        Join.JoinType.LEFT_JOIN, selectNbEndedUserQuiz,
                        "category.id= " + BacLearningContract.Tables.ENDED + ".category_fk_id"
                );

                final Join totalQuizNbEndedUserQuizJoin = new Join(
                        categoryNbEndedUserQuizJoin,
                        Join.JoinType.LEFT_JOIN, nbTotalQuizByCategoryIdTable,
                        "category.id= " + BacLearningContract.Tables.TOTAL + ".category_fk_id"

                );


                builder.table(totalQuizNbEndedUserQuizJoin);

                break;
            }

            case ANNAL_ID: {
                // For annal/9/media, annalId is 9.
                final String annalId = BacLearningContract.AnnalTable.getAnnalId(uri);

                builder.table(new Table(BacLearningContract.Tables.ANNALS))
                       .where(BacLearningContract.Tables.ANNALS + "." + BacLearningContract.AnnalColumns.ID + "=?", annalId);
                break;
            }
            case ANNAL_CATEGORY: {
                final String  annalCategory = BacLearningContract.AnnalTable.getAnnalCategory(uri);
                // Null when the URI has no annal_year parameter; then all annals of the category
                // are returned.
                final String annalYear = BacLearningContract.AnnalTable.getAnnalYear(uri);

                builder.table(new Table(BacLearningContract.Tables.ANNALS))
                        .where(BacLearningContract.Tables.ANNALS + "." + BacLearningContract.AnnalColumns.CATEGORY + "=?", annalCategory);
                if (annalYear != null){
                    builder.where(BacLearningContract.Tables.ANNALS + "." + BacLearningContract.AnnalColumns.YEAR + "=?", annalYear);
                }

                break;
            }

            case ANNAL_YEAR: {
                final String  annalCategory = BacLearningContract.AnnalTable.getAnnalCategory(uri);

                // Grouping by year returns one row per distinct year; any non-aggregated column is
                // taken from an arbitrary row of its group, as SQLite allows.
                builder.table(new Table(BacLearningContract.Tables.ANNALS))
                       .where(BacLearningContract.Tables.ANNALS + "." + BacLearningContract.AnnalColumns.CATEGORY + "=?", annalCategory)
                       .groupBy(BacLearningContract.Tables.ANNALS + "." + BacLearningContract.AnnalColumns.YEAR);
                break;
            }

            case LESSON_LIST: {

                    /*
                        [SELECT FROM lesson LEFT JOIN (user_lesson WHERE user_fk_id = user_id) AS user_lesson
                         ON lesson.id = user_lesson.lesson_fk_id]
                    */

                final SelectBuilder userLessonListSelectBuilder = new SelectBuilder()
                        .table(new Table("user_lesson"))
                        .mapTo("user_lesson");

                // The user filter stays inside the subquery, so lessons the user never opened
                // still come back, with null user_lesson columns.
                addUserClause(userLessonListSelectBuilder, "user_lesson.user_fk_id");


                final Join lessonJoinUserLesson = new Join(
                        new Table("lesson"),
                        Join.JoinType.LEFT_JOIN, userLessonListSelectBuilder,
                        "lesson.id=user_lesson.lesson_fk_id"
                );



                builder = builder.table(lessonJoinUserLesson);


                break;
            }


            case LIKELY_SUBJECT_CATEGORY: {
                // Segment 1 of probable_subject/4 gives category 4.
                String category = BacLearningContract.LikelySubjectTable.getLikelySubjectCategory(uri);

                builder.table(new Table(BacLearningContract.Tables.LIKELY_SUBJECTS))
                        .where(BacLearningContract.Tables.LIKELY_SUBJECTS + "." + BacLearningContract.LikelySubjectColumns.CATEGORY + "=?", category);
                break;
            }
            case LIKELY_SUBJECT_TYPE: {
                String category = BacLearningContract.LikelySubjectTable.getLikelySubjectCategory(uri);
                String type = BacLearningContract.LikelySubjectTable.getLikelySubjectType(uri);

                builder.table(new Table(BacLearningContract.Tables.LIKELY_SUBJECTS))
                        .where(BacLearningContract.Tables.LIKELY_SUBJECTS + "." + BacLearningContract.LikelySubjectColumns.CATEGORY + "=?", category)
                        .where(BacLearningContract.Tables.LIKELY_SUBJECTS + "." + BacLearningContract.LikelySubjectColumns.TYPE + "=?", type);
                break;
            }

            // Quiz following a given quiz inside its category
            case NEXT_QUIZ: {

                String previousQuizId = LearningContract.QuizTable.getPreviousQuizId(uri);

                if (LearningContract.QuizTable.isGeneratedQuizUri(uri)){
                    // generated quizzes keep the default behavior
                    builder = super.buildSelectSelection(uri, match);
                    break;
                }

                String categoryId = LearningContract.QuizTable.getCategoryId(uri);

                // Grouping by quiz_fk_id keeps one user_quiz row per quiz, so a quiz played
                // several times is not repeated by the join.
                final SelectBuilder userQuizSelectBuilder = new SelectBuilder()
                        .table(new Table("user_quiz"))
                        .mapTo("user_quiz")
                        .groupBy("user_quiz.quiz_fk_id")
                        .orderBy("user_quiz.start_time DESC")
                        ;


                addUserClause(userQuizSelectBuilder, "user_quiz.user_fk_id");


                final Join quizJoinUserQuiz = new Join(
                        new Table("quiz"),
                        Join.JoinType.LEFT_JOIN, userQuizSelectBuilder,
                        "quiz.id=user_quiz.quiz_fk_id"
                );

                // The category_quiz join supplies the position and category columns used by the
                // filters below.
                final Join quizJoinUserQuizJoinCategoryQuiz = new Join(
                        quizJoinUserQuiz,
                        Join.JoinType.LEFT_JOIN, new Table("category_quiz"),
                        "quiz.id=category_quiz.quiz_fk_id"
                );

                // Scalar subquery for the previous quiz's position in this category;
                // currentQuizBuilder likewise fetches its type.
                SelectBuilder positionQuizBuilder = new SelectBuilder()
                        .table(new Table("category_quiz"))
                        .addColumn("position")
                        .where("category_fk_id=?", categoryId)
                        .where("quiz_fk_id=?", previousQuizId);

                SelectBuilder currentQuizBuilder = new SelectBuilder()
                        .table(new Table("quiz"))
                        .addColumn("type")
                        .where("id=?", previousQuizId);

                // Example: the previous quiz has type 1 at position 3. A type-1 quiz at position 4
                // qualifies, as does any type-2 quiz. LIMIT 1 keeps the first row of the final
                // ordering, so with type then position ascending the type-1 quiz at position 4 is
                // chosen. When nothing follows, the cursor is empty.
                builder
                        .table(quizJoinUserQuizJoinCategoryQuiz)
                        .where("category_quiz.category_fk_id=?",
                                String.valueOf(categoryId))
                        // So if the type of the quiz is superior, the quiz concerned is the first such quiz.
                        // Or if the type of the quiz is the same, we have to add a check on the position
                        // to make sure the quiz displayed will be the good one
                        .where("(" +
                                "quiz.type= (" + currentQuizBuilder.toRawQuery() + ")" +
                                " AND " + "category_quiz.position" +
                                "> (" + positionQuizBuilder.toRawQuery() + ")"
                                + ")"

                                + " OR (" +
                                "quiz.type > " + " (" + currentQuizBuilder.toRawQuery() + ")" +
                                // we lookup according to the type for the next quiz
                                ")")
                        .limit("1")
                ;

                break;
            }

            case USER_QUIZ_RESTART: {
                // The path id is compared with generated_quiz_fk_id for generated-quiz URIs, and
                // with quiz_fk_id otherwise.
                final String quizId = LearningContract.QuizTable.getQuizId(uri);

                String quizIdColumnName;

                if (LearningContract.QuizTable.isGeneratedQuizUri(uri)){
                    quizIdColumnName = "generated_quiz_fk_id";
                }else{
                    quizIdColumnName = "quiz_fk_id";
                }

                final SelectBuilder userQuizSelectBuilder = new SelectBuilder()
                        .table(new Table("user_quiz"))
                        .mapTo("user_quiz")
                        .where("user_quiz." + quizIdColumnName + "=?", quizId)
                        .where("user_quiz.end_time>?", "0")
                ;


                addUserClause(userQuizSelectBuilder, "user_quiz.user_fk_id");

                // Starting from user_quiz yields one row per ended attempt of this user and this
                // quiz, with quiz columns attached; if no quiz row matches quiz_fk_id, those
                // columns are null.
                final Join userJoinQuiz = new Join(
                        userQuizSelectBuilder,
                        Join.JoinType.LEFT_JOIN, new Table("quiz"),
                        "quiz.id = user_quiz.quiz_fk_id"
                );


                builder.table(userJoinQuiz);
                break;
            }
            default: {
                builder = super.buildSelectSelection(uri, match);
            }
        }

        return builder;
    }


}
