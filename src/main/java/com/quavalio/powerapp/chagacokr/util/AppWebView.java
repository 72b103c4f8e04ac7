/*
 * A WebView subclass for windows opened by a page. It keeps its own reference to whatever chrome
 * client is installed, so it can close itself by calling that client's onCloseWindow. Pages
 * trigger the close through a JavaScript bridge, registered at construction, which hands the close
 * to the UI thread with post. reset closes the window only when its back-forward history is empty.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The WebView used for the windows a page opens (popup and child windows).
 * It remembers its chrome client so that the app can close the window itself,
 * and it answers the pages' {@code window.Android.closeWindow()} links.
 */
public class AppWebView extends WebView {

    /**
     * Set only by the setWebChromeClient override below. It stays null until a client is set, and
     * while it is null closeWindow does nothing.
     */
    private WebChromeClient chromeClient;

    public AppWebView(Context context) {
        super(context);
        addCloseInterface();
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addCloseInterface();
    }

    /**
     * Both constructors call this, so the "Android" object is registered before any page is loaded
     * into the view.
     */
    private void addCloseInterface() {
        // The popup_close links of the pages in these windows are rewritten to
        // window.Android.closeWindow().
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void closeWindow() {
                // JavaScript interface methods run on a WebView background thread. post moves the
                // close onto the UI thread, where the view and its chrome client may be touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        AppWebView.this.closeWindow();
                    }
                });
            }
        }, "Android");
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }

    /**
     * Closes this window the way window.close() does: its chrome client's onCloseWindow
     * takes it off the screen.
     */
    public void closeWindow() {
        if (chromeClient != null) {
            chromeClient.onCloseWindow(this);
        }
    }

    /**
     * Called after this window's URL was handed to another app or to the download manager.
     * A window with no page of its own (opened only for that URL) is closed, so no blank
     * window stays on screen; a window showing a page keeps it.
     */
    public void reset() {
        if (copyBackForwardList().getSize() == 0) {
            closeWindow();
        }
    }
}
