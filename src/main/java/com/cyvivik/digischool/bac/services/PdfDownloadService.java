/*
 * Downloads annal PDF files to local storage, either a single annal by id or every annal of a
 * category, and reports progress through local broadcasts. onHandleIntent checks the action and
 * its required id extra. A load method then sends a start broadcast, runs the download, and sends
 * a complete or fail broadcast. The rows to fetch come from content-provider queries, and the
 * application's PDF download engine maps each row's media path to a local file path and a base
 * URL. Files already on disk are skipped. The HTTP client and the broadcast manager are built once
 * in the constructor and reused for every intent.
 */
package com.cyvivik.digischool.bac.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.loaders.AnnalListCursorLoader;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.feedget.learning.utils.MediaCache;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class PdfDownloadService extends IntentService {

	protected static final boolean DEBUG_MODE = false;
	private static final String TAG = PdfDownloadService.class.getSimpleName();
	/**
	 * Used to replace spaces in the file-name part of a remote URL.
	 */
	public static final String URL_SPACE = "%20";

	public static final String ACTION_LOAD_CATEGORY_ANNALS_PDF = "com.cyvivik.digischool.bac.ACTION_LOAD_CATEGORY_ANNALS_PDF";
	public static final String EXTRA_CATEGORY_ID = "com.cyvivik.digischool.bac.EXTRA_CATEGORY_ID";
	public static final String ACTION_LOAD_ANNAL_PDF = "com.cyvivik.digischool.bac.ACTION_LOAD_ANNAL_PDF";
	public static final String EXTRA_ANNAL_ID = "com.cyvivik.digischool.bac.EXTRA_ANNAL_ID";

	protected GenericHttpClient mHttpClient;
	protected LocalBroadcastManager mLocalBroadcastManager;

	public PdfDownloadService() {
		super(TAG);
		// The client gets the base URL once, at construction; getAnnalPdfRemoteUrl reads it again
		// on each call to build the full URL.
		String baseUrl = ((BacApplication) BacApplication.getInstance()).getPdfDownloadEngine().getBaseUrl();

		mHttpClient = new GenericHttpClient(baseUrl);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(BacApplication.getInstance());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Récupération des actions possibles
			final String action = intent.getAction();
			final Bundle extras = intent.getExtras();

			// Intents that fail the check are dropped without any broadcast; the check throws
			// instead when the action is null, or when the extras are null for a known action.
			if (checkParamsValidity(action, extras)) {
				if (ACTION_LOAD_ANNAL_PDF.equalsIgnoreCase(action)) {
					loadAnnalPdf(extras);
				} else if (ACTION_LOAD_CATEGORY_ANNALS_PDF.equalsIgnoreCase(action)) {
					loadCategoryAnnalsPdf(extras);
				}
			}
		}
	}

	/****************************************************
	 * CHECK PARAMS
	 ****************************************************/
	protected boolean checkParamsValidity(final String action, Bundle extras) {
		// Returns true only when the action is one of the two load actions and its matching id key
		// is present. Any other non-null action returns false.
		boolean isValid = false;

		if (action == null) {
			throw new IllegalArgumentException("Parameter action is required");
		}

		if (ACTION_LOAD_ANNAL_PDF.equalsIgnoreCase(action)) {
			if (extras == null) {
				throw new IllegalArgumentException("Parameter extras is required");
			}
			if (extras.containsKey(EXTRA_ANNAL_ID)) {
				isValid = true;
			}
		} else if (ACTION_LOAD_CATEGORY_ANNALS_PDF.equalsIgnoreCase(action)) {
			if (extras == null) {
				throw new IllegalArgumentException("Parameter extras is required");
			}
			if (extras.containsKey(EXTRA_CATEGORY_ID)) {
				isValid = true;
			}
		}
		return isValid;
	}

	/****************************************************
	 * PROCESSUS DE CHARGEMENT
	 ****************************************************/
	protected void loadAnnalPdf(Bundle extras) {

		// If the key holds no int, -1 reaches getAnnal, which throws.
		final int annalId = extras.getInt(EXTRA_ANNAL_ID, -1);
		final String action = "com.cyvivik.digischool.bac.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE";

		// The single-annal flow uses the quiz-media state action, so listeners to that action get
		// the start, progress and end states for annals.
		notifyAnnalWithBroadcast(action, "com.cyvivik.digischool.bac.STATE_DOWNLOAD_START", annalId);
		boolean isDownloadAnnalPdfSuccessful = downloadAnnalPdf(annalId);
		if (!isDownloadAnnalPdfSuccessful) {
			notifyAnnalWithBroadcast(action, "com.cyvivik.digischool.bac.STATE_DOWNLOAD_FAIL", annalId);
		} else {
			notifyAnnalWithBroadcast(action, "com.cyvivik.digischool.bac.STATE_DOWNLOAD_COMPLETE", annalId);
		}
	}

	protected void loadCategoryAnnalsPdf(Bundle extras) {

		final int categoryId = extras.getInt(EXTRA_CATEGORY_ID, -1);
		final String action = "com.cyvivik.digischool.bac.ACTION_DOWNLOAD_CATEGORY_ANNALS_PDF_STATE";

		notifyCategoryWithBroadcast(action, "com.cyvivik.digischool.bac.STATE_DOWNLOAD_START", categoryId);
		boolean isDownloadAllCategoryAnnalsSuccessful = downloadCategoryAnnalsPdf(categoryId);
		if (!isDownloadAllCategoryAnnalsSuccessful) {
			notifyCategoryWithBroadcast(action, "com.cyvivik.digischool.bac.STATE_DOWNLOAD_FAIL", categoryId);
		} else {
			notifyCategoryWithBroadcast(action, "com.cyvivik.digischool.bac.STATE_DOWNLOAD_COMPLETE", categoryId);
		}
	}

	/****************************************************
	 * PROCESSUS DE CHARGEMENT ANNAL
	 ****************************************************/

	private boolean downloadAnnalPdf(int annalId) {
		// Returns true when the file is already on disk or downloads successfully. An id with no
		// matching row also counts as success, so a missing annal is reported as complete.
		Cursor annalCursor = getAnnal(annalId);
		boolean result;
		if (annalCursor != null && annalCursor.moveToFirst()) {
			String fileRelativeUrl = annalCursor.getString(AnnalListCursorLoader.PROJ_FULL.ANNAL_MEDIA);
			result = isFileAvailable(fileRelativeUrl) ? true : downloadAnnalPdf(fileRelativeUrl, annalId);
			annalCursor.close();
		} else {
			result = true; // pas d'annal implique passage au suivant
		}
		return result;
	}

	private Cursor getAnnal(int annalId) {
		// -1 is the value loadAnnalPdf uses when the id extra is missing, so it is rejected here.
		if (annalId == -1) {
			throw new IllegalArgumentException("The annal id is required");
		}

		ContentResolver resolver = getContentResolver();
		Uri uri = BacLearningContract.AnnalTable.buildAnnalUriMediaWithId(Integer.toString(annalId));
		Cursor annalCursor = resolver.query(uri, AnnalListCursorLoader.PROJ_FULL.COLS, null, null, null);
		// An empty result is closed and replaced by null, so callers need only a null check.
		if (annalCursor == null || !annalCursor.moveToFirst()) {
			if (annalCursor != null) {
				annalCursor.close();
			}
			annalCursor = null;
		}
		return annalCursor;
	}

	private boolean downloadAnnalPdf(String relativeUrl, int annalId) {
		String mediaRemoteUrl = getAnnalPdfRemoteUrl(relativeUrl);
		String mediaLocalPath = ((BacApplication) BacApplication.getInstance()).getPdfDownloadEngine().getFilePath(this, relativeUrl);
		// An empty local path from the engine fails without any network call; position 0 of 1 file
		// makes progress run across the full 0–100 range.
		return !TextUtils.isEmpty(mediaLocalPath) ? downloadFile(mediaRemoteUrl, mediaLocalPath, "com.cyvivik.digischool.bac.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE", annalId, 0, 1) : false;
	}

	private boolean downloadCategoryAnnalPdf(String relativeUrl, int categoryId, int position, int totalFiles) {
		String mediaRemoteUrl = getAnnalPdfRemoteUrl(relativeUrl);
		String mediaLocalPath = ((BacApplication) BacApplication.getInstance()).getPdfDownloadEngine().getFilePath(this, relativeUrl);
		// The cursor position and row count are passed along, so each file fills its own slice of
		// the category's overall progress.
		return TextUtils.isEmpty(mediaLocalPath) ? false : downloadFile(mediaRemoteUrl, mediaLocalPath, "com.cyvivik.digischool.bac.ACTION_DOWNLOAD_CATEGORY_ANNALS_PDF_STATE", categoryId, position, totalFiles);
	}

	protected String getAnnalPdfRemoteUrl(String annalRelativeUrl) {
		String baseUrl = ((BacApplication) BacApplication.getInstance()).getPdfDownloadEngine().getBaseUrl();

		// Only the last path segment is kept. For example, base B and x/y/Sujet 1.pdf give
		// B/Sujet%201.pdf. A string made only of slashes splits to an empty array, and the whole
		// input is then used.
		final String[] pathPart = annalRelativeUrl.split("/");
		final String mediaRelativeUrlWithoutSpace = pathPart.length > 0 ? pathPart[pathPart.length - 1] : annalRelativeUrl;

		// Only spaces are encoded; every other character passes through unchanged.
		final String mediaRelativeUrlEncoded = TextUtils.isEmpty(mediaRelativeUrlWithoutSpace) ? mediaRelativeUrlWithoutSpace : mediaRelativeUrlWithoutSpace.replace(" ", URL_SPACE);

		// String.valueOf turns a null base URL into the text null rather than throwing.
		StringBuilder builder = new StringBuilder(String.valueOf(baseUrl)).append("/").append(mediaRelativeUrlEncoded);
		return builder.toString();
	}

	/**
	 * Walks every annal of the category in id order and downloads each file not yet on disk. After
	 * the first failed download, later missing files are skipped, but the loop still runs to the
	 * end and the result is false. An empty or missing category counts as success.
	 */
	private boolean downloadCategoryAnnalsPdf(int categoryId) {
		Cursor categoryAnnalsCursor = getCategoryAnnalsPdf(categoryId);
		boolean success;
		if (categoryAnnalsCursor != null && categoryAnnalsCursor.moveToFirst()) {
			success = true;
			// The row count and each row's position feed the progress formula, so the whole
			// category reports one overall percentage.
			int total = categoryAnnalsCursor.getCount();
			while (!categoryAnnalsCursor.isAfterLast()) {
				String fileRelativeUrl = categoryAnnalsCursor.getString(AnnalListCursorLoader.PROJ_FULL.ANNAL_MEDIA);

				if (!isFileAvailable(fileRelativeUrl)) {
					if (success) {
						if (downloadCategoryAnnalPdf(fileRelativeUrl, categoryId, categoryAnnalsCursor.getPosition(), total)) {
							success = true;
						} else {
							success = false;
						}
					}
				}
				categoryAnnalsCursor.moveToNext();
			}
			categoryAnnalsCursor.close();
		} else {
			success = true; // pas de categorie impliquent qu'il ne faut pas l'annuler
		}
		return success;
	}

	private Cursor getCategoryAnnalsPdf(int categoryId) {
		ContentResolver resolver = getContentResolver();
		Uri uri = BacLearningContract.AnnalTable.buildAnnalUriListWithCategory(Integer.toString(categoryId));
		// Sorting by annals.id fixes the order of the positions used for progress.
		Cursor categoryAnnalsCursor = resolver.query(uri, AnnalListCursorLoader.PROJ_FULL.COLS, null, null, "annals.id");
		if (categoryAnnalsCursor == null || !categoryAnnalsCursor.moveToFirst()) {
			if (categoryAnnalsCursor != null) {
				categoryAnnalsCursor.close();
			}
			categoryAnnalsCursor = null;
		}
		return categoryAnnalsCursor;
	}

	/****************************************************
	 * DOWNLOAD FILE
	 ****************************************************/

	/**
	 * Return the file size OR 0 if an error occured
	 */
	protected long getDownloadFileSize(URL downloadURL) {
		long fsize = 0;

		// With a null response the size stays 0, which is the value the doc above gives for an
		// error.
		Response response = mHttpClient.head(downloadURL, null, this);
		if (response != null) {
			fsize = response.getFileSize();
		}
		return fsize;
	}

	protected boolean downloadFile(String inputFileUrl, String outputFilename, final String notifyProgressAction, final int fileId, final int filePosition, final int totalFiles) {

		boolean result = false;

		try {
			// A malformed URL string is reported as a failed download rather than thrown.
			URL url = new URL(inputFileUrl);
			result = downloadFile(url, outputFilename, notifyProgressAction, fileId, filePosition, totalFiles);
		} catch (MalformedURLException e) {
		} // url invalide

		return result;
	}

	/**
	 * Return true if download successful
	 * 
	 * @param inputFileUrl
	 * @param outputFilename
	 */
	protected boolean downloadFile(URL inputFileUrl, String outputFilename, final String notifyProgressAction, final int fileId, final int filePosition, final int totalFiles) {
		File filePath = new File(outputFilename);
		final boolean shouldNotify;
		boolean result;

		// The parent directories are created first; if that fails, no request is made.
		if (!createTreeDirectoriesFor(filePath.getParentFile())) {
			result = false;
		} else {
			String diskPath = filePath.getAbsolutePath();
			// Progress broadcasts are sent only when an action is given to report on.
			if (TextUtils.isEmpty(notifyProgressAction)) {
				shouldNotify = false;
			} else {
				shouldNotify = true;
			}

			Response response = mHttpClient.getAndWriteToDisk(inputFileUrl, null, this, diskPath, new GenericHttpClient.SaveToDiskProgressionListener() {

				int oldProgress = 0;

				@Override
				public void onProgress(String fileName, int bytesWrote, long total) {

					if (shouldNotify) {
						// Each file owns an equal slice of 0–100. For example, position 1 of 4
						// with 250 of 1000 bytes written gives a slice of 25 and progress 25 +
						// 0.25 × 25 = 31.25.
						float totalProgressByFile = 100f / totalFiles;
						float progress = ((float) filePosition * totalProgressByFile) + (float) (((double) bytesWrote / total) * totalProgressByFile);
						int progressInt = (int) progress;

						// A broadcast goes out only when the whole-number percentage changes, so
						// at most about one per percent is sent, and it carries the float value.
						if (oldProgress != progressInt) {
							notifyWithBroadcast(notifyProgressAction, "com.cyvivik.digischool.bac.STATE_DOWNLOAD_PROGRESS", fileId, progress);
						}
						oldProgress = progressInt;
					}
				}
			});

			// Success needs a non-null response that is not an error and that reports a disk path.
			result = response == null ? false : response.isError() ? false : !TextUtils.isEmpty(response.getDiskPath());
		}
		return result;
	}

	protected boolean isFileAvailable(Cursor cursor) {
		// Reads the media column of the cursor's current row, so the cursor must already be on a
		// valid row.
		String mediaRelativeUrl = cursor.getString(AnnalListCursorLoader.PROJ_FULL.ANNAL_MEDIA);
		return isFileAvailable(mediaRelativeUrl);
	}

	protected boolean hasEnoughtSpaceForNewInstall(String fileUrl, double factor) {
		// Compares free internal space with the remote file size times factor; for example, 10 MB
		// with factor 2 needs more than 20 MB free. A failed HEAD request gives size 0, and a
		// malformed URL returns false.
		boolean hasEnough = false;

		try {
			URL url = new URL(fileUrl);

			long fileSize = getDownloadFileSize(url);
			long freeInternal = MediaCache.getInternalAvailableSpaceInBytes();

			double expectedMinimumSpaceAfterInstall = fileSize * factor;

			hasEnough = freeInternal > expectedMinimumSpaceAfterInstall ? true : false;
		} catch (MalformedURLException e) {
		} // url invalide

		return hasEnough;
	}

	protected void notifyWithBroadcast(String action, String state, int fileId, float progress) {
		// Sends progress through the annal or the category broadcaster, chosen by action; any
		// other action sends nothing.
		if (action.equals("com.cyvivik.digischool.bac.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE")) {
			notifyAnnalWithBroadcast(action, state, fileId, progress);
		} else if (action.equals("com.cyvivik.digischool.bac.ACTION_DOWNLOAD_CATEGORY_ANNALS_PDF_STATE")) {
			notifyCategoryWithBroadcast(action, state, fileId, progress);
		}
	}

	protected void notifyAnnalWithBroadcast(String action, String state, int annalId) {
		// Progress -1 means the broadcast carries no progress extra, as with the start, complete
		// and fail states.
		notifyAnnalWithBroadcast(action, state, annalId, -1);
	}

	protected void notifyCategoryWithBroadcast(String action, String state, int categoryId) {
		notifyCategoryWithBroadcast(action, state, categoryId, -1);
	}

	protected void notifyAnnalWithBroadcast(String action, String state, int annalId, float progress) {
		Intent broadcast = new Intent(action);
		broadcast.putExtra("com.cyvivik.digischool.bac.EXTRA_STATE", state);
		// -1 is the sentinel for no id, so that extra is left out.
		if (annalId != -1) {
			broadcast.putExtra(EXTRA_ANNAL_ID, annalId);
		}
		if (progress != -1) {
			broadcast.putExtra("com.cyvivik.digischool.bac.EXTRA_PROGRESS", progress);
		}
		mLocalBroadcastManager.sendBroadcast(broadcast);
	}

	protected void notifyCategoryWithBroadcast(String action, String state, int categoryId, float progress) {
		Intent broadcast = new Intent(action);
		broadcast.putExtra("com.cyvivik.digischool.bac.EXTRA_STATE", state);
		if (categoryId != -1) {
			broadcast.putExtra(EXTRA_CATEGORY_ID, categoryId);
		}
		if (progress != -1) {
			broadcast.putExtra("com.cyvivik.digischool.bac.EXTRA_PROGRESS", progress);
		}
		mLocalBroadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Si les dossiers ne sont pas crées, il les crées !
	 * 
	 * @return true if creationTree is finish
	 **/
	protected boolean createTreeDirectoriesFor(File path) {
		// Returns true when the directory already exists or when mkdirs creates it.
		return path.exists() ? true : path.mkdirs();
	}

	protected boolean isFileAvailable(String relativeUrl) {
		// A file counts as available only if the local path from the engine exists on disk.
		String filePath = ((BacApplication) BacApplication.getInstance()).getPdfDownloadEngine().getFilePath(this, relativeUrl);
		File file = new File(filePath);
		return file.exists();
	}

}
