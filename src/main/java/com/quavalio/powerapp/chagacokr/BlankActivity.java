/*
 * Opens the page given as call_url in a WebView and watches each navigation: a link whose URL
 * equals return_url ends the screen, and any other link loads in place. Back walks the page
 * history before leaving.
 */
package com.quavalio.powerapp.chagacokr;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page call_url on its own screen. A link back to return_url (the main screen's page,
 * still open below) closes this screen instead of loading that page a second time.
 */
public class BlankActivity extends AppCompatActivity {

    private WebView webView;
    private String returnUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        returnUrl = getIntent().getStringExtra("return_url");
        String callUrl = getIntent().getStringExtra("call_url");

        webView = (WebView) findViewById(R.id.mWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Exact string match, so a URL that differs only by a trailing slash does not
                // count; with no return_url extra nothing closes the screen this way.
                if (returnUrl != null && returnUrl.equals(url)) {
                    finish();
                    return true;
                }
                // False lets the WebView load the link itself.
                return false;
            }
        });
        webView.loadUrl(callUrl);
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
