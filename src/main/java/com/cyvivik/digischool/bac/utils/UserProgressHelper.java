package com.cyvivik.digischool.bac.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.feedget.learning.model.User;

/**
 * User progress (column user.progress): points won by actions, and the level they give.
 */
public class UserProgressHelper {

    /** The highest level; its label is string user_level_label_6. */
    public static final int MAX_LEVEL = 6;
    private static final String LEVEL_LABEL_PREFIX = "user_level_label_";
    private static final String COLUMN_PROGRESS = "progress";

    /**
     * Adds the points of an action (the sum of the integer-array R.array.action_*) to the
     * progress of the current user. An id of 0 adds nothing.
     */
    public static void updateUserProgress(int actionArrayResId, ContentResolver cr, Resources res) {
        if (actionArrayResId == 0) {
            return;
        }
        int points = 0;
        for (int value : res.getIntArray(actionArrayResId)) {
            points += value;
        }
        if (points == 0) {
            return;
        }
        Uri userUri = BacLearningContract.UserTable.buildUserUriWithId(User.getUserId());
        float progress = 0;
        Cursor cursor = cr.query(userUri, new String[]{COLUMN_PROGRESS}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                progress = cursor.getFloat(0);
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_PROGRESS, progress + points);
        cr.update(userUri, values, null, null);
    }

    /**
     * Level from 1 to MAX_LEVEL: one level per levelStep points, e.g. step 100 and progress 250
     * give level 3.
     */
    public static int getUserLevel(int progress, int levelStep) {
        return Math.max(1, Math.min(MAX_LEVEL, progress / levelStep + 1));
    }

    /** String id of the label of a level (user_level_label_1 ... user_level_label_6). */
    public static int getUserProgressLabelId(int level, Context ctx) {
        return ctx.getResources().getIdentifier(LEVEL_LABEL_PREFIX + level, "string", ctx.getPackageName());
    }
}
