/*
 * An AsyncTask. setTargetUrl and setWebView must be called before execute, because onPostExecute
 * reads them on the main thread once the server call has finished. doInBackground builds the
 * member parameters, adds the push key and code, and posts them to the shop API. The page is then
 * loaded whatever the reply was, even null.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Registers an opened push with a benefit for the member at the shop server, together with the
 * device's push token and id, then loads the push's page in the WebView. execute(pushKey).
 */
public class PushRegisterTask extends AsyncTask<String, Void, String> {
    private final Context context;
    private final int code;
    private String url;
    private WebView webView;

    public PushRegisterTask(Context context, int code) {
        this.context = context;
        this.code = code;
    }

    public void setTargetUrl(String url) {
        this.url = url;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected String doInBackground(String... keys) {
        List<NameValuePair> params = AppUtils.memberParams(context, "register_push");
        // The "|makepowerapp" marker is removed wherever it appears, so "abc|makepowerapp" becomes
        // "abc". execute must be given at least one key, or keys[0] throws.
        params.add(new BasicNameValuePair("push_key", keys[0].replace("|makepowerapp", "")));
        // The code is sent as a decimal string; for example, 7 becomes "7".
        params.add(new BasicNameValuePair("push_no", String.valueOf(code)));
        String reply = HttpClient.postApi(params);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "register_push : " + reply);
        return reply;
    }

    @Override
    protected void onPostExecute(String reply) {
        // A URL that starts with "http" is used as it is. Otherwise it is put under DOMAIN + "m/",
        // so "event/1.html" becomes DOMAIN + "m/event/1.html".
        if (webView != null && url != null && url.length() > 0) {
            // A relative push URL lies under the shop's mobile root.
            webView.loadUrl(url.startsWith("http") ? url : AppConfig.DOMAIN + "m/" + url);
        }
    }
}
