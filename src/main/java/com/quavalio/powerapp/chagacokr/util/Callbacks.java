/*
 * An AsyncTask that posts a get_user_name query to the shop API off the main thread and yields the
 * member's name. The id is sent Base64-encoded without line wrapping. A null reply, an unparseable
 * JSON reply or a missing "user_name" all give null.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The task that asks the shop server for a member's name by id (the result of get(): the name, or
 * null when the server gives none).
 */
public class Callbacks extends AsyncTask<Void, Void, String> {

    private final String userId;

    public Callbacks(Context context, String userId) {
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... unused) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("type", "get_user_name"));
        // getBytes uses the platform default charset. For example, "abc" becomes "YWJj".
        params.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP)));
        String reply = HttpClient.postApi(params);
        if (reply == null) {
            return null;
        }
        try {
            return new JSONObject(reply).optString("user_name", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
