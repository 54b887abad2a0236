/*
 * Loads one user's progress value as a cursor, addressed by a URI built from the user id and
 * sorted by user name.
 */
package com.cyvivik.digischool.bac.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;

public class UserProgressCursorLoader extends CursorLoader {


    public UserProgressCursorLoader(final Context context, final int userId) {
        super(context, BacLearningContract.UserTable.buildUserUriWithId(userId), PROJ.COLS, null, null, "user.name ASC");
    }

    public static interface PROJ {

        static final String[] COLS = new String[]{
                "user._id AS _id",
                "user.progress"

        };

        /**
         * Positions in COLS. Read PROGRESS with the getter that matches the stored column type.
         */
        int ID = 0;
        int PROGRESS = 1;
    }
}
