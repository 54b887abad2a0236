/*
 * Builds category list rows from a cursor. The name comes from column 2, and an optional image is
 * built from columns 10 to 13 through Media.createFromCursor. The inflater and the remaining
 * behaviour come from the shared CategoryCursorAdapter, whose newView and bindView are replaced
 * here.
 */
package com.cyvivik.digischool.bac.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.feedget.learning.loaders.MediaImageLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.adapter.CategoryCursorAdapter;

public class BacCategoryCursorAdapter extends CategoryCursorAdapter {

    /**
     * The Constant DEBUG_MODE.
     */
    protected final static boolean DEBUG_MODE = false;
    /**
     * The Constant TAG.
     */
    protected final static String TAG = BacCategoryCursorAdapter.class.getSimpleName();


    public BacCategoryCursorAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_category, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (ImageView) v.findViewById(R.id.iv_category_image);
        viewHolder.mName = (TextView) v.findViewById(R.id.tv_category_name);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Set text
        viewHolder.mName.setText(cursor.getString(2));

        // Create media and load
        Media media = Media.createFromCursor(cursor, 10, 11, 13, 12, -1, -1);

        // The image is shown only when a media was built with a URL longer than one character, so
        // an empty or single-character URL hides it. Hiding it on the else path keeps a recycled
        // row from showing a previous image.
        if (media != null && media.getUrl() != null && media.getUrl().length() > 1) {
            viewHolder.mImage.setVisibility(View.VISIBLE);
            // A new loader is started on every bind, using the image view's own context.
            new MediaImageLoader(media, viewHolder.mImage, viewHolder.mImage.getContext(), 0).execute();
        } else {
            viewHolder.mImage.setVisibility(View.GONE);
        }
    }

    protected class ViewHolder {
        ImageView mImage;
        TextView mName;

    }
}
