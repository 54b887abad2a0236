/*
 * Sends analytics hits through one Google Analytics tracker held in an instance field.
 * initGoogleAnalytics must run first to build that tracker from a string resource. Until then
 * every other method does nothing, because each one checks the tracker for null. The session
 * methods send UX events that carry the session-control parameter. trackView and trackClic send
 * either a standard screen view or click event, or, when extra arguments are given, a map built
 * from those arguments as the whole hit.
 */
package com.cyvivik.digischool.bac.stats;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.cyvivik.digischool.bac.R;

import java.util.HashMap;
import java.util.Map;

public class StatisticsWrapper {

    private static final boolean DEBUG_MODE = false;
    private static final String TAG = StatisticsWrapper.class.getSimpleName();
    /**
     * Stays null until initGoogleAnalytics runs, so hits requested before then are dropped without
     * any log line.
     */
    private Tracker mGoogleAnalyticsTracker = null;

    //-------------------------------------------
    // Init
    //-------------------------------------------
    public void initGoogleAnalytics(Context ctx) {
        // Takes the tracker for the id in R.string.ga_trackingId from the shared GoogleAnalytics
        // instance; calling this again replaces the field.
        mGoogleAnalyticsTracker = GoogleAnalytics.getInstance(ctx).getTracker(ctx.getString(R.string.ga_trackingId));
    }

    //-------------------------------------------
    // Start - Google Analytics Hit Parameters
    //-------------------------------------------
    public void startNewGoogleAnalyticsSession(Context ctx, String uaAccount) {
        if (mGoogleAnalyticsTracker != null) {
            // "&sc" is the session-control hit parameter, and "start" makes this event open a new
            // session.
            mGoogleAnalyticsTracker.send(MapBuilder.createEvent("UX", "appstart", null, null).set("&sc", "start").build()); //set start session
        }
    }

    public void stopGoogleAnalyticsSession() {
        if (mGoogleAnalyticsTracker != null) {
            // The same parameter with "end" closes the current session on this event.
            mGoogleAnalyticsTracker.send(MapBuilder.createEvent("UX", "appstop", null, null).set("&sc", "end").build()); //set end session
        }
    }

    //-------------------------------------------
    // Track Page View
    //-------------------------------------------
    public void trackView(String subSiteId, String pageName, String... customParameters) {
        // Track page view
        if (mGoogleAnalyticsTracker != null) {

            // A null or empty varargs array picks the plain screen view; any extra arguments
            // replace it entirely with a raw parameter map.
            if (customParameters == null || customParameters.length <= 0) {
                // Generic GA V2 Tag
                mGoogleAnalyticsTracker.set("&cd", pageName); // Screen name / content description
                // The screen name goes onto the tracker rather than onto this hit, so later hits
                // from the same tracker carry it too.
                mGoogleAnalyticsTracker.send(MapBuilder.createAppView().build());
            } else {
                // Count number of extra data
                int numberOfExtraData = customParameters.length;
                // parameters come in name/value pairs, so the length must be even
                if (numberOfExtraData % 2 == 0) {
                    String paramToSendName;
                    String paramToSendValue;
                    // This map is sent as the whole hit and nothing else is put into it; pageName
                    // is not added. For example ["&t", "appview", "&cd", "Home"] becomes
                    // {&t=appview, &cd=Home}.
                    Map<String, String> hitParameters = new HashMap<String, String>();
                    // Because the length was checked to be even, this loop reads every pair: with
                    // 4 arguments, i=0 reads [0],[1], i=2 reads [2],[3], and i=4 stops.
                    for (int i = 0; (i + 1) < numberOfExtraData; i += 2) {
                        paramToSendName = customParameters[i];
                        paramToSendValue = customParameters[i + 1];

                        // If a name appears twice, the later value overwrites the earlier one.
                        hitParameters.put(paramToSendName, paramToSendValue);
                    }

                    mGoogleAnalyticsTracker.send(hitParameters);
                } else {
                    // With an odd number of arguments nothing is sent; the error is only logged.
                    Log.e(TAG, "The length of the customParameter should be pair and formatted like that : [ name1, value1, name2, value2, name3, value3 ]");
                }
            }
        }
    }

    /**
     * Works like trackView but sends an event: with no extra arguments it sends a UX event whose
     * action is clicName, and otherwise it sends the name/value map, which does not contain
     * clicName.
     */
    public void trackClic(String subSiteId, String clicName, String... customParameters) {
        if (mGoogleAnalyticsTracker != null) {

            if (customParameters == null || customParameters.length <= 0) {
                // The click is sent as a UX event whose action is the click name.
                mGoogleAnalyticsTracker.send(MapBuilder.createEvent("UX", clicName, null, null).build());
            } else {
                // Count number of extra data
                int numberOfExtraData = customParameters.length;
                // parameters come in name/value pairs, so the length must be even
                if (numberOfExtraData % 2 == 0) {
                    String paramToSendName;
                    String paramToSendValue;
                    Map<String, String> hitParameters = new HashMap<String, String>();
                    for (int i = 0; (i + 1) < numberOfExtraData; i += 2) {
                        paramToSendName = customParameters[i];
                        paramToSendValue = customParameters[i + 1];

                        hitParameters.put(paramToSendName, paramToSendValue);
                    }

                    // The map hit is sent exactly as built, with the same pairing and overwrite
                    // rules as in trackView.
                    mGoogleAnalyticsTracker.send(hitParameters);
                } else {
                    // An odd argument count drops the click; only this log line records it.
                    Log.e(TAG, "The length of the customParameter should be pair and formatted like that : [ name1, value1, name2, value2, name3, value3 ]");
                }
            }
        }
    }
}
