/*
 * Stand-in for CPAException of the NHN / Naver CPA SDK (shipped only as a jar with Naver's store SDK,
 * served by no registry). The SDK's checked exception; toErrorResult() is what the SDK's listener is told.
 */
package com.nhn.mgc.cpa.common.exception;

public class CPAException extends Exception {

    public CPAException(String message) {
        super(message);
    }

    /** The error as reported to CPACommonEventListener.onError. */
    public String toErrorResult() {
        return getMessage();
    }
}
