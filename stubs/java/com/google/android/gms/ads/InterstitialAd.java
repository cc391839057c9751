/*
 * Stand-in for the AdMob InterstitialAd (com.google.android.gms:play-services-ads, the <= 19 API), which
 * no registry serves. There is no ad service here: loadAd loads nothing, isLoaded() stays false and
 * show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("SOME_LOG", "InterstitialAd/loadAd " + adUnitId + ": no ad service here, no ad is loaded");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d("SOME_LOG", "InterstitialAd/show: no ad loaded");
    }
}
