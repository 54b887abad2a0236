/*
 * Extends the learning contract with the names the bac provider relies on: authority, path
 * segments, sort clauses, SQL aliases, and URI builders and parsers for annals and likely
 * subjects. initAuthority overwrites the inherited static authority, base URI and vendor name. The
 * nested AnnalTable and LikelySubjectTable compute their CONTENT_URI and MIME strings from those
 * fields when each class is first initialized, so initAuthority has to run before either class is
 * touched, or they keep the earlier values. The getters read fixed path-segment indexes that match
 * the shapes their builders produce.
 */
package com.cyvivik.digischool.bac.provider.learning;

import android.net.Uri;
import android.provider.BaseColumns;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class BacLearningContract extends LearningContract {
    private static final String TAG = BacLearningContract.class.getSimpleName();


    /**
     * BacLearningProvider.onCreate calls this first; the base URI is derived from the authority,
     * so the two assignments must stay in this order.
     */
    public static void initAuthority() {
        CONTENT_AUTHORITY = "com.cyvivik.digischool.bac.learning.authority";
        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        VENDOR_NAME = "/vnd.com.cyvivik.digischool.bac.learning";
    }

    /**
     * These segments match the literal parts of the patterns registered in BacLearningProvider's
     * UriMatcher.
     */
    public static final String PATH_RESTART = "restart";
    public static final String PATH_ANNAL = "annal";
    public static final String PATH_STATS = "stats";
    public static final String PATH_YEAR = "year";
    /**
     * Query-parameter name, kept separate from PATH_YEAR, which is a path segment.
     */
    public static final String ANNAL_YEAR = "annal_year";
    public static final String PATH_LIKELY_SUBJECT = "probable_subject";

    public static class QuizTable extends LearningContract.QuizTable {

        /**
         * An ORDER BY clause sorting by quiz type, then by position within the category; it names
         * category_quiz, so it only works on queries that join that table.
         */
        public static final String DEFAULT_SORT = "quiz.type, category_quiz.position ASC";

        /**
         * Builds the user quiz list URI of a quiz with the restart path appended.
         * @param quizId the id of the quiz
         * @return the restart URI of the quiz
         */
        public static Uri buildUserQuizIdRestartUri(int quizId){
            // Appends restart to the URI returned by buildUserQuizListUriWithQuizId; the provider
            // matches the result against quiz/#/user_quiz/restart.
            final Uri uri = buildUserQuizListUriWithQuizId(quizId);
            return uri.buildUpon()
                    .appendPath(PATH_RESTART)
                    .build();
        }

        /**
         * Same ordering by type, but by lesson_quiz.position, so it requires a query joined with
         * lesson_quiz.
         */
        public static final String QUIZ_LIST_FROM_LESSON_SORT = "quiz.type, lesson_quiz.position ASC";

    }

    public static class CategoryTable extends LearningContract.CategoryTable {

        public static Uri buildCategoryStatsUri(){
            // Appends stats to the inherited category URI; the provider answers category/stats
            // with per-category counts of ended and total quizzes.
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_STATS)
                    .build();
        }
    }


    public static class LessonTable extends LearningContract.LessonTable {
        public static Uri buildLessonListUri() {
            // Returns the inherited lesson URI unchanged; the provider matches the lesson path as
            // LESSON_LIST and joins in the user's lesson rows.
            return CONTENT_URI;
        }

    }


    /**
     * Column aliases produced by the COUNT expressions of the category stats query; cursor readers
     * look up those counts by these names.
     */
    public interface Alias {
        String NB_QUIZ_TOTAL = "nb_quiz_total";
        String NB_QUIZ_ENDED = "nb_quiz_ended";
    }

    /**
     * ANNALS and LIKELY_SUBJECTS are real table names; the others name the subqueries and joins in
     * the stats query, whose join conditions refer to them.
     */
    public interface Tables {
        String TMP_ENDED = "tmp_ended";
        String TMP_TOTAL = "tmp_total";
        String ENDED = "ended";
        String TOTAL = "total";
        String ANNALS = "annals";
        String LIKELY_SUBJECTS = "probable_subject";
        String TMP_STARTED = "tmp_started";
    }

    public interface AnnalColumns {
        String ID = "id";
        String CATEGORY = "category_fk_id";
        String TYPE = "type";
        String TITLE = "title";
        String MEDIA_URL = "media_url";
        String YEAR = "year";
    }

    public static class AnnalTable implements AnnalColumns, BaseColumns {

        /**
         * Private, so callers obtain annal URIs only through the builders below.
         */
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANNAL).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir" + VENDOR_NAME + "." + PATH_ANNAL;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item" + VENDOR_NAME + "." + PATH_ANNAL;

        public static final String DEFAULT_SORT = Tables.ANNALS + "." + ID;
        /**
         * Puts the newest year first, while DEFAULT_SORT orders by ascending id.
         */
        public static final String YEAR_SORT = Tables.ANNALS + "." + YEAR + " DESC";

        public static final String PARAM_IS_GENERATED_QUIZ = "isGeneratedQuiz";

        public static Uri buildAnnalUriNbYear(String categoryId){
            // For category 4 this builds annal/4/year, which the provider matches as ANNAL_YEAR
            // and groups by year.
            final Uri.Builder builder = CONTENT_URI.buildUpon()
                    .appendPath(categoryId)
                    .appendPath(YEAR);

            return builder.build();
        }

        public static Uri buildAnnalUriListWithCategory(String categoryId){
            final Uri.Builder builder = CONTENT_URI.buildUpon()
                    .appendPath(categoryId);

            return builder.build();
        }

        /**
         * Builds annal/4?annal_year=<year>; UriMatcher ignores the query string, so this matches
         * ANNAL_CATEGORY, and the provider adds the year filter only when the parameter is
         * present.
         */
        public static Uri buildAnnalUriListWithYear(String categoryId, String year){
            final Uri.Builder builder = CONTENT_URI.buildUpon()
                    .appendPath(categoryId)
                    .appendQueryParameter(ANNAL_YEAR, year);

            return builder.build();
        }

        public static Uri buildAnnalUriMediaWithId(String id){
            // For annal 9 this builds annal/9/media, matched as ANNAL_ID.
            final Uri.Builder builder = CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .appendPath("media");

            return builder.build();
        }

        /**
         * Retrieve the Category param for query for annal built with {@link #buildAnnalUriListWithCategory(String)} or {@link #buildAnnalUriListWithYear(String, String)}
         * @param uri the uri to retrieve the categoryID
         * @return the categoryId from the uri
         */
        public static String getAnnalCategory(Uri uri) {
            // Segment 0 is annal, so index 1 holds the category id for both builder shapes named
            // above.
            return uri.getPathSegments().get(1);
        }

        public static String getAnnalYear(Uri uri) {
            // Returns null when the parameter is absent, which the provider treats as no year
            // filter.
            return uri.getQueryParameter(ANNAL_YEAR);
        }

        public static String getAnnalId(Uri uri){
            // Same index as the category getter: in annal/9/media, segment 1 is the annal id.
            return uri.getPathSegments().get(1);
        }

    }

    public static class UserTable extends LearningContract.UserTable implements UserColumns {
    }


    /**
     * Adds the progress column name to UserTable alongside the inherited user columns.
     */
    protected interface UserColumns {
        String PROGRESS = "progress";
    }

    protected interface LikelySubjectColumns {
        String ID = "id";
        String CATEGORY = "category_fk_id";
        String TYPE = "type";
        String CONTENT = "content";
    }

    public static class LikelySubjectTable implements LikelySubjectColumns, BaseColumns {

        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LIKELY_SUBJECT).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir" + VENDOR_NAME + "." + PATH_LIKELY_SUBJECT;
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item" + VENDOR_NAME + "." + PATH_LIKELY_SUBJECT;

        public static Uri buildLikelySubjectListUriWithType(String categoryId, String type){
            // For category 4 and type 2 this builds probable_subject/4/2; both segments must be
            // numeric to match LIKELY_SUBJECT_TYPE.
            Uri.Builder builder = CONTENT_URI.buildUpon()
                    .appendPath(categoryId)
                    .appendPath(type);

            return builder.build();
        }

        public static Uri buildLikelySubjectListUriWithCategory(String categoryId){
            Uri.Builder builder = CONTENT_URI.buildUpon()
                    .appendPath(categoryId);

            return builder.build();
        }

        public static String getLikelySubjectType(Uri uri) {
            // Index 2 exists only on the type URI; on a category-only URI, get(2) throws
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(2);
        }
        public static String getLikelySubjectCategory(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public interface PROJ_FULL {
            /**
             * The id column is aliased to BaseColumns._ID, so the cursor carries the _id column
             * that Android's CursorAdapter requires.
             */
            String[] COLS = new String[]{
                    LikelySubjectColumns.ID + " AS " + _ID,
                    CONTENT,
                    TYPE,
                    CATEGORY
            };

            /**
             * Each index is the position of the column in COLS, so reordering COLS means
             * renumbering these.
             */
            int ID = 0;
            int SUBJECT_CONTENT = 1;
            int SUBJECT_TYPE = 2;
            int SUBJECT_CATEGORY = 3;
        }
    }
}
