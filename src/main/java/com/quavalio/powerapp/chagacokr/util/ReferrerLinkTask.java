/*
 * A Thread subclass. When started, it posts a set_referrer form to the shop API with the referrer,
 * a Y/N install flag, the device id and the fixed os "ANDROID", and then only logs the reply.
 * Callers must use start() and not run(), because HttpClient blocks and the request has to leave
 * the UI thread. The Activity is used only to obtain the device id.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Activity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports how the app was reached to the shop server: the referrer from the install referrer
 * (install true) or from a "referrer_" direct link (install false), with the device id.
 */
public class ReferrerLinkTask extends Thread {
    private final Activity activity;
    private final String referrer;
    private final boolean install;

    public ReferrerLinkTask(Activity activity, String referrer, boolean install) {
        this.activity = activity;
        this.referrer = referrer;
        this.install = install;
    }

    @Override
    public void run() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("type", "set_referrer"));
        // A null referrer is sent as an empty value ("referrer="), because HttpClient encodes null
        // values that way.
        params.add(new BasicNameValuePair("referrer", referrer));
        // true is sent as "Y" and false as "N".
        params.add(new BasicNameValuePair("install", install ? "Y" : "N"));
        params.add(new BasicNameValuePair("device_id", AppUtils.getDeviceId(activity)));
        params.add(new BasicNameValuePair("os", "ANDROID"));
        String reply = HttpClient.postApi(params);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "set_referrer : " + reply);
    }
}
