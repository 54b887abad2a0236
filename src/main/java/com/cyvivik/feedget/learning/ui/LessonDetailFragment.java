/*
 * Shows a lesson and records it as read. onCreate reads the ids, the configuration and the saved
 * text size; on first creation it also writes the read flag and sends the open-lesson event.
 * onActivityCreated starts the lesson-media loader and, when linked quizzes are shown, a loader of
 * the lesson's quizzes. The first lesson load is kept, its first HTML media is remembered, and
 * updateTextSize reloads that HTML into the WebView at the current zoom. The menu steps the size
 * within its bounds, saves it and redisplays.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.MediaDownloadEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Lesson;
import com.cyvivik.feedget.learning.model.LessonConfiguration;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * Shows a lesson: its first HTML media in a WebView, with a text size the user can change from the
 * menu (kept in the preferences) and a button to the quizzes of the lesson. Opening it marks the
 * lesson read for the user and broadcasts the open-lesson progress event.
 */
public class LessonDetailFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = LessonDetailFragment.class.getSimpleName();

    /**
     * The two loaders share these callbacks and are told apart by their ids.
     */
    protected static final int LOADER_LESSON_ID = 1309231352;
    protected static final int LOADER_LINKED_QUIZ_ID = 1309231353;

    private static final String PREF_TEXT_SIZE = "com.cyvivik.feedget.learning.PREF_LESSON_TEXT_SIZE";
    /** Text size in tenths of the normal size. */
    protected static final int DEFAULT_TEXT_SIZE = 10;
    /**
     * The size range is 6 to 30 tenths, in steps of 2. From the default of 10 it takes ten
     * increases to reach 30 and two decreases to reach 6.
     */
    protected static final int MIN_TEXT_SIZE = 6;
    protected static final int MAX_TEXT_SIZE = 30;
    protected static final int TEXT_SIZE_STEP = 2;
    private static final int MENU_TEXT_SIZE_DECREASE = 1;
    private static final int MENU_TEXT_SIZE_INCREASE = 2;

    protected int mCategoryId;
    protected int mLessonId;
    /**
     * This value is replaced in onCreate by the one saved in the preferences.
     */
    protected int mTextSize = DEFAULT_TEXT_SIZE;
    protected LessonConfiguration mLessonConfiguration;
    protected Lesson mLesson;
    protected WebView mWebView;
    protected Button mLinkedQuizButton;
    // the HTML media shown and its url
    private String mMediaHtml;
    private String mMediaUrl;

    public static LessonDetailFragment newInstance(int categoryId, int lessonId) {
        LessonDetailFragment fragment = new LessonDetailFragment();
        Bundle args = new Bundle();
        args.putInt(IntentUtils.EXTRA_CATEGORY_ID, categoryId);
        args.putInt(IntentUtils.EXTRA_LESSON_ID, lessonId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment needs the arguments that newInstance sets; keys missing from them read as
        // 0.
        mCategoryId = args.getInt(IntentUtils.EXTRA_CATEGORY_ID);
        mLessonId = args.getInt(IntentUtils.EXTRA_LESSON_ID);
        // This configuration is built with the builder's defaults. Its flags decide whether the
        // linked-quiz loader runs and whether the text size items are shown.
        mLessonConfiguration = new LessonConfiguration.Builder().build();
        // There is one preference key for every lesson, so a size chosen in one lesson applies to
        // all of them.
        mTextSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREF_TEXT_SIZE, DEFAULT_TEXT_SIZE);
        setHasOptionsMenu(true);
        // The read flag is written only on first creation, so a rotation neither writes again nor
        // sends the event again.
        if (savedInstanceState == null) {
            markLessonRead();
        }
    }

    /**
     * Records the lesson as read by the user and broadcasts the open-lesson event.
     */
    protected void markLessonRead() {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // The read flag goes through an insert on this lesson's user-lesson URI, and the progress
        // event is sent after that write.
        getActivity().getContentResolver().insert(LearningContract.LessonTable.buildUserLessonUriWithId(mLessonId), values);
        KTLearningApplication.getInstance().getLearningProgressEngine().sendOpenLessonEvent(getActivity(), mLessonId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.learning_lesson_detail_fragment, container, false);
        mWebView = (WebView) view.findViewById(R.id.learning_lesson_webview);
        mLinkedQuizButton = (Button) view.findViewById(R.id.learning_lesson_quiz_bt);
        mLinkedQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quiz list of this lesson, passing its category id along.
                startActivity(IntentUtils.getQuizListIntentWithLessonId(mCategoryId, mLessonId));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loaders start only here, after onCreateView, because onLoadFinished uses the button
        // and the WebView.
        Utils.restartLoader(this, LOADER_LESSON_ID, null, this);
        // Without this flag the quiz loader never runs, and the button keeps its visibility from
        // the layout.
        if (mLessonConfiguration.isLinkedQuizAccessDisplayed()) {
            Utils.restartLoader(this, LOADER_LINKED_QUIZ_ID, null, this);
        }
    }

    /**
     * Shows the loaded lesson: its first HTML media.
     */
    protected void displayData() {
        // With no lesson or no media list, nothing is shown.
        if (mLesson == null || mLesson.getMediaList() == null) {
            return;
        }
        for (Media media : mLesson.getMediaList()) {
            // Only the first HTML media is used; later ones and other types are skipped. With no
            // HTML media the WebView stays empty.
            if (media.getType() == Media.MediaType.HTML) {
                mMediaHtml = media.getRawHtml();
                mMediaUrl = media.getUrl();
                updateTextSize();
                break;
            }
        }
    }

    protected void updateTextSize() {
        updateTextSize(mTextSize);
    }

    /**
     * Shows the lesson HTML at the given text size (tenths of the normal size).
     */
    protected void updateTextSize(int textSize) {
        // Before the view exists or the HTML is known, this does nothing. displayData calls it
        // again once the media is set.
        if (mWebView != null && mMediaHtml != null) {
            MediaDownloadEngine engine = KTLearningApplication.getInstance().getMediaDownloadEngine();
            // setTextZoom takes a percentage, so tenths are multiplied by 10: 10 gives 100%, 6
            // gives 60% and 30 gives 300%.
            mWebView.getSettings().setTextZoom(textSize * 10);
            // The base URL is the engine base plus the media URL, so relative links in the HTML
            // resolve against the media location. The whole page is reloaded at each size change.
            mWebView.loadDataWithBaseURL(engine.getBaseUrl() + mMediaUrl, mMediaHtml, "text/html", engine.getMediaEncoding(), null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Without this permission the two items are never added, so their ids never reach
        // onOptionsItemSelected.
        if (mLessonConfiguration.canUserChangeTextSize()) {
            menu.add(Menu.NONE, MENU_TEXT_SIZE_DECREASE, Menu.NONE, R.string.learning_text_size_decrease)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, MENU_TEXT_SIZE_INCREASE, Menu.NONE, R.string.learning_text_size_increase)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The increase item maps to +2 and the decrease item to -2. Any other item maps to 0 and
        // is left to the superclass.
        int step = item.getItemId() == MENU_TEXT_SIZE_INCREASE ? TEXT_SIZE_STEP
                : item.getItemId() == MENU_TEXT_SIZE_DECREASE ? -TEXT_SIZE_STEP : 0;
        if (step == 0) {
            return super.onOptionsItemSelected(item);
        }
        // The new size is clamped to the range. An increase at 30 stays at 30, a decrease at 6
        // stays at 6, and an increase from 10 gives 12, which is a 120% zoom.
        mTextSize = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, mTextSize + step));
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        // commit writes the preference synchronously, before the page is redrawn.
        editor.putInt(PREF_TEXT_SIZE, mTextSize).commit();
        updateTextSize();
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_LINKED_QUIZ_ID) {
            // Only the quiz id, aliased as _id, is selected, because only the row count is used.
            return new CursorLoader(getActivity(), LearningContract.QuizTable.buildQuizListUriWithLessonId(mLessonId),
                    new String[]{"quiz.id AS _id"}, null, null, null);
        }
        // Only the lesson load shows the indicator, and its onLoadFinished branch switches the
        // indicator off.
        setActivityRefreshingState(true);
        return new CursorLoader(getActivity(), LearningContract.LessonTable.buildLessonMediaUriWithId(mLessonId),
                LearningContract.LessonTable.PROJ_MEDIA.COLS, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_LINKED_QUIZ_ID) {
            // The button is shown when the lesson has at least one quiz and hidden otherwise. This
            // is checked again on each reload.
            mLinkedQuizButton.setVisibility(cursor != null && cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
        } else if (loader.getId() == LOADER_LESSON_ID) {
            setActivityRefreshingState(false);
            // later reloads (any write in the learning provider) keep the page shown as it is
            if (mLesson == null && cursor != null && cursor.moveToFirst()) {
                // The lesson is built from the first row of the media cursor.
                mLesson = Lesson.createFromCursor(cursor);
                displayData();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
