/*
 * Stand-in for NIAPCPAWebView of the NHN / Naver CPA SDK (shipped only as a jar with Naver's store SDK,
 * served by no registry). A WebView that opens the CPA pages inside itself and tells the SDK's listener
 * when a page fails to load.
 */
package com.nhn.android.appstore.iap.cpa;

import android.app.Activity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.mgc.cpa.CPACommonEventListener;

public class NIAPCPAWebView extends WebView {

    public NIAPCPAWebView(Activity activity, final CPACommonEventListener listener) {
        super(activity);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    listener.onError(error.getErrorCode() + ": " + error.getDescription());
                }
            }
        });
    }
}
