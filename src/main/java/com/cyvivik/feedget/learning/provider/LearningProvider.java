/*
 * Turns content URIs into SQL over one SQLite database and runs that SQL. query matches the URI
 * against the shared static matcher and asks buildSelectSelection for a SelectBuilder for that
 * code. It runs the builder with the caller's arguments on mDatabase and registers the cursor for
 * change notifications. insert fills foreign keys from the URI and the current user, while update
 * and delete get their table and WHERE from buildSimpleEditSelection; each write notifies the URI
 * it was given once something changed. applyBatch wraps those writes in one database transaction,
 * and sUriMatcher and mDatabase must both be assigned before any of these methods runs.
 */
package com.cyvivik.feedget.learning.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.databaseutils.TableExpression;
import com.cyvivik.feedget.learning.databases.LearningDatabase;
import com.cyvivik.feedget.learning.model.User;
import com.cyvivik.feedget.learning.provider.LearningContract.CategoryTable;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizQuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.GeneratedQuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.LessonTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuestionTable;
import com.cyvivik.feedget.learning.provider.LearningContract.QuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserQuizTable;
import com.cyvivik.feedget.learning.provider.LearningContract.UserTable;

import java.util.ArrayList;

/**
 * Content provider of the learning content (categories, lessons, quizzes) and of the user's
 * progress, over the single connection of {@link LearningDatabase}. A subclass sets mDatabase and
 * sUriMatcher in onCreate, may add URIs in buildUriMatcher and queries in buildSelectSelection.
 * Reads go through a SelectBuilder to which the caller's projection, selection (ANDed) and sort
 * are added; writes touch the user tables only. The current user is {@link User#getUserId()}.
 */
public abstract class LearningProvider extends ContentProvider {

    /**
     * Match codes are grouped by hundreds per entity, and getType, buildSelectSelection, insert
     * and buildSimpleEditSelection each switch on them, so a subclass adding URIs must pick codes
     * not used here.
     */
    protected static final int CATEGORY_ID = 100;
    protected static final int CATEGORY_CHILDREN = 101;
    protected static final int QUIZ_ID = 200;
    protected static final int QUIZ_LIST_CATEGORY = 201;
    protected static final int QUIZ_LIST_LESSON = 202;
    protected static final int QUIZ_USER_QUIZ = 203;
    protected static final int QUIZ_QUESTIONS = 204;
    protected static final int USER_QUIZ_LIST = 205;
    protected static final int NEXT_QUIZ = 206;
    protected static final int QUESTION_ID = 210;
    protected static final int QUESTION_ANSWERS = 211;
    protected static final int USER_QUIZ_ID = 220;
    protected static final int USER_ANSWERS = 221;
    protected static final int GENERATED_QUIZ_LIST = 250;
    protected static final int GENERATED_QUIZ_ID = 251;
    protected static final int GENERATED_QUIZ_CANDIDATE_QUESTIONS = 252;
    protected static final int GENERATED_QUIZ_QUESTIONS = 253;
    protected static final int LESSON_ID = 300;
    protected static final int LESSON_LIST_CATEGORY = 301;
    protected static final int LESSON_MEDIA = 302;
    protected static final int USER_LESSON = 303;
    protected static final int USER_ID = 400;

    /**
     * Read by query, insert, update, delete and applyBatch; left null, any of them fails on its
     * first database access.
     */
    protected LearningDatabase mDatabase;
    /**
     * Static, so every instance of the provider class in the process shares the one matcher
     * assigned last.
     */
    protected static UriMatcher sUriMatcher;

    /**
     * A new matcher holding the base URIs under authority. It also refreshes the contract's table
     * fields, the authority being set by now.
     */
    protected UriMatcher buildUriMatcher(String authority) {
        // Runs before the patterns are added, so the contract's table fields reflect the authority
        // about to be registered.
        LearningContract.initTableUris();
        // A URI that fits no pattern yields NO_MATCH, which reaches the default branches: getType
        // returns null, buildSelectSelection throws IllegalArgumentException, and insert and the
        // edit methods throw UnsupportedOperationException.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // '#' only matches a segment of digits, so "category/12/quiz" gives QUIZ_LIST_CATEGORY
        // while "category/abc" gives NO_MATCH.
        matcher.addURI(authority, "category/#", CATEGORY_ID);
        matcher.addURI(authority, "category/#/category", CATEGORY_CHILDREN);
        matcher.addURI(authority, "category/#/quiz", QUIZ_LIST_CATEGORY);
        matcher.addURI(authority, "category/#/quiz/#/next", NEXT_QUIZ);
        matcher.addURI(authority, "category/#/lesson", LESSON_LIST_CATEGORY);
        matcher.addURI(authority, "lesson/#", LESSON_ID);
        matcher.addURI(authority, "lesson/#/media", LESSON_MEDIA);
        matcher.addURI(authority, "lesson/#/user_lesson", USER_LESSON);
        matcher.addURI(authority, "lesson/#/quiz", QUIZ_LIST_LESSON);
        matcher.addURI(authority, "quiz/#", QUIZ_ID);
        matcher.addURI(authority, "quiz/#/question", QUIZ_QUESTIONS);
        matcher.addURI(authority, "quiz/#/user_quiz", USER_QUIZ_LIST);
        // With a trailing attempt id this is QUIZ_USER_QUIZ (one quiz joined to one attempt),
        // without it USER_QUIZ_LIST (all attempts on that quiz).
        matcher.addURI(authority, "quiz/#/user_quiz/#", QUIZ_USER_QUIZ);
        matcher.addURI(authority, "question/#", QUESTION_ID);
        matcher.addURI(authority, "question/#/answer", QUESTION_ANSWERS);
        matcher.addURI(authority, "user_quiz/#", USER_QUIZ_ID);
        matcher.addURI(authority, "user_quiz/#/answer", USER_ANSWERS);
        // The only pattern without a numeric segment; it matches "generated_quiz" exactly.
        matcher.addURI(authority, "generated_quiz", GENERATED_QUIZ_LIST);
        matcher.addURI(authority, "generated_quiz/#", GENERATED_QUIZ_ID);
        matcher.addURI(authority, "generated_quiz/#/question", GENERATED_QUIZ_CANDIDATE_QUESTIONS);
        matcher.addURI(authority, "generated_quiz/#/user_quiz/#/question", GENERATED_QUIZ_QUESTIONS);
        matcher.addURI(authority, "user/#", USER_ID);
        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        // Only the category, lesson, quiz and user codes listed below get a MIME type; question,
        // answer, attempt and generated-question URIs, like unmatched ones, fall through to null.
        switch (sUriMatcher.match(uri)) {
            case CATEGORY_ID:
                return CategoryTable.CONTENT_ITEM_TYPE;
            case CATEGORY_CHILDREN:
                return CategoryTable.CONTENT_TYPE;
            case LESSON_LIST_CATEGORY:
                return LessonTable.CONTENT_TYPE;
            case LESSON_ID:
            case LESSON_MEDIA:
                return LessonTable.CONTENT_ITEM_TYPE;
            case QUIZ_LIST_CATEGORY:
            case QUIZ_LIST_LESSON:
            case GENERATED_QUIZ_LIST:
                return QuizTable.CONTENT_TYPE;
            case QUIZ_ID:
            case QUIZ_USER_QUIZ:
            case NEXT_QUIZ:
            case GENERATED_QUIZ_ID:
                return QuizTable.CONTENT_ITEM_TYPE;
            case USER_ID:
                return UserTable.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    /**
     * Adds "userFkColumn=current user" to the builder's WHERE.
     */
    protected void addUserClause(SelectBuilder builder, String userFkColumn) {
        // The id is bound as a parameter rather than pasted into the SQL and is read again at
        // every call, so a change of current user affects only builders made afterwards.
        builder.where(userFkColumn + "=?", String.valueOf(User.getUserId()));
    }

    /**
     * Edit-side twin of the method above; update and delete use it to keep writes on user tables
     * limited to the current user's rows.
     */
    protected void addUserClause(EditRequestBuilder builder, String userFkColumn) {
        builder.where(userFkColumn + "=?", String.valueOf(User.getUserId()));
    }

    /**
     * The user's latest attempt per quiz (quizColumn: quiz_fk_id or generated_quiz_fk_id), as the
     * subquery user_quiz.
     */
    protected SelectBuilder buildLatestUserQuizSelection(String quizColumn) {
        // The correlated subquery keeps a row only when its id is the highest among that user's
        // rows for the same quiz; with attempts 3 and 7 on quiz 5, only 7 survives. quizColumn is
        // concatenated into the SQL, so it must be a column name, and the alias user_quiz lets
        // outer join conditions refer to user_quiz.* columns.
        SelectBuilder builder = new SelectBuilder()
                .table(new Table("user_quiz"))
                .where("user_quiz.user_quiz_id=(SELECT MAX(last.user_quiz_id) FROM user_quiz AS last"
                        + " WHERE last.user_fk_id=user_quiz.user_fk_id AND last." + quizColumn + "=user_quiz." + quizColumn + ")")
                .mapTo("user_quiz");
        // The user filter sits on the subquery, so when the outer query LEFT JOINs it, quizzes
        // still appear for a user with no attempts.
        addUserClause(builder, "user_quiz.user_fk_id");
        return builder;
    }

    /**
     * quiz JOIN the link table (category_quiz or lesson_quiz) LEFT JOIN the latest attempt LEFT
     * JOIN media, for the quizzes linked to linkColumn = id.
     */
    private SelectBuilder buildQuizListSelection(String linkTable, String linkColumn, String id) {
        // Inner join: a quiz without a row in the link table is left out of the list.
        Join quizLink = new Join(new Table("quiz"), Join.JoinType.JOIN, new Table(linkTable),
                "quiz.id=" + linkTable + ".quiz_fk_id");
        // LEFT JOIN keeps quizzes never attempted, with null user_quiz columns.
        Join withUserQuiz = new Join(quizLink, Join.JoinType.LEFT_JOIN, buildLatestUserQuizSelection("quiz_fk_id"),
                "quiz.id=user_quiz.quiz_fk_id");
        // Rows are sorted by quiz type first and by link position only within each type.
        return new SelectBuilder()
                .table(new Join(withUserQuiz, Join.JoinType.LEFT_JOIN, new Table("media"), "media.id=quiz.media_fk_id"))
                .where(linkTable + "." + linkColumn + "=?", id)
                .orderBy("quiz.type, " + linkTable + ".position ASC");
    }

    /**
     * Generated quizzes with the current user's latest attempt on each, LEFT JOINed so unattempted
     * ones stay; unlike the quiz list there is no media join.
     */
    private SelectBuilder buildGeneratedQuizListSelection() {
        return new SelectBuilder()
                .table(new Join(new Table("generated_quiz"), Join.JoinType.LEFT_JOIN,
                        buildLatestUserQuizSelection("generated_quiz_fk_id"),
                        "generated_quiz.id=user_quiz.generated_quiz_fk_id"))
                .orderBy("generated_quiz.position ASC");
    }

    /**
     * The quiz table, or the generated_quiz table under the name quiz.
     */
    private TableExpression quizSource(boolean isGeneratedQuiz) {
        // Aliasing generated_quiz as quiz lets QUIZ_ID and QUIZ_USER_QUIZ write one set of
        // "quiz.id" and "quiz.media_fk_id" conditions for both kinds of quiz.
        return isGeneratedQuiz ? new SelectBuilder().table(new Table("generated_quiz")).mapTo("quiz") : new Table("quiz");
    }

    /**
     * The join and sort name quiz_question.question_fk_id and quiz_question.position, so any
     * expression passed in must be exposed as quiz_question with those columns, as the table and
     * the mapped generated_quiz_question subquery both are.
     */
    private SelectBuilder buildQuestionListSelection(TableExpression quizQuestion) {
        return new SelectBuilder()
                .table(new Join(quizQuestion, Join.JoinType.JOIN, new Table("question"),
                        "question.id=quiz_question.question_fk_id"))
                .orderBy("quiz_question.position ASC");
    }

    /**
     * The SELECT answering a URI, before the caller's projection, selection and sort are added.
     */
    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        // Cases either configure this builder or replace it with one from a helper; their own
        // where calls then add to the helper's conditions.
        SelectBuilder builder = new SelectBuilder();
        switch (match) {
            case CATEGORY_ID:
            case CATEGORY_CHILDREN: {
                builder.table(new Join(new Table("category"), Join.JoinType.LEFT_JOIN, new Table("media"),
                        "media.id=category.media_fk_id"));
                // One code filters on the category's own id, the other lists its children by
                // parent_id in position order.
                if (match == CATEGORY_ID) {
                    builder.where("category.id=?", CategoryTable.getCategoryId(uri));
                } else {
                    builder.where("category.parent_id=?", CategoryTable.getParentId(uri))
                            .orderBy("category.position ASC");
                }
                break;
            }
            case LESSON_ID:
                builder.table(new Table("lesson")).where("lesson.id=?", LessonTable.getLessonId(uri));
                break;
            case LESSON_LIST_CATEGORY: {
                // Filtering user_lesson by user inside the subquery, before the LEFT JOIN, keeps
                // lessons the user never opened as rows with null user_lesson columns; a user
                // filter in the outer WHERE would drop them.
                SelectBuilder userLesson = new SelectBuilder().table(new Table("user_lesson")).mapTo("user_lesson");
                addUserClause(userLesson, "user_lesson.user_fk_id");
                builder.table(new Join(new Table("lesson"), Join.JoinType.LEFT_JOIN, userLesson,
                        "lesson.id=user_lesson.lesson_fk_id"))
                        .where("lesson.category_fk_id=?", LessonTable.getCategoryId(uri))
                        .orderBy("lesson.position ASC");
                break;
            }
            case LESSON_MEDIA: {
                // Two LEFT JOINs give one row per media item of the lesson, or a single row with
                // null media columns when it has none.
                Join lessonMedia = new Join(new Table("lesson"), Join.JoinType.LEFT_JOIN, new Table("lesson_media"),
                        "lesson_media.lesson_fk_id=lesson.id");
                builder.table(new Join(lessonMedia, Join.JoinType.LEFT_JOIN, new Table("media"),
                        "media.id=lesson_media.media_fk_id"))
                        .where("lesson.id=?", LessonTable.getLessonId(uri))
                        .orderBy("lesson_media.position ASC");
                break;
            }
            case USER_LESSON:
                builder.table(new Table("user_lesson"))
                        .where("user_lesson.lesson_fk_id=?", LessonTable.getLessonId(uri));
                addUserClause(builder, "user_lesson.user_fk_id");
                break;
            case QUIZ_LIST_CATEGORY:
                builder = buildQuizListSelection("category_quiz", "category_fk_id", QuizTable.getCategoryId(uri));
                break;
            case QUIZ_LIST_LESSON:
                builder = buildQuizListSelection("lesson_quiz", "lesson_fk_id", LessonTable.getLessonId(uri));
                break;
            case NEXT_QUIZ: {
                // Next quiz means the row with the smallest position above the previous quiz's:
                // with positions 1, 2, 3 and the previous at 2, the position > 2 filter and limit
                // 1 yield position 3. When the previous quiz is last, or its id is not found (the
                // subquery gives NULL, and a comparison with NULL is never true), the cursor is
                // empty.
                String previousQuizId = QuizTable.getPreviousQuizId(uri);
                if (QuizTable.isGeneratedQuizUri(uri)) {
                    builder = buildGeneratedQuizListSelection()
                            .where("generated_quiz.position>(SELECT position FROM generated_quiz WHERE id=?)", previousQuizId);
                } else {
                    String categoryId = QuizTable.getCategoryId(uri);
                    // categoryId is bound twice: once by the helper's link filter and once inside
                    // the position subquery, so the position is looked up in the same category.
                    builder = buildQuizListSelection("category_quiz", "category_fk_id", categoryId)
                            .where("category_quiz.position>(SELECT position FROM category_quiz"
                                    + " WHERE category_fk_id=? AND quiz_fk_id=?)", categoryId, previousQuizId)
                            .orderBy("category_quiz.position ASC");
                }
                // Applies to both branches, so a NEXT_QUIZ cursor has at most one row.
                builder.limit("1");
                break;
            }
            case QUIZ_ID:
                // The quiz with its media, from quiz or generated_quiz depending on the URI.
                builder.table(new Join(quizSource(QuizTable.isGeneratedQuizUri(uri)), Join.JoinType.LEFT_JOIN,
                        new Table("media"), "media.id=quiz.media_fk_id"))
                        .where("quiz.id=?", QuizTable.getQuizId(uri));
                break;
            case QUIZ_USER_QUIZ: {
                // The attempt is filtered by id and user inside the subquery, so the quiz row
                // comes back even when that attempt is missing or belongs to another user, only
                // with null user_quiz columns.
                boolean isGenerated = QuizTable.isGeneratedQuizUri(uri);
                SelectBuilder userQuiz = new SelectBuilder().table(new Table("user_quiz"))
                        .where("user_quiz.user_quiz_id=?", QuizTable.getUserQuizId(uri))
                        .mapTo("user_quiz");
                addUserClause(userQuiz, "user_quiz.user_fk_id");
                // The join column must match the quiz source: generated_quiz_fk_id for generated
                // quizzes, quiz_fk_id otherwise.
                builder.table(new Join(quizSource(isGenerated), Join.JoinType.LEFT_JOIN, userQuiz,
                        "quiz.id=user_quiz." + (isGenerated ? "generated_quiz_fk_id" : "quiz_fk_id")))
                        .where("quiz.id=?", QuizTable.getQuizId(uri));
                break;
            }
            case QUIZ_QUESTIONS:
                // The questions of a fixed quiz, in quiz_question position order.
                builder = buildQuestionListSelection(new Table("quiz_question"))
                        .where("quiz_question.quiz_fk_id=?", QuizTable.getQuizId(uri));
                break;
            case GENERATED_QUIZ_QUESTIONS:
                // The questions stored for one attempt of a generated quiz; only the attempt id
                // from the URI filters them, and the rename to quiz_question lets the shared
                // question join and sort apply.
                builder = buildQuestionListSelection(new SelectBuilder().table(new Table("generated_quiz_question"))
                        .where("user_quiz_fk_id=?", GeneratedQuizQuestionTable.getUserQuizId(uri))
                        .mapTo("quiz_question"));
                break;
            case USER_QUIZ_LIST:
                // All of the current user's attempts on one quiz, newest (highest id) first.
                builder.table(new Table("user_quiz"))
                        .where("user_quiz." + userQuizColumn(uri) + "=?", QuizTable.getQuizId(uri))
                        .orderBy("user_quiz.user_quiz_id DESC");
                addUserClause(builder, "user_quiz.user_fk_id");
                break;
            case USER_QUIZ_ID:
                builder.table(new Table("user_quiz"))
                        .where("user_quiz.user_quiz_id=?", UserQuizTable.getUserQuizId(uri));
                addUserClause(builder, "user_quiz.user_fk_id");
                break;
            case USER_ANSWERS:
                // Answers of one attempt in ascending id order; filtered by attempt id only, with
                // no user clause.
                builder.table(new Table("user_answer"))
                        .where("user_answer.user_quiz_fk_id=?", UserQuizTable.getUserQuizId(uri))
                        .orderBy("user_answer.user_answer_id ASC");
                break;
            case QUESTION_ID:
                builder.table(new Join(new Table("question"), Join.JoinType.LEFT_JOIN, new Table("media"),
                        "media.id=question.media_fk_id"))
                        .where("question.id=?", QuestionTable.getQuestionId(uri));
                break;
            case QUESTION_ANSWERS:
                // One row per sub-question and answer pair; a sub-question without answers still
                // gives one row with null answer columns, and rows follow sub-question then answer
                // position.
                builder.table(new Join(new Table("sub_question"), Join.JoinType.LEFT_JOIN, new Table("answer"),
                        "answer.sub_question_fk_id=sub_question.id"))
                        .where("sub_question.question_fk_id=?", QuestionTable.getQuestionId(uri))
                        .orderBy("sub_question.position ASC, answer.position ASC");
                break;
            case GENERATED_QUIZ_LIST:
                builder = buildGeneratedQuizListSelection();
                break;
            case GENERATED_QUIZ_ID:
                builder.table(new Table("generated_quiz"))
                        .where("generated_quiz.id=?", GeneratedQuizTable.getGeneratedQuizId(uri));
                break;
            case GENERATED_QUIZ_CANDIDATE_QUESTIONS: {
                // one row per question found in some quiz, largest summed rating first (ties in
                // random order, so that attempts differ)
                SelectBuilder quizQuestion = new SelectBuilder().table(new Table("quiz_question"))
                        .addColumn("question_fk_id").groupBy("question_fk_id").mapTo("quiz_question");
                // The grouped subquery lists each question once however many quizzes contain it;
                // without it, the SUM below would count a question in two quizzes twice, turning
                // ratings 1 + 3 = 4 into 8.
                Join questions = new Join(quizQuestion, Join.JoinType.JOIN, new Table("question"),
                        "question.id=quiz_question.question_fk_id");
                // Grouping by question folds its sub-questions into one row so their ratings can
                // be summed for the sort.
                builder.table(new Join(questions, Join.JoinType.JOIN, new Table("sub_question"),
                        "sub_question.question_fk_id=question.id"))
                        .groupBy("quiz_question.question_fk_id")
                        .orderBy("SUM(sub_question.rating) DESC, RANDOM()");
                // The type filter is optional: a URI without a type yields candidates of every
                // type.
                if (QuestionTable.getType(uri) != null) {
                    builder.where("question.type=?", QuestionTable.getType(uri));
                }
                break;
            }
            case USER_ID:
                // The user row whose _id comes from the URI.
                builder.table(new Table("user")).where("user._id=?", UserTable.getUserIdFromUri(uri));
                break;
            default:
                // A subclass that overrides this for its own codes can hand other codes to this
                // method and still get this exception for unknown ones.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return builder;
    }

    /**
     * Picks the attempt's foreign key column by quiz kind; select, insert and edit all use it, so
     * an attempt is always read and written through the same column.
     */
    private static String userQuizColumn(Uri uri) {
        return QuizTable.isGeneratedQuizUri(uri) ? "generated_quiz_fk_id" : "quiz_fk_id";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown URI gives NO_MATCH, and buildSelectSelection throws before any SQL runs.
        int match = sUriMatcher.match(uri);
        Cursor c = buildSelectSelection(uri, match).query(mDatabase.getDatabase(), projection, selection,
                selectionArgs, sortOrder);
        // The cursor hears only notifications for this URI and its descendants; a write on
        // user_quiz/7 does not reach a cursor on quiz/5/user_quiz.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mDatabase.getDatabase();
        // Works on a copy, so the keys put below never show up in the caller's ContentValues, and
        // null values become an empty set.
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        Uri result;
        switch (match) {
            case USER_ID:
                // The id in the URI replaces any _id the caller supplied.
                v.put("_id", Integer.valueOf(UserTable.getUserIdFromUri(uri)));
                id = db.insert("user", null, v);
                result = uri;
                break;
            case USER_QUIZ_LIST: {
                String column = userQuizColumn(uri);
                String quizId = QuizTable.getQuizId(uri);
                // Owner and quiz come from the current user and the URI and overwrite any values
                // the caller passed for those columns.
                v.put("user_fk_id", User.getUserId());
                v.put(column, Integer.valueOf(quizId));
                // A caller that sets best_mark skips this lookup; otherwise attempts with best
                // marks 0.6 and 0.8 give the new row 0.8, and with no earlier attempt MAX is NULL
                // and the column is left out.
                if (!v.containsKey("best_mark")) {
                    // a new attempt keeps the best mark of the earlier ones
                    Cursor c = db.rawQuery("SELECT MAX(best_mark) FROM user_quiz WHERE user_fk_id=? AND " + column + "=?",
                            new String[]{String.valueOf(User.getUserId()), quizId});
                    if (c.moveToFirst() && !c.isNull(0)) {
                        v.put("best_mark", c.getFloat(0));
                    }
                    c.close();
                }
                id = db.insert("user_quiz", null, v);
                // The new attempt is addressed by the user_quiz/<id> URI, not by the quiz URI it
                // was inserted under.
                result = UserQuizTable.buildUserQuizUriWithId((int) id);
                break;
            }
            case USER_ANSWERS:
                v.put("user_quiz_fk_id", Integer.valueOf(UserQuizTable.getUserQuizId(uri)));
                id = db.insert("user_answer", null, v);
                result = ContentUris.withAppendedId(uri, id);
                break;
            case USER_LESSON:
                v.put("user_fk_id", User.getUserId());
                v.put("lesson_fk_id", Integer.valueOf(LessonTable.getLessonId(uri)));
                // If a row conflicts with a constraint on user_lesson, the old row is replaced
                // instead of the insert failing, so repeated saves for a lesson overwrite its
                // progress.
                id = db.insertWithOnConflict("user_lesson", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                result = uri;
                break;
            case GENERATED_QUIZ_QUESTIONS:
                // Both foreign keys come from the URI path, tying the question to the generated
                // quiz and to the attempt.
                v.put("generated_quiz_fk_id", Integer.valueOf(GeneratedQuizQuestionTable.getGeneratedQuizId(uri)));
                v.put("user_quiz_fk_id", Integer.valueOf(GeneratedQuizQuestionTable.getUserQuizId(uri)));
                id = db.insert("generated_quiz_question", null, v);
                result = ContentUris.withAppendedId(uri, id);
                break;
            default:
                // Content tables (categories, lessons, quizzes, questions) are not writable
                // through this provider.
                throw new UnsupportedOperationException("Insert not supported: " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure; then nothing is notified and the caller
        // gets null.
        if (id < 0) {
            return null;
        }
        // The URI the insert was made on is notified, not the returned result URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    /**
     * The table and WHERE of an update or delete on a URI.
     */
    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match, EditRequestBuilder builder) {
        // Shared by update and delete, so both act on the same rows; tables holding a user column
        // get the current-user clause, while user_answer and generated_quiz_question are filtered
        // by attempt id only.
        switch (match) {
            case USER_ID:
                builder.table("user").where("_id=?", UserTable.getUserIdFromUri(uri));
                break;
            case USER_QUIZ_LIST:
                builder.table("user_quiz").where(userQuizColumn(uri) + "=?", QuizTable.getQuizId(uri));
                addUserClause(builder, "user_fk_id");
                break;
            case USER_QUIZ_ID:
                builder.table("user_quiz").where("user_quiz_id=?", UserQuizTable.getUserQuizId(uri));
                addUserClause(builder, "user_fk_id");
                break;
            case USER_ANSWERS:
                builder.table("user_answer").where("user_quiz_fk_id=?", UserQuizTable.getUserQuizId(uri));
                break;
            case USER_LESSON:
                builder.table("user_lesson").where("lesson_fk_id=?", LessonTable.getLessonId(uri));
                addUserClause(builder, "user_fk_id");
                break;
            case GENERATED_QUIZ_QUESTIONS:
                builder.table("generated_quiz_question")
                        .where("user_quiz_fk_id=?", GeneratedQuizQuestionTable.getUserQuizId(uri));
                break;
            default:
                throw new UnsupportedOperationException("Edit not supported: " + uri);
        }
        return builder;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The caller's selection and arguments are added after the URI's conditions, so they can
        // narrow the rows but never reach past them.
        EditRequestBuilder builder = buildSimpleEditSelection(uri, sUriMatcher.match(uri), new EditRequestBuilder())
                .where(selection, selectionArgs);
        // The values go to SQLite as given; unlike insert, no foreign key is forced here.
        int count = mDatabase.getDatabase().update(builder.getTable(), values, builder.getSelection(),
                builder.getSelectionArgs());
        // Observers are woken only when a row actually changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        EditRequestBuilder builder = buildSimpleEditSelection(uri, sUriMatcher.match(uri), new EditRequestBuilder())
                .where(selection, selectionArgs);
        // Row set from the same builder path as update.
        int count = mDatabase.getDatabase().delete(builder.getTable(), builder.getSelection(),
                builder.getSelectionArgs());
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Applies the operations in one transaction: all or none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDatabase.getDatabase();
        // super.applyBatch calls this provider's insert, update and delete, which use the same
        // database object, so their statements join this transaction.
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls every operation back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            // In finally, so the transaction closes whether the batch commits or fails.
            db.endTransaction();
        }
    }
}
