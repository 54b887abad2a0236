/*
 * Shows a mark-estimate web page in a WebView and passes data between the app and the page's
 * JavaScript. onCreateView builds the base URL from a resource string and turns on JavaScript and
 * DOM storage. onStart loads that URL on every start, with the progress bar shown over the hidden
 * WebView. The inner client catches navigations to two pages named by resources, keeps the caught
 * URI in mResultUri and loads the page itself. When a page finishes, the client builds javascript:
 * calls from that URI in the shared mPathFile builder, then shows the WebView again.
 */
package com.cyvivik.digischool.bac.ui.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvivik.digischool.bac.R;

/**
 * {@link Fragment} displaying the mark estimate web page.
 */
public class EstimateFragment extends BacGenericFragment {
	/** For debug purpose */
	public final static String TAG = EstimateFragment.class.getSimpleName();
	private static final boolean DEBUG_MODE = false;


	/** Requests Id */
	final static int LOADER_GET_DISCIPLINE_LIST = 1;
	
	/** Base url format of the webview */
	public static final String BASE_URL_FORMAT = "https://s3.amazonaws.com/estimation-note/index.html#!/?formation=%1$s";
	
	/** Realated to scheme http://tobac/ */
	public static final String TO_BAC_URL = "http://tobac/";

	/** Function to give args to the javascript function*/
	public static final String SET_DATA_FUNCTION = "javascript:setData(";
	/** Function to give args to the javascript function*/
	public static final String READ_ARGS_FUNCTION = "javascript:readArgs(";
	/** Function to give args to the javascript function*/
	public static final String CLOSE_PAR = ")";
	/** Function to give args to the javascript function*/
	public static final String COMMA = ",";
	
	/** Query parameters of the result url */
	public final static String MARK = "note";
	/**
	 * These names are read from mResultUri in onPageFinished: the result page gets all four in the
	 * order note, pass, notes, opt, while the other page gets only notes and opt.
	 */
	public final static String PASS = "pass";
	public final static String MARKS = "notes";
	public final static String OPTION = "opt";
	
	/** This is the webview which is used to diplay the estimate information */
	private WebView mWebView;
	
	/** String used to build the urls to load */
	private final StringBuilder mPathFile  = new StringBuilder();
	
	/** Base url of the estimate page */
	private String mBaseUrl;
	
	/** Progressbar */
	private ProgressBar mProgressLoad;
	
	/**
	 * Holds the last URL caught by shouldOverrideUrlLoading, so its query survives the load of the
	 * bare page. It stays null until the first catch, so the html_prono branch skips readArgs
	 * until then.
	 */
	private Uri mResultUri;

	/* Lifecycle */

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_estimate, container, false);
		mProgressLoad = (ProgressBar) view.findViewById(R.id.progressbar_view_animator);
		// The %1$s slot takes the html_matiere string, which becomes the formation query value.
		mBaseUrl = String.format(BASE_URL_FORMAT,getResources().getString(R.string.html_matiere));
		mWebView = (WebView)view.findViewById(R.id.pronostic_web_view);		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setBackgroundColor(getResources().getColor(R.color.white));
		mWebView.setWebViewClient(new BacWebViewClient());
		
	
		return view;
	}

	public static Fragment newInstance() {

		return new EstimateFragment();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// onPageFinished also writes into mPathFile, so it is cleared before each reuse.
		mPathFile.setLength(0);
		mPathFile.append(mBaseUrl);
		showProgress();
		mWebView.loadUrl(mPathFile.toString());
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	private void showProgress() {
		mProgressLoad.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.INVISIBLE);

		
	}	
	
	private void hideProgress() {
		mWebView.setVisibility(View.VISIBLE);
		mProgressLoad.setVisibility(View.INVISIBLE);
		
	}

	private class BacWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			// A detached or finishing fragment returns false and lets the WebView load the URL
			// itself, since the later branches call getString.
			if (isDetached() || getActivity() == null || getActivity().isFinishing()){
				handled = false;
			} else if (url.equals(TO_BAC_URL)){
				showProgress();
			
			} else if (url.contains(getString(R.string.html_prono_result))) {
				mResultUri = Uri.parse(url);
				showProgress();
				// Only the resource string is loaded, without the query; the parameters are read
				// later from mResultUri.
				mWebView.loadUrl(getString(R.string.html_prono_result));

				
			} else if (url.contains(getString(R.string.html_prono))) {
				mResultUri = Uri.parse(url);
				showProgress();
				mWebView.loadUrl(getString(R.string.html_prono));
				
			} else {
				handled = false;
			}

			return handled;
		};
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
			// The placeholder page loads even when the fragment is gone; only the toast needs an
			// attached activity.
			mWebView.loadUrl("file:///android_asset/files/no_content.html");
			if(getActivity() != null && !isDetached()){
				switch (errorCode) {
	           
		        case ERROR_HOST_LOOKUP:
	            	Toast.makeText(getActivity(), 
	            			getActivity().getResources().getString(R.string.estimate_no_connection_error_webview),//Error connection
	        				Toast.LENGTH_LONG).show();
		            break;

		        
		        default:
	            	Toast.makeText(getActivity(), 
	            			getActivity().getResources().getString(R.string.estimate_unknow_error_webview),
	        				Toast.LENGTH_LONG).show();
		            
		            break;
				}
				
			}
				
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isDetached() || getActivity() == null || getActivity().isFinishing()){
				return;
			}
			
			if(url.contains(getString(R.string.html_prono_result))){				

				
				mPathFile.setLength(0);
				mPathFile.append(READ_ARGS_FUNCTION);
				// Values are pasted raw, without quotes: a query of note=12&pass=1 gives
				// readArgs(12,1,… and a missing parameter comes out as the text null.
				mPathFile.append(mResultUri.getQueryParameter(MARK));
				mPathFile.append(COMMA);
				mPathFile.append(mResultUri.getQueryParameter(PASS));
				mPathFile.append(COMMA);
				mPathFile.append(mResultUri.getQueryParameter(MARKS));
				mPathFile.append(COMMA);
				mPathFile.append(mResultUri.getQueryParameter(OPTION));
				mPathFile.append(CLOSE_PAR);
				
				mWebView.loadUrl(mPathFile.toString());
                
			} else 	if(url.contains(getString(R.string.html_prono))){			
			 
			mPathFile.setLength(0);
			mPathFile.append(SET_DATA_FUNCTION);
			// setData gets the subpackage_name string as written, with no quotes added.
			mPathFile.append(getString(R.string.subpackage_name));
			mPathFile.append(CLOSE_PAR);
				mWebView.loadUrl(mPathFile.toString());
				
				// This readArgs call runs right after setData, so the page gets its data before
				// the saved arguments.
				if (mResultUri != null) {
					mPathFile.setLength(0);
					mPathFile.append(READ_ARGS_FUNCTION);					
					mPathFile.append(mResultUri.getQueryParameter(MARKS));
					
					mPathFile.append(COMMA);
					mPathFile.append(mResultUri.getQueryParameter(OPTION));
					mPathFile.append(CLOSE_PAR);
					
					mWebView.loadUrl(mPathFile.toString());
                }
            }
			
			// This also runs for the error placeholder page, so the WebView shows whichever page
			// last finished while the fragment was attached.
			hideProgress();
		}

	}
	
	

	

}
