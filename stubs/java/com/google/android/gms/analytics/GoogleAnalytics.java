/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which no registry
 * serves. There is no analytics service here: trackers keep the hits they are sent in memory and
 * nothing leaves the device. Only the members the app calls are present.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource (R.xml.global_tracker) is only remembered, not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public void reportActivityStart(Activity activity) {
        Log.d("SOME_LOG", "GoogleAnalytics/reportActivityStart : " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d("SOME_LOG", "GoogleAnalytics/reportActivityStop : " + activity.getClass().getName());
    }
}
