/*
 * Stand-in for the AdMob AdListener (com.google.android.gms:play-services-ads, the <= 19 API), which no
 * registry serves. There is no ad service here, so the stand-in ads never call these; the app's
 * listeners override them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
