/*
 * Stand-in for the Google Analytics Tracker (com.google.android.gms:play-services-analytics), which no
 * registry serves. Nothing is sent anywhere: every hit is kept in memory, in the order sent, with the
 * tracker's current screen name added to it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null && !hit.containsKey(HitBuilders.SCREEN_NAME)) {
            hit.put(HitBuilders.SCREEN_NAME, screenName);
        }
        hits.add(hit);
    }

    /** The hits sent to this tracker so far (kept here instead of being sent). */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
