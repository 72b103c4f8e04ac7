/*
 * Posts the member's push-consent change in the background and can then show the server's message
 * on the main thread. doInBackground builds the member parameters, adds the consent value and
 * parses the JSON reply. It stores msg in a field that onPostExecute reads after the request.
 * onPostExecute ignores the boolean result and acts only on showResult, the view and that stored
 * message.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends a logged-in member's push consent ("Y"/"N", the execute argument) with the push token to
 * the shop server. The result is the server's "result"; false when there is no answer. With
 * showResult the server's message is shown in a Snackbar on the given view.
 */
public class ActionLimiter extends AsyncTask<String, Void, Boolean> {
    private final Context context;
    private final boolean showResult;
    private final View view;
    private String message;

    public ActionLimiter(Context context, boolean showResult, View view) {
        // Only the application context is kept for the request. The view, by contrast, is held
        // exactly as the caller passed it.
        this.context = context.getApplicationContext();
        this.showResult = showResult;
        this.view = view;
    }

    @Override
    protected Boolean doInBackground(String... values) {
        List<NameValuePair> params = AppUtils.memberParams(context, "update_push_agree");
        params.add(new BasicNameValuePair("push_agree", values[0]));
        String reply = HttpClient.postApi(params);
        if (reply == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(reply);
            message = json.optString("msg", null);
            // Boolean.valueOf gives true only for "true" in any letter case, so "Y" or "1" both
            // give false. A missing result key makes getString throw, and the catch turns that
            // into false too.
            return Boolean.valueOf(json.getString("result"));
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // message stays null when the reply was null, unparsable or had no msg, so in those cases
        // no Snackbar appears even with showResult set.
        if (showResult && view != null && message != null && !message.isEmpty()) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }
}
