package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 tracker. As in GA, values given to set() stay on the tracker
 * and go with every later hit, and a hit's own values win. Hits are recorded in memory (see
 * getSentHits) instead of being sent.
 */
public class Tracker {

    private final Map<String, String> mParams = new HashMap<String, String>();
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        mParams.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<String, String>(mParams);
        if (hit != null) {
            merged.putAll(hit);
        }
        mSentHits.add(merged);
    }

    /** The hits sent so far, oldest first, each with the tracker values it carried. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(mSentHits);
    }
}
