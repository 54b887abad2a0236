package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 MapBuilder: builds a hit as GA parameter pairs ("&t" hit
 * type, "&ec"/"&ea"/"&el"/"&ev" event fields). Null values are left out.
 */
public class MapBuilder {

    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : value.toString());
    }

    public MapBuilder set(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        } else {
            mMap.remove(key);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
