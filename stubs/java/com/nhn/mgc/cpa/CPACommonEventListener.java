/*
 * Stand-in for CPACommonEventListener of the NHN / Naver CPA SDK (shipped only as a jar with Naver's
 * store SDK, served by no registry). What the SDK's caller is told when the CPA page fails.
 */
package com.nhn.mgc.cpa;

public interface CPACommonEventListener {

    void onError(String errorResult);
}
