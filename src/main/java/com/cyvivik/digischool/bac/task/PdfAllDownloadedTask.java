/*
 * Checks on a background thread whether every annal PDF of one category already exists on local
 * storage, then passes the boolean to a BacAnnalsFragment on the main thread. It queries the
 * content provider for the category's annals, ordered by annals.id. It then maps each row's media
 * URL to a file path through the application's PDF download engine and stops at the first file
 * that is missing. The fragment is held weakly, and the result is dropped if the fragment has
 * already been collected.
 */
package com.cyvivik.digischool.bac.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.loaders.AnnalListCursorLoader;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.ui.fragments.BacAnnalsFragment;

import java.io.File;
import java.lang.ref.WeakReference;

public class PdfAllDownloadedTask extends AsyncTask<Void, Void, Boolean> {

    int mCategoryId;
    WeakReference<BacAnnalsFragment> mAnnalFragment;
    Context mContext;

    public PdfAllDownloadedTask(BacAnnalsFragment annalFragment, Context context, int categoryId) {
        // A categoryId of -1 means no category; rejecting it here fails at once on the caller's
        // thread instead of later in the background.
        if (annalFragment == null || context == null || categoryId == -1) {
            throw new IllegalArgumentException("annalFragment and context cannot be null, categoryId should not equals -1");
        }
        this.mCategoryId = categoryId;
        this.mAnnalFragment = new WeakReference<BacAnnalsFragment>(annalFragment);
        this.mContext = context;
    }

    protected Boolean doInBackground(Void... params) {
        return areAllCategoryPdfAvailableLocally(mCategoryId);
    }

    protected void onPostExecute(Boolean result) {
        BacAnnalsFragment annalsFgt = this.mAnnalFragment.get();
        if (annalsFgt != null) {
            // Runs on the main thread, so the fragment can update its views directly.
            annalsFgt.updateAllPdfannalsDownloaded(result);
        }
    }

    protected boolean areAllCategoryPdfAvailableLocally(int categoryId) {
        boolean result = true;
        if (categoryId == -1) {
            throw new IllegalArgumentException("areAllCategoryPdfAvailableLocally() - the annal id is required for this method");
        }

        Cursor categoryAnnalsCursor = getCategoryAnnalsPdf(categoryId);

        // A null cursor means the query returned nothing or had no rows, so result stays true and
        // an empty category counts as fully available.
        if (categoryAnnalsCursor != null) {
            try {
                // This is a do-while because getCategoryAnnalsPdf has already moved to the first
                // row; calling moveToNext first would skip that row.
                do {
                    if (!isFileAvailable(categoryAnnalsCursor)) {
                        // The early return still passes through finally, so the cursor is closed
                        // on this path too.
                        return false;
                    }
                } while (categoryAnnalsCursor.moveToNext());
            } finally {
                categoryAnnalsCursor.close();
            }
        }

        return result;
    }

    private Cursor getCategoryAnnalsPdf(int categoryId) {

        ContentResolver cr = mContext.getContentResolver();
        Cursor categoryAnnalsCursor;

        Uri uri = BacLearningContract.AnnalTable.buildAnnalUriListWithCategory(Integer.toString(categoryId));
        categoryAnnalsCursor = cr.query(uri, AnnalListCursorLoader.PROJ_FULL.COLS, null, null, "annals.id");

        // An empty cursor is closed here and replaced by null, so the caller only has to check for
        // null.
        if (categoryAnnalsCursor != null && !categoryAnnalsCursor.moveToFirst()) {
            //if the cursor is empty
            categoryAnnalsCursor.close();
            categoryAnnalsCursor = null;
        }
        return categoryAnnalsCursor;
    }

    protected boolean isFileAvailable(Cursor categoryAnnalsCursor) {
        //if it remains PDF url downloadable, check if there are available locally
        String mediaRelativeUrl = categoryAnnalsCursor.getString(AnnalListCursorLoader.PROJ_FULL.ANNAL_MEDIA);
        return this.isFileAvailable(mediaRelativeUrl);
    }

    protected boolean isFileAvailable(String relativeUrl) {
        // The path comes from the PDF download engine for the relative URL; only the file's
        // existence is tested, not its size or content.
        String filePath = ((BacApplication) BacApplication.getInstance()).getPdfDownloadEngine().getFilePath(mContext, relativeUrl);
        File file = new File(filePath);
        return file.exists();
    }

}
