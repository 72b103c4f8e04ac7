/*
 * Turns on cookie acceptance in the process-wide CookieManager and allows third-party cookies for
 * the WebView passed in.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Cookie setup for the main shop WebView: the shop's login session and the payment and
 * social login pages it opens rely on cookies, including third-party ones.
 */
public class WebViewConfigurator {

    public WebViewConfigurator(Context context) {
    }

    public void configure(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party acceptance is set per WebView, so every WebView that needs it has to be
        // passed to configure. Plain cookie acceptance above applies to the whole process.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
