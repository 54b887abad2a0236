/*
 * Turns a lesson-media cursor into one Lesson. The lesson fields come from the first row only, and
 * each row, the first included, adds at most one Media through Media.createFromCursor. A row whose
 * media id is null adds nothing, so a lesson without media ends up with an empty list.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A lesson with its media, read from the lesson media URI (LessonTable.PROJ_MEDIA layout).
 */
public class Lesson {

    private int mId;
    private String mTitle;
    private int mCategoryId;
    private int mPosition;
    /**
     * Filled only by createFromCursor and returned as is by getMediaList, so callers get this very
     * list.
     */
    private final List<Media> mMediaList = new ArrayList<Media>();

    /**
     * Builds the lesson from the first row and one media per row. Returns null for an empty
     * cursor. The cursor position is moved.
     */
    public static Lesson createFromCursor(Cursor c) {
        if (c == null || !c.moveToFirst()) {
            return null;
        }
        Lesson lesson = new Lesson();
        // The lesson columns are read once here; later rows are used only for their media columns.
        lesson.mId = c.getInt(LearningContract.LessonTable.PROJ_MEDIA.ID);
        lesson.mTitle = c.getString(LearningContract.LessonTable.PROJ_MEDIA.TITLE);
        lesson.mCategoryId = c.getInt(LearningContract.LessonTable.PROJ_MEDIA.CATEGORY_ID);
        lesson.mPosition = c.getInt(LearningContract.LessonTable.PROJ_MEDIA.POSITION);
        // A do-while is used because the first row is already current after moveToFirst and must
        // also be read for its media.
        do {
            Media media = Media.createFromCursor(c, LearningContract.LessonTable.PROJ_MEDIA.MEDIA_ID,
                    LearningContract.LessonTable.PROJ_MEDIA.MEDIA_NAME, LearningContract.LessonTable.PROJ_MEDIA.MEDIA_URL,
                    LearningContract.LessonTable.PROJ_MEDIA.MEDIA_TYPE, LearningContract.LessonTable.PROJ_MEDIA.MEDIA_DESCRIPTION,
                    LearningContract.LessonTable.PROJ_MEDIA.MEDIA_POSITION);
            if (media != null) {
                lesson.mMediaList.add(media);
            }
        } while (c.moveToNext());
        return lesson;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<Media> getMediaList() {
        return mMediaList;
    }
}
