/*
 * Application subclass that wires app-wide services at process start and hands out engines created
 * lazily, one per process. onCreate runs in order: the parent setup, the network receiver, the
 * lead engine, statistics, HTTP debug mode and crash reporting, and finally InitService with the
 * user-init action. getAdsEngine builds on getAppProductEngine, so ad gating and purchase checks
 * share one product engine. Activity start and stop tracking is passed on to the audience tracker
 * as well as to the parent class.
 */
package com.cyvivik.digischool.bac;

import android.annotation.TargetApi;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Settings;
import com.cyvivik.digischool.bac.receivers.NetworkChangeReceiver;
import com.cyvivik.digischool.bac.services.BacContentAccessService;
import com.cyvivik.digischool.bac.services.InitService;
import com.cyvivik.digischool.bac.stats.StatisticsWrapper;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizSummaryDetailActivity;
import com.cyvivik.digischool.bac.ui.activities.learning.BacQuizSummaryOverviewActivity;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.MediaDownloadEngine;
import com.cyvivik.feedget.learning.QuizGeneratorEngine;
import com.cyvivik.feedget.mediametrie.KTMediaMetrie;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.nullwire.trace.ExceptionHandler;

/**
 * Implements Request.Callback so this application can be passed as the callback of the install
 * ping in pingFacebook.
 */
public class BacApplication extends KTLearningApplication implements Request.Callback {
    /**
     * Fed into the HTTP client, the audience tracker, the product engine and the lead engine when
     * each is set up.
     */
    public static final boolean DEBUG_MODE = false;
    public static final String ADMOB_DEVICE_TEST_1 = "47AA6C456E7254FBE8F9A2DD18127F6E";
    public static final String ADMOB_DEVICE_TEST_2 = "7D55C8F8B4E1E6810F421CBFBBC1279E";
    private static final String TAG = BacApplication.class.getSimpleName();
    private static final String URL_BUGREPORT_CYVIVIK = "http://bugreport.example/server.php";
    protected BacPdfDownloadEngine mPdfDownloadEngine;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    private StatisticsWrapper mStatsWrapper;
    private KTMediaMetrie mMediaMetrieTracker;
    protected BacAdsEngine mAdsEngine = null;
    protected AppProductEngine mAppProductEngine;
    protected LeadEngine mLeadEngine;


    @Override
    public void onCreate() {
        super.onCreate();
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        // Builds the lead engine now, which also sets the lead engine's debug mode before any
        // other code uses it.
        getLeadEngine();
        // init Google Analytics
        initStats();
        // init for debug mode
        initDebugMode();
        // init user account
        Intent iInitUT = new Intent(getApplicationContext(), InitService.class);
        iInitUT.setAction(InitService.ACTION_INIT_USER);
        startService(iInitUT);
        // The created object is not kept; constructing it is all this line does.
        new BacGamificationEngine();
    }

    protected void initStats() {
        mStatsWrapper = new StatisticsWrapper();
        mStatsWrapper.initGoogleAnalytics(this);
        // mStatsWrapper and mMediaMetrieTracker are set here, so trackView, trackClic and the
        // activity tracking calls depend on onCreate having run.
        mMediaMetrieTracker = KTMediaMetrie.getInstance(getApplicationContext(), getString(R.string.mediametrie_app_name));
        mMediaMetrieTracker.setDebugMode(DEBUG_MODE);
    }

    @TargetApi(9)
    private void initDebugMode() {
        GenericHttpClient.setDebugMode(DEBUG_MODE);
        // Registers the crash reporting handler against the bug report endpoint.
        ExceptionHandler.register(this, URL_BUGREPORT_CYVIVIK);
    }

    @Override
    public void addActivityTrack() {
        super.addActivityTrack();
        // Null check covers calls made before initStats has created the tracker.
        if (mMediaMetrieTracker != null) {
            mMediaMetrieTracker.addActivityTrack();
        }
    }

    @Override
    public void removeActivityTrack() {
        super.removeActivityTrack();
        if (mMediaMetrieTracker != null) {
            mMediaMetrieTracker.deleteActivityTrack();
        }
    }

    public boolean isApplicationOnFront() {
        // mActivityCount is kept by the parent class; the app counts as in front while it is above
        // zero.
        return mActivityCount > 0;
    }

    public NetworkChangeReceiver getNetworkChangeReceiver() {
        return mNetworkChangeReceiver;
    }

    /**
     * Synchronized so that callers on different threads, such as the lead engine's background
     * bonus task, get one shared instance, with the premium name already set.
     */
    public synchronized AppProductEngine getAppProductEngine() {
        if (mAppProductEngine == null) {
            mAppProductEngine = new BacAppProductEngine(this);
            ((BacAppProductEngine) mAppProductEngine).setPremiumAppProduct(BacAppProductEngine.JSON_PREMIUM_APP_PRODUCT_NAME);
            // set environment for debug
            AppProductEngine.setDebugMode(DEBUG_MODE);
        }
        return mAppProductEngine;
    }

    /**
     * The ads engine wraps the same product engine, so a premium unlock is seen by its
     * canDisplayAds checks.
     */
    public synchronized BacAdsEngine getAdsEngine() {
        if (mAdsEngine == null) {
            BacAppProductEngine appProductEngine = (BacAppProductEngine) getAppProductEngine();
            mAdsEngine = new BacAdsEngine(appProductEngine);
        }
        return mAdsEngine;
    }

    public void pingFacebook() {
        String appId = getString(R.string.fb_app_id);
        // The ping is skipped when the app id resource is empty; its response goes to onCompleted.
        if (!TextUtils.isEmpty(appId)) Settings.publishInstallAsync(this, appId, this);
    }


    @Override
    public void onCompleted(Response response) {


    }

    @Override
    public synchronized QuizGeneratorEngine getQuizGeneratorEngine() {
        // Same lazy, synchronized pattern as the other engine getters: created on first call and
        // reused afterwards.
        if (mQuizGeneratorEngine == null) {
            mQuizGeneratorEngine = new BacQuizGeneratorEngine();
        }
        return mQuizGeneratorEngine;
    }

    @Override
    public synchronized MediaDownloadEngine getMediaDownloadEngine() {
        if (mMediaDownloadEngine == null) {
            mMediaDownloadEngine = new BacMediaDownloadEngine();
        }
        return mMediaDownloadEngine;
    }

    public synchronized BacPdfDownloadEngine getPdfDownloadEngine() {
        if (mPdfDownloadEngine == null) {
            mPdfDownloadEngine = new BacPdfDownloadEngine();
        }
        return mPdfDownloadEngine;
    }

    public void trackView(String pageName, String... customParameters) {
        mStatsWrapper.trackView(null, pageName, customParameters);
    }

    public void trackClic(String clicName, String... customParameters) {
        mStatsWrapper.trackClic(null, clicName, customParameters);
    }

    @Override
    public Class<?> getContentAccessServiceClass() {
        return BacContentAccessService.class;
    }

    @Override
    public Class<?> getQuizSummaryDetailActivityClass() {
        return BacQuizSummaryDetailActivity.class;
    }

    @Override
    public Class<?> getQuizSummaryOverviewActivityClass() {
        return BacQuizSummaryOverviewActivity.class;
    }

    @Override
    public synchronized LearningProgressEngine getLearningProgressEngine() {
        if (mLearningProgressEngine == null){
            mLearningProgressEngine = new BacLearningProgressEngine();
        }
        return mLearningProgressEngine;
    }

    public synchronized LeadEngine getLeadEngine() {
        if (mLeadEngine == null) {
            mLeadEngine = new BacLeadEngine();
            // set environment for debug
            LeadEngine.setDebugMode(DEBUG_MODE);
        }
        return mLeadEngine;
    }
}
