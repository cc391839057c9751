/*
 * Stand-in for CPASDKInfo of the NHN / Naver CPA SDK (shipped only as a jar with Naver's store SDK,
 * served by no registry). It remembers which app and SDK opened the CPA page and sends them as request
 * headers of the page.
 */
package com.nhn.mgc.cpa;

import java.util.HashMap;
import java.util.Map;

public final class CPASDKInfo {

    private static String appCode;
    private static String sdkType;

    private CPASDKInfo() {
    }

    public static synchronized void initailize(String appCode, String sdkType) {
        CPASDKInfo.appCode = appCode;
        CPASDKInfo.sdkType = sdkType;
    }

    /** Headers of the request for the given CPA page. */
    public static synchronized Map<String, String> getWebViewHeaderMap(String cpaUrl) {
        Map<String, String> headers = new HashMap<>();
        if (appCode != null) {
            headers.put("appCode", appCode);
        }
        if (sdkType != null) {
            headers.put("sdkType", sdkType);
        }
        return headers;
    }
}
