package com.cyvivik.digischool.bac.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.AnnalListCursorLoader;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;
import com.cyvivik.digischool.bac.receivers.PdfDownloadReceiver;
import com.cyvivik.digischool.bac.services.PdfDownloadService;
import com.cyvivik.digischool.bac.task.PdfAllDownloadedTask;
import com.cyvivik.digischool.bac.ui.adapters.AnnalCursorAdapter;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * The list of annals.
 */
public class BacAnnalsFragment extends BacGenericFragment implements PdfDownloadReceiver.AnnalPdfDownloadListener,
        PdfDownloadReceiver.CategoryAnnalPdfDownloadListener, LoaderManager.LoaderCallbacks<Cursor>, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Debug flag.
     */
    private final static boolean DEBUG_MODE = false;
    /**
     * Debug tag.
     */
    public final static String TAG = BacAnnalsFragment.class.getSimpleName();

    /**
     * The Loader id to load annals list.
     */
    protected static final int LOADER_ANNAL_LIST_ID = 1402131146;
    /**
     * The Loader id to load annals year.
     */
    protected static final int LOADER_ANNAL_YEAR_NB = 1402131559;
    /**
     * The Loader id to load annals media.
     */
    protected static final int LOADER_ANNAL_MEDIA = 1402131804;

    /**
     * The current annal pdf downloading(this is the annal id).
     */
    protected static final String STATE_ANNAL_LOADING = "com.cyvivik.digischool.bac.ui.fragments.STATE_ANNAL_LOADING";

    /**
     * The current category pdf downloading(this is the category id).
     */
    protected static final String STATE_CATEGORY_LOADING = "com.cyvivik.digischool.bac.ui.fragments.STATE_CATEGORY_LOADING";

    /**
     * The last year checked.
     */
    protected static final String STATE_YEAR_CHECKED = "com.cyvivik.digischool.bac.ui.fragments.STATE_YEAR_CHECKED";

    /**
     * Whether all the category annal pdfs are downloaded.
     */
    protected static final String STATE_ALL_DOWNLOADED = "com.cyvivik.digischool.bac.ui.fragments.STATE_ALL_DOWNLOADED";


    /**
     * The id extra passed in arguments to define the category of annals that will be shown.
     */
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";

    /**
     * The id of the current category displayed.
     */
    protected int mCategoryId = -1;

    /**
     * The name of the category.
     */
    private String mCategoryName;

    /**
     * The id of the registered current annal loading, when no annal laoding, is -1.
     */
    protected int mPdfAnnalLoading = -1;

    /**
     * The id of the registered current annal category loading, when no annal laoding, is -1.
     */
    protected int mPdfCategoryLoading = -1;


    /**
     * The title of the current annal loading.
     */
    protected String mPdfAnnalTitle = null;

    /**
     * The current year state.
     */
    protected int mYearChecked = -1;

    /**
     * The adapter manage the loading of the list of annals.
     */
    private AnnalCursorAdapter mAdapter;

    /**
     * The listview that display the annals.
     */
    private ListView mAnnalList;

    /**
     * The radioGroup that display the list of years.
     */
    private RadioGroup mYearGroup;

    /**
     * The main loading view.
     */
    private RelativeLayout mLoadingView;

    /**
     * The main loading progress.
     */
    private ProgressBar mLoadingProgress;

    /**
     * The main loading text.
     */
    private TextView mLoadingText;

    /**
     * The text displayed when no annal exists.
     */
    private TextView mEmptyAnnal;

    /**
     * The receiver listening for annal pdf process finished.
     */
    protected PdfDownloadReceiver mPdfDownloadReceiver = new PdfDownloadReceiver();

    /**
     * True when all the pdfs of this category's annals have been downloaded.
     */
    protected boolean mAreAllCategoryAnnalsDownloaded = true;

    /**
     * The category id is passed through the arguments so that it survives fragment re-creation.
     */
    public static BacAnnalsFragment newInstance(int categoryId) {
        BacAnnalsFragment baf = new BacAnnalsFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        baf.setArguments(args);

        return baf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing key gives 0, not -1. mCategoryId stays -1 only when there are no arguments,
        // and then requestAllcategoryPdfState does nothing.
        if (args != null) {
            // get the category id argument
            mCategoryId = args.getInt(EXTRA_CATEGORY_ID, 0);
        }

        if (savedInstanceState != null) {
            int pdfAnnalLoading = savedInstanceState.getInt(STATE_ANNAL_LOADING, -1);
            if (pdfAnnalLoading != -1) {
                mPdfAnnalLoading = pdfAnnalLoading;
            }
            int pdfCategoryLoading = savedInstanceState.getInt(STATE_CATEGORY_LOADING, -1);
            if (pdfCategoryLoading != -1) {
                mPdfCategoryLoading = pdfCategoryLoading;
            }

            int yearChecked = savedInstanceState.getInt(STATE_YEAR_CHECKED, -1);
            if (yearChecked != -1) {
                mYearChecked = yearChecked;
            }

            boolean allLoading = savedInstanceState.getBoolean(STATE_ALL_DOWNLOADED, false);
            if (allLoading) {
                mAreAllCategoryAnnalsDownloaded = allLoading;
            }

        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // create the view
        View v = inflater.inflate(R.layout.fragment_annales, container, false);

        bindView(v);

        return v;
    }

    /**
     * Bind the views.
     *
     * @param v The fragment's view.
     */
    protected void bindView(View v) {

        mLoadingView = (RelativeLayout) v.findViewById(R.id.download_layout);
        mLoadingProgress = (ProgressBar) v.findViewById(R.id.download_progress);
        mLoadingText = (TextView) v.findViewById(R.id.download_message);

        mYearGroup = (RadioGroup) v.findViewById(R.id.probability);
        mYearGroup.setOnCheckedChangeListener(this);

        mAnnalList = (ListView) v.findViewById(R.id.subject_list);
        mAnnalList.setOnItemClickListener(this);

        mEmptyAnnal = (TextView) v.findViewById(R.id.no_result);


        mAdapter = new AnnalCursorAdapter(getActivity());
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence year) {
                Cursor cursor = null;

                // filter the adapter's cursor
                Uri uri = BacLearningContract.AnnalTable.buildAnnalUriListWithYear(String.valueOf(mCategoryId), year.toString());

                // FilterQueryProvider queries run on the Filter's worker thread, so the fragment
                // may be detached by then. In that case no query is run and null is returned.
                if (!isDetached() && getActivity() != null) {
                    // a simple content resolver is enough in the case
                    cursor = getActivity().getContentResolver().query(uri, AnnalListCursorLoader.PROJ_FULL.COLS, null, null, null);
                }

                return cursor;
            }
        });
        mAnnalList.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        mEmptyAnnal.setVisibility(View.GONE);
        // Listeners and the receiver are registered only between onStart and onStop. Broadcasts
        // sent while the fragment is stopped are missed, so the state is rebuilt below from the
        // saved ids, a fresh all-downloaded request and the download requested again.
        mPdfDownloadReceiver.registerAnnalListener(this);
        mPdfDownloadReceiver.registerCategoryAnnalListener(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPdfDownloadReceiver, PdfDownloadReceiver.getIntentFilter());

        refreshData();

        if (mYearGroup != null && mYearGroup.getChildAt(0) != null) {
            // The years loader has usually not finished on a first start, so the group is empty
            // and setNbYear does the first check. Calling setChecked on a button that is already
            // checked fires no listener, so the current year's filter is applied directly instead.
            if (mYearGroup.getCheckedRadioButtonId() == -1) {
                ((RadioButton) mYearGroup.getChildAt(0)).setChecked(true);
            } else {
                mAdapter.getFilter().filter(((RadioButton) mYearGroup.findViewById(mYearGroup.getCheckedRadioButtonId())).getText());
            }
        }


        requestAllcategoryPdfState();

        // check first if we are already loading category pdf
        if (mPdfCategoryLoading != -1) {
            // A category download takes precedence over a single annal. It may have ended while
            // stopped: the service, asked again, skips the pdfs already there and reports the end.
            int categoryId = mPdfCategoryLoading;
            mPdfCategoryLoading = -1;
            downloadAllcategoryPdf(categoryId, mCategoryName);
        }
        // else, we load any single pdf (wether individually or for the first time the category pdf is loaded)
        else {
            if (mPdfAnnalLoading != -1) {
                // asked again, the service answers at once for a pdf already downloaded
                int annalId = mPdfAnnalLoading;
                mPdfAnnalLoading = -1;
                downloadOrDisplayPdf(annalId, null);
            }
        }
    }

    /**
     * Automatically called in onStart, refresh the data.
     *
     * @return A boolean indicating if the data is already refreshed, false if the refresh process is started.
     */
    protected boolean refreshData() {
        // restart the annals loader
        Utils.restartLoader(this, LOADER_ANNAL_LIST_ID, null, this);
        // restart the annals year loader
        Utils.restartLoader(this, LOADER_ANNAL_YEAR_NB, null, this);
        // This always returns false, since both loaders are restarted asynchronously.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // -1 marks "no download" and "no year". onCreate keeps the field defaults when it reads
        // that value back.
        outState.putInt(STATE_ANNAL_LOADING, mPdfAnnalLoading);
        outState.putInt(STATE_CATEGORY_LOADING, mPdfCategoryLoading);
        outState.putInt(STATE_YEAR_CHECKED, mYearChecked);
        outState.putBoolean(STATE_ALL_DOWNLOADED, mAreAllCategoryAnnalsDownloaded);
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister the pdf downloading receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPdfDownloadReceiver);
        mPdfDownloadReceiver.unregisterAnnalListener(this);
        mPdfDownloadReceiver.unregisterCategoryAnnalListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The field starts true, so the download item stays hidden until PdfAllDownloadedTask
        // reports that some pdf is missing.
        if (!mAreAllCategoryAnnalsDownloaded) {
            addDownloadCategoryAnnalsItem(menu, inflater);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Add the single item allowing to download all the category annal when it's not already downloaded.
     */
    protected void addDownloadCategoryAnnalsItem(Menu menu, MenuInflater inflater) {
        // specific download item menu
        inflater.inflate(R.menu.menu_annal, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // After starting the category download, the item still goes to super.
        if (itemId == R.id.dl) {
            downloadAllcategoryPdf(mCategoryId, mCategoryName);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fill the year radio group with the given years and check the saved one, or the first one.
     *
     * @param data The years cursor, null to clear the group.
     */
    private void setNbYear(Cursor data) {

        if (data == null) {
            mYearGroup.removeAllViews();
        } else {

            // Buttons are built only while the group is empty. Later year results are ignored
            // until onLoaderReset clears the group. Rows are read from the cursor's current
            // position, so the caller must have moved it to the first row.
            if (mYearGroup.getChildAt(0) == null) {
                while (!data.isAfterLast()) {
                    RadioButton button = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.custom_radio_button, null);
                    RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    button.setLayoutParams(param);
                    button.setText(data.getString(0));
                    // The button id is the cursor row position, so ids run 0..n-1 and equal each
                    // button's child index. onCheckedChanged stores that id in mYearChecked, and
                    // the code below uses it again as a child index.
                    button.setId(data.getPosition());
                    mYearGroup.addView(button);
                    data.moveToNext();
                }

                // A saved index beyond the current years falls back to the first button. For
                // example, if index 5 was saved and only 3 years now exist, mYearChecked becomes
                // 0.
                if ((mYearChecked == -1) || (mYearChecked >= mYearGroup.getChildCount())) {
                    mYearChecked = 0;
                }

                RadioButton child = ((RadioButton) mYearGroup.getChildAt(mYearChecked));
                if (child != null) {
                    // Checking the button fires onCheckedChanged, which stores the index and
                    // filters the list on this button's year text.
                    child.setChecked(true);
                }

            }
        }
    }

    /**
     * Send a request to download of get the pdf.
     *
     * @param annalId The annal id to download.
     */
    private void downloadOrDisplayPdf(int annalId, String annalTitle) {
        // in any case, if there is no annal loading
        if ((getActivity() != null) && (mPdfAnnalLoading == -1)) {
            // register our annal loading
            mPdfAnnalLoading = annalId;
            // start the loading ui
            displayLoadingAnnalPdf(mPdfAnnalLoading, 0);
            // update the title
            updateLoadingAnnalPdfTitle(annalId, annalTitle);

            // start the pdf downloading
            Intent downloadPdfService = new Intent(getActivity(), PdfDownloadService.class);
            // These action and extra strings must match the ones PdfDownloadService handles.
            downloadPdfService.setAction("com.cyvivik.digischool.bac.ACTION_LOAD_ANNAL_PDF");
            downloadPdfService.putExtra("com.cyvivik.digischool.bac.EXTRA_ANNAL_ID", annalId);
            getActivity().startService(downloadPdfService);
        }
    }

    /**
     * Send a request to download of get the pdf of the whole category annal.
     *
     * @param categoryID    The annal category to download.
     * @param annalCategory The annal category's name.
     */
    private void downloadAllcategoryPdf(int categoryID, String annalCategory) {
        // in any case, if there is no annal loading
        if ((getActivity() != null) && (mPdfCategoryLoading == -1)) {
            // register our annal loading
            mPdfCategoryLoading = categoryID;
            // start the loading ui
            displayLoadingCategoryPdf(mPdfCategoryLoading, 1);
            // update the title
            updateLoadingCategoryPdfTitle(mCategoryName);

            // start the pdf downloading
            Intent downloadCategoryPdfService = new Intent(getActivity(), PdfDownloadService.class);
            downloadCategoryPdfService.setAction("com.cyvivik.digischool.bac.ACTION_LOAD_CATEGORY_ANNALS_PDF");
            downloadCategoryPdfService.putExtra("com.cyvivik.digischool.bac.EXTRA_CATEGORY_ID", categoryID);
            getActivity().startService(downloadCategoryPdfService);
        }
    }

    /**
     * Request the state of download for all complete state.
     */
    private void requestAllcategoryPdfState() {

        if (mCategoryId != -1) {
            new PdfAllDownloadedTask(this, getActivity(), mCategoryId).execute();
        }

    }

    /**
     * Update the state of the downloading the category pdfs
     *
     * @param areAllDownloaded A boolean defining if the category annal pdf is downloaded.
     */
    public void updateAllPdfannalsDownloaded(boolean areAllDownloaded) {

        if (!isDetached() && (getSherlockActivity() != null)) {

            // The menu is invalidated only when the state actually changes. onCreateOptionsMenu
            // then adds or removes the download item.
            if (mAreAllCategoryAnnalsDownloaded != areAllDownloaded) {
                mAreAllCategoryAnnalsDownloaded = areAllDownloaded;
                getSherlockActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * This show that the given annal is not loading
     *
     * @param annalId The id of the loading annal.
     */
    private void endLoadingPdfAnnals(int annalId) {
        // free the annal loading state
        mPdfAnnalLoading = -1;
        // update the title
        mPdfAnnalTitle = null;
        hideLoading();
    }

    /**
     * This show that the given category annal is not loading
     *
     * @param categoryId The id of the loading annal category.
     */
    private void endLoadingCategoryPdfAnnals(int categoryId) {
        // free the annal loading state
        mPdfCategoryLoading = -1;
        hideLoading();
    }

    /**
     * Open the pdf file.
     *
     * @param url The pdf file url.
     */
    protected void openPdf(String url) {
        if (getActivity() != null) {
            Uri pdfUri = ((BacApplication) BacApplication.getInstance()).getPdfDownloadEngine().getFileUri(getActivity(), url);

            Intent openPdfIntent = new Intent(Intent.ACTION_VIEW);
            openPdfIntent.setDataAndType(pdfUri, "application/pdf");
            openPdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // With no pdf viewer installed, startActivity throws ActivityNotFoundException, and a
            // toast is shown instead.
            try {
                startActivity(openPdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No Application available to view pdf", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAnnalPdfDownloadStarted(int annalId) {
        // when a pdf is starting to download for the given annal
        displayLoadingAnnalPdf(annalId, 0);
    }

    @Override
    public void onAnnalPdfDownloadProgressed(int annalId, float progress) {
        // when a pdf is downloading for the given annal
        displayLoadingAnnalPdf(annalId, (int) progress);
    }

    /**
     * Only the annal this fragment requested is opened. Loading state is cleared before opening,
     * so a failed open does not block later clicks.
     */
    @Override
    public void onAnnalPdfDownloadCompleted(int annalId) {
        // when a pdf has been download
        if (mPdfAnnalLoading == annalId) {
            // end the annal loading
            endLoadingPdfAnnals(annalId);

            if (!isDetached() && (getActivity() != null)) {
                // then, if we have a pdf url
                String url = getPdfUrlFromDatas(annalId);
                if (url != null) {
                    // open the pdf
                    openPdf(url);
                }
            }
        }

        // The all-downloaded state is rechecked after every annal completion, because any single
        // pdf may finish the set.
        requestAllcategoryPdfState();
    }

    @Override
    public void onAnnalPdfDownloadFailed(int annalId) {
        // end the annal loading
        if (mPdfAnnalLoading == annalId) {
            endLoadingPdfAnnals(annalId);
        }
        // The toast is shown for any annal failure, even one this fragment did not request.
        Toast.makeText(getActivity(), R.string.toast_pdf_download_annal_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * A category download may have been started by another fragment. It is adopted here only when
     * nothing is registered and the category matches the one shown, so its progress and end are
     * displayed.
     */
    @Override
    public void onCategoryAnnalPdfDownloadStarted(int categoryId) {
        // when a pdf is starting to download for the given annal category
        // register our current loading if we are showing it 
        if ((mPdfCategoryLoading == -1) && (mCategoryId == categoryId)) {
            mPdfCategoryLoading = categoryId;
        }
    }

    @Override
    public void onCategoryAnnalPdfDownloadProgressed(float progress, int categoryId) {
        // if we are showing the annal category, maybe it's just loading pdfs from another fragment
        // register our current loading if we are showing it 
        if ((mPdfCategoryLoading == -1) && (mCategoryId == categoryId)) {
            mPdfCategoryLoading = categoryId;
        }
        // displayLoadingCategoryPdf ignores every category except the registered one.
        displayLoadingCategoryPdf(categoryId, (int) progress);
    }

    /**
     * The download is adopted first so that a completion for the shown category, started
     * elsewhere, still hides the loading view and refreshes the menu state.
     */
    @Override
    public void onCategoryAnnalPdfDownloadCompleted(int categoryId) {
        // if we are showing the annal category, maybe it's just loading pdfs from another fragment
        // register our current loading if we are showing it 
        if ((mPdfCategoryLoading == -1) && (mCategoryId == categoryId)) {
            mPdfCategoryLoading = categoryId;
        }
        // otherwise if we were the ones loading pdfs
        if (mPdfCategoryLoading == categoryId) {
            // end the annal loading
            endLoadingCategoryPdfAnnals(categoryId);
            // now refresh the state of the downloads stated in the db
            // and with this update the way we are displayed!
            requestAllcategoryPdfState();
        }
    }

    @Override
    public void onCategoryAnnalPdfDownloadFailed(int categoryId) {
        // if we are showing the annal category, maybe it's just loading pdfs from another fragment
        // register our current loading if we are showing it 
        if ((mPdfCategoryLoading == -1) && (mCategoryId == categoryId)) {
            mPdfCategoryLoading = categoryId;
        }
        // otherwise if we were the ones loading pdfs
        // end the annal category loading
        if (mPdfCategoryLoading == categoryId) {
            // end the annal loading
            endLoadingCategoryPdfAnnals(categoryId);
        }
        // The toast is shown for every category failure, including categories not registered here.
        Toast.makeText(getActivity(), R.string.toast_pdf_download_annal_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Update the title of the annal loading, get the new annal title in our list.
     *
     * @param annalId     The annal id loading.
     * @param cursorTitle Annal title in the cursor
     */
    private void updateLoadingAnnalPdfTitle(int annalId, String cursorTitle) {
        // A missing title is looked up in the adapter's rows on every progress update, so it
        // appears once the list cursor has loaded.
        String annalTitle = cursorTitle;
        if (TextUtils.isEmpty(cursorTitle)) {
            annalTitle = getPdfTitleFromDatas(annalId);
        }
        // The format always receives a non-null string. The cached title is stored as null instead
        // of empty.
        String displayedTitle = TextUtils.isEmpty(annalTitle) ? "" : annalTitle;
        // keep no title rather than an empty one
        if (TextUtils.isEmpty(annalTitle)) {
            annalTitle = null;
        }
        mPdfAnnalTitle = annalTitle;

        // update the display message with this title
        mLoadingText.setText(getActivity().getResources().getString(R.string.pdf_download_annal_format, displayedTitle));
    }

    /**
     * Update the category title of the category pdf loading.
     *
     * @param categoryTitle title in the cursor
     */
    private void updateLoadingCategoryPdfTitle(String categoryTitle) {
        String cat = categoryTitle;
        if (TextUtils.isEmpty(categoryTitle)) {
            cat = "";
        }
        // update the display message with this title
        mLoadingText.setText(getActivity().getResources().getString(R.string.pdf_download_category_annals_format, cat));
    }

    /**
     * Display the progression of the download for the given annal. A loading bar will be shown, first of the given progress.
     *
     * @param annalId  The id of the annal being loading.
     * @param progress The progression.
     */
    private void displayLoadingAnnalPdf(int annalId, int progress) {
        if (mPdfAnnalLoading == annalId) {
            // set the progression on the loader bar to show progression
            // update the title if we don't have it yet or if we have got a new one
            updateLoadingAnnalPdfTitle(annalId, mPdfAnnalTitle);
            // show our loading
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingProgress.setProgress(progress);
        }
    }

    /**
     * Display the progression of the download for the whole category annal. A loading bar will be shown, first of the given progress.
     *
     * @param categoryId The id of the pdf loading.
     * @param progress   The progression.
     */
    private void displayLoadingCategoryPdf(int categoryId, int progress) {
        if (mPdfCategoryLoading == categoryId) {
            // set the progression on the loader bar to show progression
            // update the title if we don't have it yet or if we have got a new one
            updateLoadingCategoryPdfTitle(mCategoryName);
            // show our loading
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingProgress.setProgress(progress);
        }
    }

    /**
     * Hide the loading view, in listview.
     */
    private void hideLoading() {
        // Single-annal and category downloads share this loading view and title, so ending either
        // one hides it for both.
        mPdfAnnalTitle = null;
        mLoadingView.setVisibility(View.GONE);
        mAnnalList.setClickable(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {

            case LOADER_ANNAL_LIST_ID:
                // the adapter loading
                // set the activity refreshing state
                setActivityRefreshingState(true);
                // uses the custom annal list loader
                loader = new AnnalListCursorLoader(getActivity(), mCategoryId);
                break;

            // Years are sorted descending, so the first button, which is the default check, is the
            // latest year.
            case LOADER_ANNAL_YEAR_NB:
                // set the activity refreshing state
                setActivityRefreshingState(true);
                // loader for radio button
                loader = new CursorLoader(getActivity(), BacLearningContract.AnnalTable.buildAnnalUriNbYear(String.valueOf(mCategoryId)), new String[]{"year"},
                        null, null, "annals.year DESC");

                break;
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        boolean unHandleCase = false;
        switch (loader.getId()) {

            case LOADER_ANNAL_LIST_ID:
                // An empty or null result is not swapped in, so the adapter keeps its previous
                // rows. The loader keeps ownership of the cursor passed to swapCursor.
                if ((data != null) && data.moveToFirst()) {
                    // set the data in the adapter, or filter it again when a year is checked
                    if (mYearGroup.getCheckedRadioButtonId() == -1) {
                        mAdapter.swapCursor(data);
                    } else {
                        mAdapter.getFilter().filter(((RadioButton) mYearGroup.findViewById(mYearGroup.getCheckedRadioButtonId())).getText());
                    }
                    // just update the annal loading title
                    if (mPdfAnnalLoading != -1) {
                        updateLoadingAnnalPdfTitle(mPdfAnnalLoading, null);
                    }
                }

                break;

            case LOADER_ANNAL_YEAR_NB:
                if ((data != null)) {
                    // With no years, the empty text replaces the list. Existing year buttons are
                    // left as they are.
                    if (data.getCount() == 0) {
                        mEmptyAnnal.setVisibility(View.VISIBLE);
                        mAnnalList.setVisibility(View.GONE);
                    } else {
                        if (data.moveToFirst()) {
                            mEmptyAnnal.setVisibility(View.GONE);
                            mAnnalList.setVisibility(View.VISIBLE);

                            setNbYear(data);
                        }
                    }
                }
                break;

            default:
                unHandleCase = true;
                break;
        }

        // Handled loaders pass false here, so the first of the two loaders to finish clears the
        // refreshing state set in onCreateLoader. An unknown id passes true.
        setActivityRefreshingState(unHandleCase);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {

            case LOADER_ANNAL_LIST_ID:
                mAdapter.swapCursor(null);
                break;

            case LOADER_ANNAL_YEAR_NB:
                mEmptyAnnal.setVisibility(View.GONE);
                mAnnalList.setVisibility(View.VISIBLE);
                // Removing the buttons lets the next years result rebuild the group.
                setNbYear(null);

                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the row position that setNbYear assigned as the button id. Keeping it lets
        // onSaveInstanceState restore the same child index.
        mYearChecked = checkedId;
        // filter the adapter of the given item text.
        mAdapter.getFilter().filter(((RadioButton) group.findViewById(mYearChecked)).getText());
    }

    /**
     * Clicks are ignored while an annal download is registered. The position indexes the adapter's
     * current, filtered rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // if we are not already downloading an annal, request it
        if (mPdfAnnalLoading == -1 && mAdapter != null) {
            // in any case send a request to download of get the pdf
            downloadOrDisplayPdf(mAdapter.getIdWithIndex(position), mAdapter.getTitleWithIndex(position));
        }
    }

    /**
     * Registers the matiere's name.
     *
     * @param categoryName The category's name
     */
    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
        // The name may arrive after a category download has started, so the loading title is
        // refreshed here.
        if (mPdfCategoryLoading == mCategoryId) {
            updateLoadingCategoryPdfTitle(mCategoryName);
        }
    }

    /**
     * Get the pdf url of the given annal in the adapter's data.
     *
     * @param annalId The annal id registered in the db.
     * @return The pdf url of the annal, if existing. Null otherwise.
     */
    private String getPdfUrlFromDatas(int annalId) {
        String url = null;

        if (mAdapter != null) {
            // The lookup covers only the adapter's current cursor, which holds the selected year's
            // rows. For an annal outside that year it finds nothing, so the completed pdf is not
            // opened. Column 0 is the id and column 6 the url, following the order of
            // AnnalListCursorLoader.PROJ_FULL.COLS used by the filter query.
            Cursor datas = mAdapter.getCursor();
            if ((datas != null) && !datas.isClosed()) {
                if (datas.moveToFirst()) {
                    while (!datas.isAfterLast()) {
                        // get id
                        int id = datas.getInt(AnnalListCursorLoader.PROJ_FULL.ID);
                        // if we find one pdf for this id
                        if (id == annalId) {
                            // return this one url
                            return datas.getString(AnnalListCursorLoader.PROJ_FULL.ANNAL_MEDIA);
                        }
                        datas.moveToNext();
                    }
                }
            }
        }

        return url;
    }

    /**
     * Get the pdf title in our list.
     *
     * @param annalId The annal id to look for.
     * @return The annal title.
     */
    private String getPdfTitleFromDatas(int annalId) {
        String title = null;

        if (mAdapter != null) {
            // Column 2 is the title, in the same column order as the url lookup.
            Cursor datas = mAdapter.getCursor();
            if ((datas != null) && !datas.isClosed()) {
                if (datas.moveToFirst()) {
                    while (!datas.isAfterLast()) {
                        // get id
                        int id = datas.getInt(AnnalListCursorLoader.PROJ_FULL.ID);
                        // if we find one pdf for this id
                        if (id == annalId) {
                            // return this one title
                            return datas.getString(AnnalListCursorLoader.PROJ_FULL.ANNAL_TITLE);
                        }
                        datas.moveToNext();
                    }
                }
            }
        }

        return title;
    }

}
