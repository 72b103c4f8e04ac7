/*
 * Posts the device's push settings in the background, reading the quiet-time values from PrefStore
 * as the task runs. It logs the raw reply at debug level and returns it. A null reply is passed on
 * unchanged, and nothing is overridden to run on the main thread afterwards.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Sends the device's push settings to the shop server: push on/off (the value given), the manager
 * (quiet time) switch and its start/end times, with the push token, the device id and the member id.
 */
public class AlarmSyncTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String alimValue;

    public AlarmSyncTask(Context context, String alimValue) {
        this.context = context;
        this.alimValue = alimValue;
    }

    @Override
    protected String doInBackground(Void... unused) {
        // The preferences are read when the task runs, not when it is constructed, so changes
        // saved in between are sent.
        PrefStore pref = new PrefStore(context);
        List<NameValuePair> params = AppUtils.memberParams(context, "update_push_setting");
        params.add(new BasicNameValuePair("push_agree", alimValue));
        // Unset preferences send "N" for the manager switch and empty start and end times.
        params.add(new BasicNameValuePair("manager", pref.getString("PREF_MANAGER_VALUE", "N")));
        params.add(new BasicNameValuePair("manager_start", pref.getString("PREF_MANAGER_START_VALUE", "")));
        params.add(new BasicNameValuePair("manager_end", pref.getString("PREF_MANAGER_END_VALUE", "")));
        String reply = HttpClient.postApi(params);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "update_push_setting : " + reply);
        return reply;
    }
}
