/*
 * Passes download-state broadcasts for PDFs to two listener sets: one for single annal downloads
 * and one for category-wide downloads. The intent action picks the set and the id extra,
 * EXTRA_STATE picks the callback, and EXTRA_PROGRESS goes only to the progress callbacks. Callers
 * register listeners, register the receiver with getIntentFilter, and unregister the listeners
 * when done. Each set is shared by every broadcast this instance receives.
 */
package com.cyvivik.digischool.bac.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public class PdfDownloadReceiver extends BroadcastReceiver {

	/**
	 * Callbacks receive the id read from EXTRA_ANNAL_ID. The progress value is whatever float the
	 * sender put under EXTRA_PROGRESS, and this code applies no range check to it.
	 */
	public interface AnnalPdfDownloadListener {
		public void onAnnalPdfDownloadStarted(int annalId);
		public void onAnnalPdfDownloadProgressed(int annalId, float pourcentageDone);
		public void onAnnalPdfDownloadCompleted(int annalId);
		public void onAnnalPdfDownloadFailed(int annalId);
	}

	public interface CategoryAnnalPdfDownloadListener {
		public void onCategoryAnnalPdfDownloadStarted(int categoryId);
		public void onCategoryAnnalPdfDownloadProgressed(float pourcentageDone, int categoryId);
		public void onCategoryAnnalPdfDownloadCompleted(int categoryId);
		public void onCategoryAnnalPdfDownloadFailed(int categoryId);
	}

	private static final boolean DEBUG_MODE = false;
	private static final String TAG = PdfDownloadReceiver.class.getSimpleName();

	public static final String STATE_DOWNLOAD_START = "com.cyvivik.digischool.bac.STATE_DOWNLOAD_START";
	public static final String STATE_DOWNLOAD_PROGRESS = "com.cyvivik.digischool.bac.STATE_DOWNLOAD_PROGRESS";
	public static final String STATE_DOWNLOAD_FAIL = "com.cyvivik.digischool.bac.STATE_DOWNLOAD_FAIL";
	public static final String STATE_DOWNLOAD_COMPLETE = "com.cyvivik.digischool.bac.STATE_DOWNLOAD_COMPLETE";
	public static final String ACTION_DOWNLOAD_CATEGORY_ANNALS_PDF_STATE = "com.cyvivik.digischool.bac.ACTION_DOWNLOAD_CATEGORY_ANNALS_PDF_STATE";
	public static final String ACTION_DOWNLOAD_ANNAL_PDF_STATE = "com.cyvivik.digischool.bac.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE";
	public static final String EXTRA_ANNAL_ID = "com.cyvivik.digischool.bac.EXTRA_ANNAL_ID";
	public static final String EXTRA_CATEGORY_ID = "com.cyvivik.digischool.bac.EXTRA_CATEGORY_ID";
	public static final String EXTRA_PROGRESS = "com.cyvivik.digischool.bac.EXTRA_PROGRESS";
	public static final String EXTRA_STATE = "com.cyvivik.digischool.bac.EXTRA_STATE";

	/**
	 * These are HashSets, so registering the same listener twice keeps one entry and it is called
	 * once per broadcast; iteration order is not registration order.
	 */
	protected Set<CategoryAnnalPdfDownloadListener> mCategoryAnnalsListeners;
	protected Set<AnnalPdfDownloadListener> mAnnalListeners;

	/**
	 * Both sets are created here and never replaced, so register and unregister calls are valid
	 * right after construction.
	 */
	public PdfDownloadReceiver() {
		mAnnalListeners = new HashSet<AnnalPdfDownloadListener>();
		mCategoryAnnalsListeners = new HashSet<CategoryAnnalPdfDownloadListener>();
	}

	public void registerAnnalListener(AnnalPdfDownloadListener annalPdfDownloadListener) {
		if(!mAnnalListeners.contains(annalPdfDownloadListener)) {
			mAnnalListeners.add(annalPdfDownloadListener);
		}
	}

	public void unregisterAnnalListener(AnnalPdfDownloadListener annalPdfDownloadListener) {
		mAnnalListeners.remove(annalPdfDownloadListener);
	}

	public void registerCategoryAnnalListener(CategoryAnnalPdfDownloadListener categoryAnnalPdfDownloadListener) {
		if(!mCategoryAnnalsListeners.contains(categoryAnnalPdfDownloadListener)) {
			mCategoryAnnalsListeners.add(categoryAnnalPdfDownloadListener);
		}
	}

	public void unregisterCategoryAnnalListener(CategoryAnnalPdfDownloadListener categoryAnnalPdfDownloadListener) {
		mCategoryAnnalsListeners.remove(categoryAnnalPdfDownloadListener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			// State and progress are read before the action is checked. A missing state matches no
			// branch, and a missing progress becomes -1, so listeners see -1 on a progress
			// broadcast without EXTRA_PROGRESS.
			String state = intent.getStringExtra(EXTRA_STATE);
			float progress = intent.getFloatExtra(EXTRA_PROGRESS, -1);
			// Actions and states are compared ignoring case; an action that matches neither
			// constant does nothing.
			if(ACTION_DOWNLOAD_ANNAL_PDF_STATE.equalsIgnoreCase(action)) {
				// A missing id is passed to listeners as -1 rather than causing the broadcast to
				// be skipped.
				int annalId = intent.getIntExtra(EXTRA_ANNAL_ID, -1);
				if(STATE_DOWNLOAD_START.equalsIgnoreCase(state)) {
					// A listener that registers or unregisters from inside its callback changes
					// the set during iteration, which the HashSet iterator rejects with
					// ConcurrentModificationException.
					for(AnnalPdfDownloadListener listener : mAnnalListeners) {
						listener.onAnnalPdfDownloadStarted(annalId);
					}
				}
				else if(STATE_DOWNLOAD_PROGRESS.equalsIgnoreCase(state)) {
					for(AnnalPdfDownloadListener listener : mAnnalListeners) {
						listener.onAnnalPdfDownloadProgressed(annalId, progress);
					}
				}
				else if(STATE_DOWNLOAD_COMPLETE.equalsIgnoreCase(state)) {
					for(AnnalPdfDownloadListener listener : mAnnalListeners) {
						listener.onAnnalPdfDownloadCompleted(annalId);
					}
				}
				else if(STATE_DOWNLOAD_FAIL.equalsIgnoreCase(state)) {
					for(AnnalPdfDownloadListener listener : mAnnalListeners) {
						listener.onAnnalPdfDownloadFailed(annalId);
					}
				}
			}
			else if(ACTION_DOWNLOAD_CATEGORY_ANNALS_PDF_STATE.equalsIgnoreCase(action)) {
				int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, -1);
				if(STATE_DOWNLOAD_START.equalsIgnoreCase(state)) {
					for(CategoryAnnalPdfDownloadListener listener : mCategoryAnnalsListeners) {
						listener.onCategoryAnnalPdfDownloadStarted(categoryId);
					}
				}
				else if(STATE_DOWNLOAD_PROGRESS.equalsIgnoreCase(state)) {
					for(CategoryAnnalPdfDownloadListener listener : mCategoryAnnalsListeners) {
						// The argument order differs from the annal interface: progress comes
						// before the category id.
						listener.onCategoryAnnalPdfDownloadProgressed(progress, categoryId);
					}
				}
				else if(STATE_DOWNLOAD_COMPLETE.equalsIgnoreCase(state)) {
					for(CategoryAnnalPdfDownloadListener listener : mCategoryAnnalsListeners) {
						listener.onCategoryAnnalPdfDownloadCompleted(categoryId);
					}
				}
				else if(STATE_DOWNLOAD_FAIL.equalsIgnoreCase(state)) {
					for (CategoryAnnalPdfDownloadListener listener : mCategoryAnnalsListeners) {
						listener.onCategoryAnnalPdfDownloadFailed(categoryId);
					}
				}
			}
		}
	}

	/**
	 * One filter covers both actions, so a single registration delivers both single-annal and
	 * category broadcasts.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter(ACTION_DOWNLOAD_ANNAL_PDF_STATE);
		intentFilter.addAction(ACTION_DOWNLOAD_CATEGORY_ANNALS_PDF_STATE);
		return intentFilter;
	}
}
