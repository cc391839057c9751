/*
 * Stand-in for CPACommonManager of the NHN / Naver CPA SDK (shipped only as a jar with Naver's store SDK,
 * served by no registry). It picks the CPA page (a path of CPAWebToUrlHost) by the store's login state.
 */
package com.nhn.mgc.cpa;

import com.nhn.android.appstore.iap.cpa.NIAPCPACommonImpl;

public class CPACommonManager {

    private static CPACommonManager instance;

    private final NIAPCPACommonImpl common;

    private CPACommonManager(NIAPCPACommonImpl common) {
        this.common = common;
    }

    public static synchronized void initailize(NIAPCPACommonImpl common) {
        instance = new CPACommonManager(common);
    }

    public static synchronized CPACommonManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CPACommonManager.initailize has not been called");
        }
        return instance;
    }

    /** The first-login reward page while the user has not logged in to the store, else the goal page. */
    public String getCPAGoalUrlAccordingToLogin() {
        if (common.isLoggedIn()) {
            return CPAWebToUrlHost.CPA_GOAL.getUrl();
        }
        return CPAWebToUrlHost.CPA_LOGIN.getUrl();
    }
}
