/*
 * Stand-in for CPAPhase of the NHN / Naver CPA SDK (shipped only as a jar with Naver's store SDK, served
 * by no registry). The SDK's service phase; CPAConfig falls back to the default one.
 */
package com.nhn.mgc.cpa.common.config;

public enum CPAPhase {
    REAL;

    public static CPAPhase getDefaultPhase() {
        return REAL;
    }
}
