/*
 * Stand-in for AdMob's MobileAds entry point (com.google.android.gms:play-services-ads, the <= 19 API),
 * which no registry serves. It hands out the one rewarded video ad of the app.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd(context);
        }
        return rewardedVideoAd;
    }
}
