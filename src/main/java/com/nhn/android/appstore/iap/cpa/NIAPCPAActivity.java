/*
 * Hosts a web view that loads a login page which forwards to a CPA goal URL on the configured web
 * host. Creation runs in a fixed order: the event listener is pulled from a parcelable bridge in
 * the launching intent, the CPA manager is set up, and the web view is built and shown. Only then
 * is the goal URL read from the manager and loaded with SDK headers. Any CPAException during these
 * steps is logged, reported to the listener when one exists, and closes the activity.
 */
package com.nhn.android.appstore.iap.cpa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.nhn.mgc.cpa.CPACommonEventListener;
import com.nhn.mgc.cpa.CPACommonManager;
import com.nhn.mgc.cpa.CPASDKErrorType;
import com.nhn.mgc.cpa.CPASDKInfo;
import com.nhn.mgc.cpa.common.config.CPAConfig;
import com.nhn.mgc.cpa.common.exception.CPAException;
import com.nhn.mgc.cpa.common.exception.CPASDKException;

public class NIAPCPAActivity extends Activity {
	private static final String INAPP_SDK = "INAPP";

	private String appCode;
	private NIAPCPAWebView mWebView = null;
	private CPACommonEventListener commonCpaGoalListener = null;
	private CPACommonManager cpaManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The web view setup must run first because initCPAGoal reads cpaManager and mWebView,
		// which are assigned there.
		try {
			initWebViewAndSetEventListener();
			initCPAGoal();
		} catch (CPAException e) {
			Log.e("InAppCpaActivity", "InAppCpaActivity onCreate() error has occured!", e);
			// The listener is null when the failure came from extracting it, so the error can only
			// be logged in that case.
			if (commonCpaGoalListener != null)
				commonCpaGoalListener.onError(e.toErrorResult());
			finish();
		}
	}

	private void initCPAGoal() throws CPAException {
		Intent intent = getIntent();
		appCode = intent.getStringExtra("appCode");
		
		// An empty result from the manager stops setup with an exception before the SDK info is
		// initialised or anything is loaded.
		String cpaGoalUrlAccordingToLogin = cpaManager.getCPAGoalUrlAccordingToLogin();
		
		if (cpaGoalUrlAccordingToLogin.equals(""))
			throw new CPASDKException(CPASDKErrorType.INVALID_PARAMETERS, "InAppCpaActivity event listener is null!");
		
		CPASDKInfo.initailize(appCode, INAPP_SDK);
		
		mWebView.loadUrl(	getCPAGoalUrl(cpaGoalUrlAccordingToLogin), 
							CPASDKInfo.getWebViewHeaderMap(cpaGoalUrlAccordingToLogin));
	}

	private void initWebViewAndSetEventListener() throws CPAException {
		commonCpaGoalListener = extractEventListenerFromBridge();
		
		if (commonCpaGoalListener == null)
			throw new CPASDKException(CPASDKErrorType.SDK_PROCESSING_ERROR, "InAppCpaActivity event listener is null!");
		
		// The manager is initialised with this package's implementation before getInstance is
		// called, so the instance used here is backed by it.
		CPACommonManager.initailize(new NIAPCPACommonImpl());
		cpaManager = CPACommonManager.getInstance();
		
		mWebView = new NIAPCPAWebView(this, commonCpaGoalListener);
		mWebView.setVisibility(View.VISIBLE);
		
		setContentView(mWebView);
	}
	
	private CPACommonEventListener extractEventListenerFromBridge() {
		Intent intent = getIntent();
		NIAPCPAActivityEventListenerBridge listenerBridge = 
				(NIAPCPAActivityEventListenerBridge) intent.getParcelableExtra("EVENT_LISTENER_BRIDGE");
		
		return listenerBridge.getEventListener();
	}

	
	/**
	 * The given path is appended as-is after the web host, so a value of "/a" yields the login URL
	 * ending in url=<host>/a.
	 */
	public String getCPAGoalUrl(String appTrUrl) {
		return "https://nid.naver.com/nidlogin.login?svctype=262144&url=" + CPAConfig.getInstance().getWebHost() + appTrUrl;
	}
}
