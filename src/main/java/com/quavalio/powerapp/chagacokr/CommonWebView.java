/*
 * Loads one page in a titled WebView screen with a close button and routes every link the page
 * follows through shouldOverrideUrlLoading. That method decides from the isAd and isJoin extras
 * whether to close, hand the link to another app, or load it in place. Back steps through the
 * WebView's history before leaving the screen.
 */
package com.quavalio.powerapp.chagacokr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page mUrl under the title mTitle. For an ad (isAd) the links the page opens go to the
 * browser. For the join page (isJoin) an app link (powerapp://) ends the join and closes the
 * screen, back to the main screen.
 */
public class CommonWebView extends AppCompatActivity {

    private WebView webView;
    private boolean isAd;
    private boolean isJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);

        Intent intent = getIntent();
        String url = intent.getStringExtra("mUrl");
        String title = intent.getStringExtra("mTitle");
        // Both flags default to false when the extra is absent, which gives a plain in-app page.
        isAd = intent.getBooleanExtra("isAd", false);
        isJoin = intent.getBooleanExtra("isJoin", false);

        ((TextView) findViewById(R.id.commonWebView_titleTv)).setText(title);
        findViewById(R.id.commonWebView_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.commonWebView_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checked before isAd, so on a screen started with both flags an app link still
                // closes the screen rather than going to the browser.
                if (isJoin && url.startsWith("powerapp://")) {
                    finish();
                    return true;
                }
                if (isAd) {
                    // Every link, not only http ones, is sent out as ACTION_VIEW, and the WebView
                    // stays on the current page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
