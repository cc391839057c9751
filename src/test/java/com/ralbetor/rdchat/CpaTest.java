/*
 * Starts the payment SDK's CPA activity with an app code and a listener bridge, then checks the
 * first page its web view loads and the app code header sent with it. The listener is errors::add,
 * so every error the SDK reports lands in the list, and the last check needs that list to be
 * empty.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nhn.android.appstore.iap.cpa.NIAPCPAActivity;
import com.nhn.android.appstore.iap.cpa.NIAPCPAActivityEventListenerBridge;
import com.nhn.mgc.cpa.CPACommonEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The CPA page the NHN CPA SDK opens. */
public class CpaTest extends AppTest {

    @Test
    public void theCpaPageOpensTheStoreLoginWithItsAppCode() {
        List<String> errors = new ArrayList<>();
        CPACommonEventListener listener = errors::add;
        Intent intent = new Intent(app, NIAPCPAActivity.class)
                .putExtra("appCode", "RDCHAT01")
                .putExtra("EVENT_LISTENER_BRIDGE", new NIAPCPAActivityEventListenerBridge(listener));

        Activity cpa = start(intent);

        // The web view is taken as the first child of the content frame, so this depends on the
        // activity placing it there as its only top view.
        ShadowWebView page = shadowOf((WebView) ((ViewGroup) cpa.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("https://nid.naver.com/nidlogin.login?svctype=262144&url="
                + "http://m.game.appstore.naver.com/cpa/CPARequestForLogin.nhn", page.getLastLoadedUrl());
        assertEquals("RDCHAT01", page.getLastAdditionalHttpHeaders().get("appCode"));
        assertEquals(0, errors.size());
    }
}
