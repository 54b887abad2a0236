/*
 * Loads one media image per view binding. The constructor runs on the calling thread: it tags the
 * view with the media url and shows the placeholder. doInBackground then opens the stream through
 * the application's MediaDownloadEngine and decodes it. onPostExecute sets the result only if the
 * view still carries the same url tag, which lets a reused view ignore a stale load.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.Media;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads the image of a media in the background (from where the MediaDownloadEngine stores media)
 * and shows it in the image view, unless the view was given another media meanwhile.
 */
public class MediaImageLoader extends AsyncTask<Void, Void, Bitmap> {

    private final Media mMedia;
    /**
     * Held weakly so a pending load does not keep a discarded view alive; onPostExecute returns
     * when it has been collected.
     */
    private final WeakReference<ImageView> mImageViewRef;
    private final Context mContext;
    private final int mDefaultImageResId;

    /**
     * @param defaultImageResId drawable shown while loading and when the image can't be read (0: none)
     */
    public MediaImageLoader(Media media, ImageView imageView, Context context, int defaultImageResId) {
        mMedia = media;
        mImageViewRef = new WeakReference<ImageView>(imageView);
        // The application context lets the task outlive the activity without holding it.
        mContext = context.getApplicationContext();
        mDefaultImageResId = defaultImageResId;
        // Compared in onPostExecute; a later loader on the same view overwrites this tag and so
        // cancels this one's result.
        imageView.setTag(media.getUrl());
        if (defaultImageResId != 0) {
            imageView.setImageResource(defaultImageResId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        InputStream in = null;
        try {
            in = KTLearningApplication.getInstance().getMediaDownloadEngine().openMediaStream(mContext, mMedia.getUrl());
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A read failure yields null, which onPostExecute turns into the placeholder when
            // there is one.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = mImageViewRef.get();
        if (imageView == null || !mMedia.getUrl().equals(imageView.getTag())) {
            return;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (mDefaultImageResId != 0) {
            imageView.setImageResource(mDefaultImageResId);
        }
    }
}
