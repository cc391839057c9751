package com.ralbetor.rdchat.activities;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetor.rdchat.R;

/**
 * Shows the page PARAM_WEBVIEW_URL (terms, privacy, notices, a Vimeo player) under the title
 * PARAM_WEBVIEW_TITLE.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "WebViewActivity/onCreate");
        setContentView(R.layout.activity_webview);

        String title = getIntent().getStringExtra("PARAM_WEBVIEW_TITLE");
        String url = getIntent().getStringExtra("PARAM_WEBVIEW_URL");
        Log.d("SOME_LOG", "WebViewActivity/onCreate/url : " + url);

        setTitle(title);

        WebView webView = (WebView) findViewById(R.id.webview);
        // The Vimeo player page needs scripts; links keep loading inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
