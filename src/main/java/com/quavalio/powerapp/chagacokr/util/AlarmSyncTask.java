package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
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
        PrefStore pref = new PrefStore(context);
        String userId = pref.getString("PREF_USER_ID", "");
        if (userId == null) {
            userId = "";
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("type", "update_push_setting"));
        params.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP)));
        params.add(new BasicNameValuePair("token", pref.getString("PREF_TOKEN_VALUE", "")));
        params.add(new BasicNameValuePair("device_id", AppUtils.getDeviceId(context)));
        params.add(new BasicNameValuePair("push_agree", alimValue));
        params.add(new BasicNameValuePair("manager", pref.getString("PREF_MANAGER_VALUE", "N")));
        params.add(new BasicNameValuePair("manager_start", pref.getString("PREF_MANAGER_START_VALUE", "")));
        params.add(new BasicNameValuePair("manager_end", pref.getString("PREF_MANAGER_END_VALUE", "")));
        params.add(new BasicNameValuePair("os", "ANDROID"));
        String reply = new HttpClient().request(AppConfig.domain + "/list/API/powerapp_info.html", 2, params);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "update_push_setting : " + reply);
        return reply;
    }
}
