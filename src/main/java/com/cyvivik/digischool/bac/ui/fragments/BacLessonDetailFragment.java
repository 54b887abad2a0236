/*
 * Shows a lesson by rendering its first HTML media in a WebView, wrapped in header, body and
 * footer string resources, with a text size the user can change. displayData stores the media URL
 * and raw HTML, sets the host activity's subtitle, and starts a loader for the category name. When
 * that name arrives, it is combined with the lesson title to track an analytics view.
 * updateTextSize rebuilds the page at the requested size from the stored HTML.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Xml;

import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.CategoryDescriptionUtils;
import com.cyvivik.digischool.bac.ui.activities.learning.BacLessonDetailActivity;
import com.cyvivik.feedget.learning.model.LessonConfiguration;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.LessonDetailFragment;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BacLessonDetailFragment extends LessonDetailFragment implements CategoryDescriptionUtils.CategoryDescriptionListener {

	
	private static final boolean DEBUG_MODE = false;
	protected static final String TEXT_HTML = "text/html";
	public static final String TAG = BacLessonDetailFragment .class.getSimpleName();

	private CategoryDescriptionUtils mCategoryNameUtils;
	private String mTitle;
	protected String mHTMLContent;
	protected String mMediaUrl;
	
	public static LessonDetailFragment newInstance(int categoryId, int lessonId) {
		return BacLessonDetailFragment.createInstance(categoryId, lessonId);
	}

	public static BacLessonDetailFragment createInstance(int categoryId,
			int lessonId) {
		BacLessonDetailFragment frag = new BacLessonDetailFragment();
		Bundle b = new Bundle();
		b.putInt("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", lessonId);
		b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the configuration after super.onCreate, turning on user text size changes and
		// access to the linked quiz.
		mLessonConfiguration = new LessonConfiguration.Builder().setCanUserChangeTextSize(true).setIsLinkedQuizAccessDisplayed(true).build();
	}
	
	@Override
	protected void displayData() {
		if (mLesson != null) {
			List<Media> mediaList = mLesson.getMediaList();
			if (mediaList != null && mediaList.size() > 0) {
				Iterator<Media> iterator = mediaList.iterator();
				while (iterator.hasNext()) {
					Media currentMedia = iterator.next();
					// Only the first HTML media is displayed
					if (currentMedia.getType() == Media.MediaType.HTML) {
						mMediaUrl = currentMedia.getUrl();
						
						mHTMLContent = currentMedia.getRawHtml();
						// Renders as soon as the content is known, so the page appears without
						// waiting for a size change.
						updateTextSize();
						break;
					}
				}
			}
			// The subtitle is upper-cased with the default locale, and the casts assume the host
			// activity is a BacLessonDetailActivity.
			mTitle = mLesson.getTitle();
			if (getActivity() != null && !isDetached()) {
				((BacLessonDetailActivity) getActivity()).setSubTitle(mTitle.toUpperCase(Locale.getDefault()));
				((BacLessonDetailActivity) getActivity()).setIsDisplayedSubTitleBar(true);
			}
			// The category name is loaded even when the lesson has no HTML media.
			loadCategoryName(mLesson.getCategoryId());
			if (getSherlockActivity() != null && !isDetached()) {
				getSherlockActivity().supportInvalidateOptionsMenu();
			}
		}
	}

	protected void loadCategoryName(int categoryId) {
		if (getActivity() != null) {
			// A new loader callback is made on each call, and restartLoader with the fixed loader
			// id replaces any earlier load.
			mCategoryNameUtils = new CategoryDescriptionUtils(getActivity(), categoryId, this);
			Utils.restartLoader(this, CategoryDescriptionUtils.LOADER_CATEGORY_DESCRIPTION, null, mCategoryNameUtils );
		}
	}
	
	@Override
	public void onCategoryDescriptionLoaded(int categoryId,
			String categoryName, int idParentCategory) {
		// The category name is used only to build the analytics tag, together with the lesson
		// title.
		if (getActivity() != null && getActivity().getApplication() != null && mLesson != null) {
			String tagPath = String.format(
					getResources().getString(R.string.tag_view_lessons_detail), categoryName, mLesson.getTitle());
			((BacApplication) getActivity().getApplication()).trackView(tagPath);
		}
	}
	

	@Override
	protected void updateTextSize(int textSize) {
		// Nothing is drawn until displayData has set both fields; calls before that do nothing.
		if (mHTMLContent != null && mMediaUrl != null) {
			StringBuilder htmlBuilder = new StringBuilder();
			Resources res = getResources();
			htmlBuilder.append(res.getString(R.string.header));
			// The size is scaled by ten before it goes into body_format, so a text size of 12 is
			// passed as "120".
			htmlBuilder.append(res.getString(R.string.body_format, Integer.toString(textSize * 10), mHTMLContent));
			htmlBuilder.append(res.getString(R.string.footer));
			if (mWebView != null) {
				// The base URL is the asset export folder with the media URL appended as is, so
				// relative links inside the HTML resolve against that path.
				mWebView.loadDataWithBaseURL("file:///android_asset/export" + mMediaUrl, htmlBuilder.toString(), BacLessonDetailFragment.TEXT_HTML, Xml.Encoding.UTF_8.toString(), null);
			}
		}
	}
	
	
}
