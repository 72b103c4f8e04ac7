/*
 * Reuses CommonWebView's whole setup and only switches on zoom afterwards.
 */
package com.quavalio.powerapp.chagacokr;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The zoom view: CommonWebView's page mUrl under the title mTitle, with pinch zoom on. The close
 * button or back returns to the page it was opened from.
 */
public class PopupWebview extends CommonWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which inflates the layout holding this WebView; the display
        // controls are hidden, so zoom works by pinch only.
        WebSettings settings = ((WebView) findViewById(R.id.commonWebView_webView)).getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
