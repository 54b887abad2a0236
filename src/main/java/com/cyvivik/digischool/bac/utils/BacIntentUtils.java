package com.cyvivik.digischool.bac.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.ui.activities.BacHomeActivity;

import java.io.File;
import java.text.DecimalFormat;

/**
 * This class regroups the intents of the application.
 * Retrieve intents by calling methods of this class.
 */
public class BacIntentUtils {
	
	/**
	 * Intent of the digiSchool url 
	 * @param ctx
	 */
	public static Intent getDigiSchoolIntent(Context ctx) {
		// The URL comes from string resources, so it changes without code edits.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.url_digischool)));
	}
	
	/**
	 * Intent of the Cyvivik url 
	 * @param ctx
	 */
	public static Intent getCyvivikIntent(Context ctx) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.url_cyvivik)));
	}

	/**
	 * Intent to share a Quiz mark.
	 * @param ctx
	 * @param title
	 * @param mark
	 * @param maxMark max mark of the quiz
	 */
	public static Intent getShareQuizMarkIntent(Context ctx, String title, float mark, float maxMark) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// "#.#" keeps at most one decimal with half-even rounding: 12.0 gives "12", 12.25 gives
		// "12.2". The separator follows the default locale.
		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title)
	    		+ ctx.getString(R.string.app_name));
	    // The text ends with the store URL prefix plus this package name, so the link targets this
	    // app's own listing.
	    sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_quiz,
	    		decimalFormat.format(mark), decimalFormat.format(maxMark), title, ctx.getString(R.string.app_title))
	    		+ ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
	    return sendIntent;
	}

	/**
	 * Intent to share application.
	 * @param ctx
	 */
	public static Intent getShareApplicationIntent(Context ctx) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title)
	    		+ ctx.getString(R.string.app_name));
	    sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_app_text,
	    		ctx.getString(R.string.app_type), ctx.getString(R.string.app_title))
	    		+ ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
	    return sendIntent;
	}
	
	/**
	 * Intent to share a trophy.
	 * @param ctx
	 * @param label
	 * @param resIconId
	 */
	public static Intent getShareTrophyIntent(Context ctx, String label, int resIconId) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title)
	    		+ ctx.getString(R.string.app_name));
	    sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_trophy, label, ctx.getString(R.string.app_title))
	    		+ ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
	    
	    // The drawable is referenced by its numeric id in an android.resource URI and attached as
	    // EXTRA_STREAM. The MIME type stays text/plain.
	    String resUri = "android.resource://" + ctx.getPackageName() + "/" + resIconId;
	    
	    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(resUri));

	    return sendIntent;
	}
	
	/**
	 * Intent to share a trophy.
	 * @param ctx
	 * @param label
	 */
	public static Intent getShareTrophyIntent(Context ctx, String label) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title)
	    		+ ctx.getString(R.string.app_name));
	    sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_trophy, label, ctx.getString(R.string.app_title))
	    		+ ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
	    return sendIntent;
	}
	
	/**
	 * Intent to open the digiSchool applications page.
	 * @param ctx
	 */
	public static Intent getOurApplicationIntent(Context ctx) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.digischool_url)));
	}
	
	
	public static Intent getHomeIntent(Activity activity) {
		return new Intent(activity, BacHomeActivity.class);
	}
	/**
	 * dtstart is taken as seconds and multiplied by 1000 for milliseconds. dtEnd is multiplied by
	 * 36000, so "2" adds 72000 ms. Non-numeric strings throw NumberFormatException.
	 */
	public static Intent getAgendaIntent(String title, String dtstart, String dtEnd) {
		
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// The event MIME type with ACTION_EDIT opens a calendar editor prefilled with these extras
		// for the user to confirm.
		intent.setType("vnd.android.cursor.item/event");
		
		intent.putExtra("title", title);
		intent.putExtra("description", "Some description");
		intent.putExtra("beginTime", Long.parseLong(dtstart) * 1000);
		intent.putExtra("endTime", Long.parseLong(dtstart) * 1000 + Long.parseLong(dtEnd)*36000);
		return intent;
		
	}
}
