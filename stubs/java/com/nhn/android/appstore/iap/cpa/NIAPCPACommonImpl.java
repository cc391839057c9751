/*
 * Stand-in for NIAPCPACommonImpl of the NHN / Naver CPA SDK (shipped only as a jar with Naver's store
 * SDK, served by no registry): the in-app store's side of the CPA SDK. There is no Naver store app or
 * account on this machine, so the user is never logged in to it.
 */
package com.nhn.android.appstore.iap.cpa;

public class NIAPCPACommonImpl {

    public boolean isLoggedIn() {
        return false;
    }
}
