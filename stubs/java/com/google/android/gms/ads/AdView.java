/*
 * Stand-in for the AdMob banner AdView (com.google.android.gms:play-services-ads), which no registry
 * serves. An empty FrameLayout usable from layouts; there is no ad service here, so loadAd loads nothing
 * and tells the listener that no ad was there to fill it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("SOME_LOG", "AdView/loadAd: no ad service here, no ad is loaded");
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
