/*
 * Stand-in for the AdMob AdListener (com.google.android.gms:play-services-ads, the <= 19 API), which no
 * registry serves. There is no ad service here, so a stand-in ad only ever reports that it failed to
 * load; the app's listeners override these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
