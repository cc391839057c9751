/*
 * Stand-in for CPASDKErrorType of the NHN / Naver CPA SDK (shipped only as a jar with Naver's store SDK,
 * served by no registry). The error types NIAPCPAActivity raises.
 */
package com.nhn.mgc.cpa;

public enum CPASDKErrorType {
    INVALID_PARAMETERS,
    SDK_PROCESSING_ERROR
}
