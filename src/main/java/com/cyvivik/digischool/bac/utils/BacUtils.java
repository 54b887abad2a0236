package com.cyvivik.digischool.bac.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Resolves resources by name. A drawer key of R.array.nav_names, e.g. "lessons", gives its title
 * in string "menu_lessons", its icon in drawable "menu_icon_lessons" and its analytics tag in
 * string "tag_clic_menu_lessons".
 */
public class BacUtils {

    public static final String MENU_TITLE_PREFIX = "menu_";
    public static final String MENU_ICON_PREFIX = "menu_icon_";
    public static final String MENU_TAG_PREFIX = "tag_clic_menu_";

    /**
     * @return the id of the resource with that name and type, 0 when there is none
     */
    private static int getResId(Context ctx, String name, String type) {
        if (ctx == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /** Title string of a drawer key. */
    public static int getStringResId(Context ctx, String menuKey) {
        return getResId(ctx, MENU_TITLE_PREFIX + menuKey, "string");
    }

    /** Icon drawable of a drawer key. */
    public static int getDrawerIconResId(Context ctx, String menuKey) {
        return getResId(ctx, MENU_ICON_PREFIX + menuKey, "drawable");
    }

    /** Drawable named as stored in the database, e.g. "trophy_icon_nerd". */
    public static int getDrawableResId(Context ctx, String drawableName) {
        return getResId(ctx, drawableName, "drawable");
    }

    /**
     * Analytics tag of the drawer entry at the given 0-based index of menuKeys. The key itself is
     * returned when it has no tag string.
     */
    public static String getMenuDrawerTag(Context ctx, int index, String[] menuKeys) {
        String key = menuKeys[index];
        int tagId = getResId(ctx, MENU_TAG_PREFIX + key, "string");
        return tagId == 0 ? key : ctx.getString(tagId);
    }

    /**
     * The app's external files directory (no permission needed from API 19), null when the
     * external storage is not mounted.
     */
    public static File getExternalFilesDirectory(Context ctx) {
        return ctx.getExternalFilesDir(null);
    }
}
