/*
 * Stand-in for the AdMob AdRequest (com.google.android.gms:play-services-ads), which no registry serves.
 * A request carries nothing: there is no ad service here to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
