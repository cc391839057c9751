/*
 * Stand-in for AdMob's RewardedVideoAdListener (com.google.android.gms:play-services-ads, the <= 19 API),
 * which no registry serves. Only the reward callback the app needs.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewarded(RewardItem reward);
}
