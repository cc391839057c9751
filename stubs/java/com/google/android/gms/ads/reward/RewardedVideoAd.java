/*
 * Stand-in for AdMob's RewardedVideoAd (com.google.android.gms:play-services-ads, the <= 19 API), which
 * no registry serves. There is no ad service here: loadAd loads no video, isLoaded() stays false, so
 * show() has nothing to play and the listener is never rewarded.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        Log.d("SOME_LOG", "RewardedVideoAd/loadAd " + adUnitId + ": no ad service here, no video is loaded");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d("SOME_LOG", "RewardedVideoAd/show: no video loaded");
    }
}
