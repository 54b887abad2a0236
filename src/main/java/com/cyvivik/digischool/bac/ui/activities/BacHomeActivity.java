/*
 * Hosts the app's home screen: a navigation drawer whose rows swap content fragments, plus
 * start-up work for push registration, the rating prompt, in-app billing and lead bonuses. A
 * drawer entry id (1 to 13) comes from the start intent, saved state or a row click.
 * setDrawerItemSelected turns that id into a checked list row, and selectItemMenuDrawer turns it
 * into a fragment and a subtitle. When the user owns the premium product the premium row is
 * hidden, so list positions and entry ids differ by one from entry 5 on. getMenuTitles,
 * getDrawerItemForPosition and setDrawerItemSelected must all apply that same shift. Billing
 * results come back through the AppProductEngine callbacks, which record the setup state, fill the
 * premium screen if it is showing and rebuild the drawer through updatePremiumUI.
 */
package com.cyvivik.digischool.bac.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyvivik.digischool.bac.BacAppProductEngine;
import com.cyvivik.digischool.bac.BacApplication;
import com.cyvivik.digischool.bac.R;
import com.cyvivik.digischool.bac.loaders.UserProgressCursorLoader;
import com.cyvivik.digischool.bac.task.RevokeValidateUserIfAppProductNotGivenTask;
import com.cyvivik.digischool.bac.ui.adapters.MenuDrawerAdapter;
import com.cyvivik.digischool.bac.ui.fragments.BacAboutFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacAgendaFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacCategoryListFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacGeneratedQuizListFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacInAppFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacLeadAccessFragment;
import com.cyvivik.digischool.bac.ui.fragments.BacTrophyListFragment;
import com.cyvivik.digischool.bac.ui.fragments.EstimateFragment;
import com.cyvivik.digischool.bac.ui.fragments.dialogs.TutorialDialogFragment;
import com.cyvivik.digischool.bac.ui.widgets.DrawerHeaderView;
import com.cyvivik.digischool.bac.utils.BacIntentUtils;
import com.cyvivik.digischool.bac.utils.BacUtils;
import com.cyvivik.digischool.bac.utils.GamificationDisplayManager;
import com.cyvivik.digischool.bac.utils.PreferencesHelper;
import com.cyvivik.digischool.bac.utils.PushGCMUtils;
import com.cyvivik.digischool.bac.utils.ServerUtils;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.ui.InAppListFragment;
import com.cyvivik.feedget.appproduct.util.IabResult;
import com.cyvivik.feedget.appproduct.util.SkuDetails;
import com.cyvivik.feedget.learning.model.User;
import com.cyvivik.feedget.learning.ui.HomeActivity;
import com.cyvivik.feedget.learning.utils.Utils;
import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.renderer.CroutonLayoutRatingRenderer;
import com.cyvivik.feedget.rating.renderer.KTRatingRenderer;
import com.cyvivik.feedget.rating.sender.PlayStoreRatingSender;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the listener for its own drawer header, drawer rows, progress loader, billing engine,
 * in-app list fragment, lead bonus checks and lead revocation task, so each of those callbacks
 * runs on this activity.
 */
public class BacHomeActivity extends BacGenericActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, AppProductEngine.InAppProductContract, InAppListFragment.InAppListFragmentContract, LeadEngine.LeadUserBonusListener, RevokeValidateUserIfAppProductNotGivenTask.RevokeValidateUserTaskListener{

    /**
     * The log tag is taken from HomeActivity, so entries logged here carry that class's simple
     * name rather than this one's.
     */
    protected static final String TAG=HomeActivity.class.getSimpleName();

    protected static final boolean DEBUG_MODE = false;


    /**
     * Intent extra holding the drawer entry id to show; the same key is reused to save that id in
     * the instance state bundle.
     */
    public static final String EXTRA_DRAWER_ENTRY_ID="com.cyvivik.digischool.bac.EXTRA_DRAWER_ENTRY_ID";
    /**
     * Intent extra saying whether the drawer starts open; it is read only in onCreate, not in
     * onNewIntent.
     */
    public static final String EXTRA_DRAWER_OPEN="com.cyvivik.digischool.bac.EXTRA_DRAWER_OPEN";


    /**
     * State key for whether the drawer was actually open when the state was saved.
     */
    public static final String STATE_DRAWER_OPEN="com.cyvivik.digischool.bac.STATE_DRAWER_OPEN";


    /**
     * Entry ids start at 1 because the drawer header takes list position 0. With every row shown,
     * an id equals its list position, and the id minus one indexes the nav_names title array.
     */
    public static final int DRAWER_ENTRY_LESSON_LIST=1;
    public static final int DRAWER_ENTRY_QUIZ_LIST=2;
    public static final int DRAWER_ENTRY_GENERATED_QUIZ_LIST=3;
    public static final int DRAWER_ENTRY_TROPHY=4;
    /**
     * This is the only row that disappears: once premium is owned, every entry after this one sits
     * one list position lower.
     */
    public static final int DRAWER_ENTRY_PREMIUM=5;
    public static final int DRAWER_ENTRY_LEAD=6;

    public static final int DRAWER_ENTRY_ANNALS =7;
    public static final int DRAWER_ENTRY_LIKELY_SUBJECTS=8;
    public static final int DRAWER_ENTRY_CALENDAR=9;

    public static final int DRAWER_ENTRY_ESTIMATE=10;
    /**
     * Share and the apps link open other activities instead of a fragment, so they fall to the
     * default branch of selectItemMenuDrawer.
     */
    public static final int DRAWER_ENTRY_SHARE=11;
    public static final int DRAWER_ENTRY_DIGISCHOOL_APPS=12;
    public static final int DRAWER_ENTRY_ABOUT =13;



    /**
     * Parent category id passed to BacCategoryListFragment for the quiz, annals and
     * likely-subjects lists.
     */
    public static final int QUIZ_PARENT_CATEGORY_ID=0;
    /**
     * Parent category id passed to BacCategoryListFragment for the lesson list.
     */
    public static final int LESSON_PARENT_CATEGORY_ID=0;

    /**
     * Loader id for the user progress cursor shown in the drawer header; it is the only id
     * onCreateLoader handles.
     */
    private static final int LOADER_USER_PROGRESS=1312201449;



    /**
     * Progress of the billing engine setup: NOT_DONE until one of the setup callbacks answers with
     * SUCCESS or FAIL, and reset to NOT_DONE on each retry.
     */
    public enum InAppSetUpState{
        NOT_DONE,
        SUCCESS,
        FAIL
    }


    // GENERAL UI
    protected int mCurrentDrawerEntrySelected=DRAWER_ENTRY_LESSON_LIST;
    /**
     * Starts true, so the drawer opens on first launch unless the start intent or saved state says
     * otherwise.
     */
    protected boolean mOpenDrawer = true;
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;

    protected SherlockActionBarDrawerToggle mDrawerToggle;
    /**
     * Titles currently given to the adapter: either mMenuAllTitles or mMenuNoPremiumTitles, as
     * getMenuTitles picks them.
     */
    protected String[] mMenuTitles;
    protected String[] mMenuNoPremiumTitles;
    /**
     * The full nav_names array, loaded once. selectItemMenuDrawer and the click tracking always
     * index it by entry id minus one, whichever rows are shown.
     */
    protected String[] mMenuAllTitles;
    /**
     * The fragment last put in drawer_content; the billing callbacks check its type before pushing
     * products or an error into it.
     */
    protected Fragment mCurrentDisplayedFragment;
    protected DrawerHeaderView mDrawerHeaderView;


    protected MenuDrawerAdapter mAdapter;

    protected GamificationDisplayManager mGamificationDisplayManager = GamificationDisplayManager.getInstance();


    // Use to check :
    //      - If we already did setup or if it's running.
    //      - To check if purchase are possible
    protected InAppSetUpState mInAppSetUp =InAppSetUpState.NOT_DONE;

    // GCM
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Created on the UI thread only when no registration id is stored yet; the background task
     * creates it from the application context if it is still null.
     */
    GoogleCloudMessaging mGCM;
    protected static final String BAC_RATE_URL = "http://google.fr";
    SharedPreferences mPreferences;
    /**
     * Registration id, filled from storage by isRegisteredGCM and overwritten by a new
     * registration.
     */
    String mRegId;
    /**
     * Application context used by the registration task; it is set in onCreate before that task
     * starts.
     */
    protected Context mContext;

    protected Button mShareApp;
    protected Button mOurApp;

    protected KTRatingRenderer mRatingRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Hide the title on the left in actionbar (we only use logo)
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_navigation);

        // Drawer menu titles
        mMenuTitles=getMenuTitles();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.drawer);

        // Initialise the drawer layout
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Initialise the drawer header
        mDrawerHeaderView=new DrawerHeaderView(this);
        // The header opens the progress tutorial when tapped. It is added as a non-selectable
        // header before setAdapter, as older ListView versions require. That makes it list
        // position 0 and shifts every menu row to start at 1.
        mDrawerHeaderView.setOnClickListener(this);
        mDrawerList.addHeaderView(mDrawerHeaderView,null,false);

        // Initialise the drawer adapter and add it to the drawer list
        BacAppProductEngine abstractAppProductEngine = (BacAppProductEngine) ((BacApplication)getApplication()).getAppProductEngine();
        // The adapter gets the titles from getMenuTitles together with the premium flag, so both
        // follow the same ownership state that later drives the position mapping.
        mAdapter = new MenuDrawerAdapter(this, R.layout.item_drawer, mMenuTitles, abstractAppProductEngine.hasPremiumProduct());
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(this);

        // ahctionbar up icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new SherlockActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            // Each open or close rebuilds the action-bar menu.
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            // Opening the drawer also records a drawer view through the application's tracking,
            // guarded against a null application.
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

                //Track menu drawer view
                if(getApplication() != null)
                    ((BacApplication) getApplication()).trackView(getString(R.string.tag_view_menu_drawer));
            }
        };

        // Synced here and again in onPostCreate, once any restored state has been applied.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Order matters here. The start intent sets the entry and the drawer flag first, and saved
        // state, when present, then overrides both, so a recreated screen keeps the user's last
        // choice. Example: launched with entry 4, the user picks 9 and rotates; the bundle
        // restores 9, not 4.
        initArgsWithStartIntent();

        if (savedInstanceState!=null){
            mCurrentDrawerEntrySelected=savedInstanceState.getInt(EXTRA_DRAWER_ENTRY_ID,DRAWER_ENTRY_LESSON_LIST);
            mOpenDrawer=savedInstanceState.getBoolean(STATE_DRAWER_OPEN,mOpenDrawer);
        }

        // The row is checked before the fragment is built. selectItemMenuDrawer also asks to close
        // the drawer, and the open call just after reopens it when mOpenDrawer is true.
        setDrawerItemSelected(mCurrentDrawerEntrySelected, true);
        selectItemMenuDrawer(mCurrentDrawerEntrySelected);
        if (mOpenDrawer){
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }



        // Registration only starts when Play Services are usable and no id is stored yet;
        // checkPlayServices may itself show a dialog or finish the activity.
        mContext = getApplicationContext();
        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (checkPlayServices()) {

            if(!isRegisteredGCM()){
                mGCM = GoogleCloudMessaging.getInstance(this);
                registerInBackground();
            }

        }


        // The rating banner is attached to the R.id.activity view; initRating skips the banner
        // when that view is missing.
        ViewGroup parentView = (ViewGroup)findViewById(R.id.activity);
        initRating(parentView);



        setIsDisplayedSubTitleBar(true);

        // Billing setup starts last; its outcome arrives later through onInAppProductSetUp or
        // onInAppProductSetUpError.
        setUpAppProduct();

    }

    /**
     * Reads the entry id and drawer flag from the launching intent. A missing entry falls back to
     * the lesson list, and a missing flag keeps the current mOpenDrawer.
     */
    private void initArgsWithStartIntent(){
        Intent startIntent=getIntent();
        if (startIntent!=null){
            mCurrentDrawerEntrySelected=startIntent.getIntExtra(EXTRA_DRAWER_ENTRY_ID,DRAWER_ENTRY_LESSON_LIST);
            mOpenDrawer=startIntent.getBooleanExtra(EXTRA_DRAWER_OPEN, mOpenDrawer);
        }
    }

    /**
     * Handles a new intent delivered to the running activity: a missing entry id resets to the
     * lesson list, and the drawer-open extra is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mCurrentDrawerEntrySelected=intent.getIntExtra(EXTRA_DRAWER_ENTRY_ID,DRAWER_ENTRY_LESSON_LIST);
        setDrawerItemSelected(mCurrentDrawerEntrySelected, true);
        selectItemMenuDrawer(mCurrentDrawerEntrySelected);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_DRAWER_ENTRY_ID, mCurrentDrawerEntrySelected);
        // Stores the drawer's real open state rather than mOpenDrawer, so a drawer the user closed
        // stays closed after recreation.
        outState.putBoolean(STATE_DRAWER_OPEN, mDrawerLayout.isDrawerOpen(Gravity.LEFT));

    }

    /**
     * When the rating engine decides a prompt is needed, shows it through a crouton renderer
     * placed at index 0 of parentView. It then configures the shared KTRating instance with a Play
     * Store sender; that second getInstance call runs even when parentView is null.
     */
    private void initRating(ViewGroup parentView){
        // Init rating layout in the current activity
        if(parentView != null) {

            KTRating rating = KTRating.getInstance(getApplicationContext());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRatingRenderer = new CroutonLayoutRatingRenderer(this, parentView, 0, layoutParams);
            rating.checkNeedRating(mRatingRenderer);
        }

        // Set the sender used to give feedback
        KTRating.getInstance(getApplicationContext(), 3, new PlayStoreRatingSender());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing engine gets the first look at every result; only results it does not handle
        // go to the superclass.
        if(!((BacApplication)getApplication()).getAppProductEngine().handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start. It restarts the progress loader so the header shows fresh numbers,
        // registers for gamification display until onStop, refreshes the premium logo and launches
        // the lead revocation check.
        super.onStart();
        refreshData();
        mGamificationDisplayManager.register(this);
        updateDrawerLogo();
        checkIfUserNeedToValidateLeadBonus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters what onStart registered, keeping the two calls paired.
        mGamificationDisplayManager.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the billing engine's resources once the activity goes away.
        super.onDestroy();
        ((BacApplication)getApplication()).getAppProductEngine().cleanUp();
    }

    /**
     * Always returns false; the fresh data arrives asynchronously in onLoadFinished.
     */
    protected boolean refreshData() {
        Utils.restartLoader(this, LOADER_USER_PROGRESS, null, this);
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Any id other than LOADER_USER_PROGRESS yields null.
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_USER_PROGRESS:
                // Progress is loaded for the id that User.getUserId returns when the loader is
                // created.
                loader = new UserProgressCursorLoader(this, User.getUserId());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {

            case LOADER_USER_PROGRESS:
                // A null or empty cursor leaves the header as it was.
                if (cursor != null && cursor.moveToFirst()) {
                    mDrawerHeaderView.setCursorProgress(cursor);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true both for toggle taps and for the home item, so home never reaches the
        // superclass; only other items fall through to it.
        boolean isHandle = true;
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            isHandle = true;
        }else{
            switch (item.getItemId()) {
                case android.R.id.home:
                    break;
                default:
                    isHandle=super.onOptionsItemSelected(item);
            }
        }
        return isHandle;
    }

    @Override
    public void onClick(View view){

        // Only the drawer header registers this listener, so a click from any other view does
        // nothing here.
        if(view==mDrawerHeaderView){
            TutorialDialogFragment.showDialog(BacHomeActivity.this,R.id.didacticiel_id_progression);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the clicked list position to an entry id. Example with premium owned: position 5 is
        // the lead row, so it becomes entry 6, while position 4 stays entry 4.
        int realPosition = getDrawerItemForPosition(position);

        // Kept so that share and apps clicks can restore the screen that was showing.
        final int previousScreen=mCurrentDrawerEntrySelected;

        mCurrentDrawerEntrySelected=realPosition;

        if(getApplication() != null){
            // The tracking tag indexes the full title array, so it uses the entry id minus one,
            // not the list position.
            String ga_tag_action = BacUtils.getMenuDrawerTag(this, realPosition - 1, mMenuAllTitles);
            ((BacApplication)getApplication()).trackClic(ga_tag_action);
        }


        // Share and apps keep the drawer open, since they leave the current screen in place.
        final boolean needClose=!(realPosition==DRAWER_ENTRY_SHARE
                ||realPosition==DRAWER_ENTRY_DIGISCHOOL_APPS);

        if (realPosition==DRAWER_ENTRY_SHARE
                ||realPosition==DRAWER_ENTRY_DIGISCHOOL_APPS){
            // if we click on share,go back to the previous selected fragement
            setDrawerItemSelected(mCurrentDrawerEntrySelected, false);
            // Moves the check mark back to the previous screen's row, since these entries have no
            // screen of their own.
            setDrawerItemSelected(previousScreen, true);
            mCurrentDrawerEntrySelected=previousScreen;

            if (realPosition==DRAWER_ENTRY_SHARE){
                Intent shareApp=BacIntentUtils.getShareApplicationIntent(this);
                startActivity(shareApp);
            }
            else if (realPosition==DRAWER_ENTRY_DIGISCHOOL_APPS){

                Intent seeOurApp= BacIntentUtils.getOurApplicationIntent(this);
                // The apps intent is started only if some activity can resolve it; otherwise an
                // alert crouton is shown.
                if(checkGooglePlayAvailable(seeOurApp)){
                    startActivity(seeOurApp);
                }else{
                    Crouton.showText(this,R.string.drawer_error_see_our_app,Style.ALERT);
                }
            }

        }

        // For share and apps, this rebuilds the previous screen's fragment and replaces it again,
        // with the drawer left open.
        selectItemMenuDrawer(mCurrentDrawerEntrySelected, needClose);

    }


    /**
     * Shows the screen for an entry id and closes the drawer.
     */
    private void selectItemMenuDrawer(int pos) {
        selectItemMenuDrawer(pos, true);
    }

    private void selectItemMenuDrawer(int pos, boolean needClose) {
        // Each case builds a new fragment. Ids with no case, such as share, apps or unknown values
        // from an intent, return before the subtitle or content change.
        switch (pos) {
            case DRAWER_ENTRY_LESSON_LIST:
                mCurrentDisplayedFragment= BacCategoryListFragment.newInstance( LESSON_PARENT_CATEGORY_ID, BacCategoryListFragment.BacMode.LESSON);
                break;

            case DRAWER_ENTRY_QUIZ_LIST:
                mCurrentDisplayedFragment=BacCategoryListFragment.newInstance(QUIZ_PARENT_CATEGORY_ID,BacCategoryListFragment.BacMode.QUIZ) ;
                break;
            case DRAWER_ENTRY_GENERATED_QUIZ_LIST:
                mCurrentDisplayedFragment= BacGeneratedQuizListFragment.newInstance(-1);
                break;
            case DRAWER_ENTRY_TROPHY:
                mCurrentDisplayedFragment=BacTrophyListFragment.newInstance();
                break;
            case DRAWER_ENTRY_PREMIUM:
                mCurrentDisplayedFragment= BacInAppFragment.createInstance();
                // The premium screen is filled at once from the engine's state. FAIL shows an
                // error, and loaded SKU details are shown with their icons. While setup is still
                // running, the list stays as created until onInAppProductSetUp fills it.
                List<SkuDetails> skusWithDetails = ((BacApplication)getApplication()).getAppProductEngine().getSkusWithDetails();


                // Show an error if the in-app setup failed
                if(mInAppSetUp == InAppSetUpState.FAIL){
                    ((InAppListFragment)mCurrentDisplayedFragment).displayError();
                }
                else if(skusWithDetails != null){
                    HashMap<String, Integer> skusIcons = ((BacApplication)getApplication()).getAppProductEngine().getSkusIcons();
                    ((InAppListFragment)mCurrentDisplayedFragment).displayBillingProducts(skusWithDetails, skusIcons);
                }


                break;
            case DRAWER_ENTRY_LEAD :
                mCurrentDisplayedFragment=BacLeadAccessFragment.createInstance();
                break;

            case DRAWER_ENTRY_ANNALS:
                mCurrentDisplayedFragment=BacCategoryListFragment.newInstance(QUIZ_PARENT_CATEGORY_ID,BacCategoryListFragment.BacMode.ANNALS) ;
                break;

            case DRAWER_ENTRY_LIKELY_SUBJECTS:
                mCurrentDisplayedFragment= BacCategoryListFragment.newInstance(QUIZ_PARENT_CATEGORY_ID, BacCategoryListFragment.BacMode.LIKELYSUBJECTS);
                break;

            case DRAWER_ENTRY_CALENDAR:
                mCurrentDisplayedFragment=BacAgendaFragment.newInstance();
                break;

            case DRAWER_ENTRY_ESTIMATE:
                mCurrentDisplayedFragment= EstimateFragment.newInstance();
                break;

            case DRAWER_ENTRY_ABOUT:
                mCurrentDisplayedFragment=BacAboutFragment.newInstance();
                break;

            default:
                return;

        }


        // update the actionbar title
        // we don't replace the icon at the actionbar
        setTitle(mMenuAllTitles[pos - 1]);

        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The subtitle above comes from mMenuAllTitles at pos minus one, which holds every entry
        // whether or not the premium row is shown. The fragment is never null here, because the
        // default branch has already returned.
        if (mCurrentDisplayedFragment !=null) {
            fragmentManager.beginTransaction().replace(R.id.drawer_content, mCurrentDisplayedFragment).commit();
        }
        if(needClose)
            mDrawerLayout.closeDrawer(mDrawerList);

    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides the title: BacUtils.getStringResId turns the given text into a string resource
        // id. That string, upper-cased in the device locale, is shown as the subtitle instead of a
        // title.
        setSubTitle(getString(BacUtils.getStringResId(this, title.toString())).toUpperCase(Locale.getDefault()));
    }

    // checks if an activity can handle the intent
    private boolean checkGooglePlayAvailable(Intent intent){
        // True when at least one activity can resolve the intent.
        boolean isIntentSafe=false;
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.size()>0) {
            isIntentSafe = true;
        }
        return isIntentSafe;
    }

    // Check for the Google Play Services APK
    private boolean checkPlayServices() {
        // On a recoverable error, a Play Services dialog is shown with
        // PLAY_SERVICES_RESOLUTION_REQUEST; otherwise the activity finishes. Both cases return
        // false, so registration is skipped.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Also stores the saved id in mRegId as a side effect; a null or empty id counts as not
     * registered.
     */
    private boolean isRegisteredGCM() {
        // Get GCM regID
        mRegId = PushGCMUtils.getRegistrationId(this);

        // Check if regID already presents
        return  !TextUtils.isEmpty(mRegId);
    }

    /**
     * Registers off the UI thread: it gets an id for the sender_id resource, sends it through
     * ServerUtils.register, then records it with PreferencesHelper. An IOException only becomes a
     * message string, and onPostExecute discards that string.
     */
    private void registerInBackground() {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (mGCM == null) {
                        mGCM = GoogleCloudMessaging.getInstance(mContext);
                    }
                    mRegId = mGCM.register(getResources().getString(R.string.sender_id));
                    msg = "Device registered, registration ID=" + mRegId;
                    // Persist the regID - no need to register again.
                    ServerUtils.register(mContext, mRegId);
                    PreferencesHelper.setLastGCMIdRegistred(mContext, mRegId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Called through the in-app list contract; it resets the state and starts setup again.
     */
    @Override
    public void retryAppProductSetUp() {
        setUpAppProduct();
    }

    /**
     * Starts a purchase through the engine with this activity; the result returns through
     * onActivityResult and the engine callbacks.
     */
    @Override
    public boolean purchaseKeysForSku(String sku) {
        return ((BacApplication)getApplication()).
                getAppProductEngine().
                purchaseInAppProduct(this, sku);
    }

    /**
     * Records success. Only while the premium screen is showing does it push the SKU details and
     * icons into that screen; otherwise selectItemMenuDrawer reads them from the engine when the
     * screen opens.
     */
    @Override
    public void onInAppProductSetUp( AppProductEngine sender, List<SkuDetails> skusDetails) {
        mInAppSetUp =InAppSetUpState.SUCCESS;
        if(mCurrentDrawerEntrySelected == DRAWER_ENTRY_PREMIUM && mCurrentDisplayedFragment instanceof InAppListFragment) {
            HashMap<String, Integer> skusIcons = ((BacApplication)getApplication()).getAppProductEngine().getSkusIcons();
            ((InAppListFragment) mCurrentDisplayedFragment).displayBillingProducts(skusDetails, skusIcons);
        }
    }

    /**
     * Records failure, shows the error in the premium screen if that screen is showing, and always
     * shows an alert crouton.
     */
    @Override
    public void onInAppProductSetUpError( AppProductEngine sender, IabResult result) {
        mInAppSetUp = InAppSetUpState.FAIL;
        if(mCurrentDrawerEntrySelected == DRAWER_ENTRY_PREMIUM && mCurrentDisplayedFragment instanceof InAppListFragment){
            ((InAppListFragment)mCurrentDisplayedFragment).displayError();
        }
        Crouton.makeText(this, R.string.in_app_initialize_error, Style.ALERT).show();
    }

    /**
     * A failed purchase only shows an alert; the drawer is left as it is.
     */
    @Override
    public void onInAppProductPurchaseError( AppProductEngine sender, String sku, IabResult result) {
        Crouton.showText(this, R.string.in_app_error, Style.ALERT);
    }

    /**
     * This success callback and each update, consume and restore error below all go through
     * updatePremiumUI, which acts only when the SKU belongs to the premium product.
     */
    @Override
    public void onInAppProductUpdateUserSuccessful(AppProductEngine sender, String sku, boolean fromPurchase) {
        updatePremiumUI(sku);
    }

    @Override
    public void onInAppProductUpdateUserError(AppProductEngine sender, String sku, boolean fromPurchase, boolean fromConsume) {
        updatePremiumUI(sku);
    }

    @Override
    public void onInAppProductConsumeError(AppProductEngine sender, String sku, IabResult result, boolean fromPurchase) {
        updatePremiumUI(sku);
    }

    @Override
    public void onInAppProductRestoreError(AppProductEngine sender, String sku, IabResult result) {
        updatePremiumUI(sku);
        Crouton.showText(this, getString(R.string.in_app_restore_failed, sku), Style.ALERT);
    }

    /**
     * Rebuilds the drawer for the premium product: new titles, a new logo and new adapter data.
     * Example: once premium is owned, the adapter gets one title fewer, and entry 9 is now checked
     * at list position 8.
     */
    protected void updatePremiumUI(String sku) {
        BacAppProductEngine appProductEngine = (BacAppProductEngine) ((BacApplication) getApplication()).getAppProductEngine();
        AppProduct appProduct = appProductEngine.getAppProductLinkedToSku(sku);
        String preniumName = appProductEngine.getPreniumName();
        // On vérifie bien que l'on a achete un produit premium
        if(preniumName != null &&preniumName.equalsIgnoreCase(appProduct.getName())) {
            mMenuTitles =getMenuTitles();
            updateDrawerLogo();
            mAdapter.setDatas(appProductEngine.hasPremiumProduct(), mMenuTitles);
            // The rows after the premium one moved: the checked row follows the current entry,
            // and the premium screen, without a row now, has none.
            if(mCurrentDrawerEntrySelected == DRAWER_ENTRY_PREMIUM && appProductEngine.hasPremiumProduct()){
                mDrawerList.clearChoices();
            } else {
                setDrawerItemSelected(mCurrentDrawerEntrySelected, true);
            }
            // The confirmation appears only when the engine now reports premium as owned.
            if(appProductEngine.hasPremiumProduct()){
                Crouton.makeText(this, R.string.in_app_premium_success, Style.CONFIRM).show();
            }
        }
    }

    /**
     * Lets the engine and the fragment contracts use this activity as their context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    protected void setUpAppProduct(){
        // Reset first, so the premium screen does not show a stale result while the new setup
        // runs.
        mInAppSetUp =InAppSetUpState.NOT_DONE;
        ((BacApplication)getApplication()).getAppProductEngine().setUp(this);
    }


    /**
     * Passes the premium flag to the header, which picks its logo from it.
     */
    protected void updateDrawerLogo(){
        BacAppProductEngine appProductEngine = (BacAppProductEngine) ((BacApplication) getApplication()).getAppProductEngine();
        mDrawerHeaderView.updateDrawerLogo(appProductEngine.hasPremiumProduct());
    }


    /**
     * Returns the titles for the current ownership state. Both arrays are built once and cached,
     * and the reduced one copies every title except index 4, the premium entry minus one. Example:
     * titles A to M give A, B, C, D, F to M.
     */
    protected String[] getMenuTitles(){
        String[] finalMenuTitle;
        if (mMenuAllTitles ==null){
            mMenuAllTitles = getResources().getStringArray(R.array.nav_names);
        }
        BacAppProductEngine appProductEngine = (BacAppProductEngine) ((BacApplication) getApplication()).getAppProductEngine();
        if(appProductEngine.hasPremiumProduct()){
            if (mMenuNoPremiumTitles==null){
                mMenuNoPremiumTitles=new String[mMenuAllTitles.length-1];
                int noPremiumIndex=0;
                for (int i=0;i<mMenuAllTitles.length;i++){
                    if (i+1!=DRAWER_ENTRY_PREMIUM){
                        mMenuNoPremiumTitles[noPremiumIndex]=mMenuAllTitles[i];
                        noPremiumIndex++;
                    }
                }

            }
            finalMenuTitle=mMenuNoPremiumTitles;
        }
        else{
            finalMenuTitle= mMenuAllTitles;
        }

        return finalMenuTitle;
    }


    /**
     * Inverse of setDrawerItemSelected: with premium owned, positions from 5 up map to the next
     * entry id; otherwise the position is the id.
     */
    protected int getDrawerItemForPosition(int pos) {
        BacAppProductEngine appProductEngine = (BacAppProductEngine) ((BacApplication) getApplication()).getAppProductEngine();
        int relevantPosition = pos;
        if(appProductEngine.hasPremiumProduct()&&pos >=DRAWER_ENTRY_PREMIUM){
            relevantPosition=pos+1;
        }
        return relevantPosition;
    }


    /**
     * Checks or unchecks the row for an entry id, shifting ids from 5 up down by one when premium
     * is owned. Example: entry 10 is checked at position 9.
     */
    protected void setDrawerItemSelected(int pos, boolean select){
        BacAppProductEngine appProductEngine = (BacAppProductEngine) ((BacApplication) getApplication()).getAppProductEngine();
        if(appProductEngine.hasPremiumProduct()&&pos >=DRAWER_ENTRY_PREMIUM){
            mDrawerList.setItemChecked(pos - 1, select);
        }
        else{
            mDrawerList.setItemChecked(pos, select);
        }

    }


    private void checkIfUserNeedToValidateLeadBonus(){

        // Runs on each onStart; the task reports back through onRevokeValidateUserTaskEnd.
        AppProductEngine appProductEngine = ((BacApplication)getApplication()).getAppProductEngine();
        new RevokeValidateUserIfAppProductNotGivenTask(this, appProductEngine, this).execute();
    }

    /**
     *
     * @param user - the updated user, or null
     */
    @Override
    public void onRevokeValidateUserTaskEnd(LeadUser user) {
        // Only a returned user that is not activated triggers the bonus check.
        if((user != null) && !user.isActivated()){

            // The engine gets only a weak reference, so a pending check does not keep a finished
            // activity from being collected.
            WeakReference<LeadEngine.LeadUserBonusListener> weakThis = new WeakReference<LeadEngine.LeadUserBonusListener>(this);

            LeadEngine.getInstance().checkIfUserLeadBonusShoulBeGivenAsync(this, weakThis);
        }
    }

    @Override
    public void onLeadUserBonusNoUserCreated() {

    }

    /**
     * Only a granted bonus is shown to the user; the other lead outcomes are ignored.
     */
    @Override
    public void onLeadUserBonusGivenSuccess(LeadUser user) {
        Crouton.makeText(this, R.string.lead_access_lead_key_offer, Style.CONFIRM).show();
    }

    @Override
    public void onLeadUserBonusGivenFailed(LeadUser user) {

    }

    @Override
    public void onLeadUserBonusUpToDate(LeadUser user) {

    }

    @Override
    public void onLeadUserBonusGetNewUserStateFailed(LeadUser user) {

    }
}
