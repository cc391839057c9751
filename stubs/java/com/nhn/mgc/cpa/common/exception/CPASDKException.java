/*
 * Stand-in for CPASDKException of the NHN / Naver CPA SDK (shipped only as a jar with Naver's store SDK,
 * served by no registry). A CPAException that carries the SDK's error type.
 */
package com.nhn.mgc.cpa.common.exception;

import com.nhn.mgc.cpa.CPASDKErrorType;

public class CPASDKException extends CPAException {

    private final CPASDKErrorType errorType;

    public CPASDKException(CPASDKErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    @Override
    public String toErrorResult() {
        return errorType + ": " + getMessage();
    }
}
