/*
 * Stand-in for AdMob's RewardItem (com.google.android.gms:play-services-ads, the <= 19 API), which no
 * registry serves. The reward a watched video grants; the app reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
