/*
 * Posts one request in the background, parses the reply's JSON and hands only the image URL back
 * to the main thread, where onPostExecute stores it. Every failure path returns null, so the
 * stored value is left as it was.
 */
package com.quavalio.powerapp.chagacokr;

import android.os.AsyncTask;

import com.quavalio.powerapp.chagacokr.util.AppConfig;
import com.quavalio.powerapp.chagacokr.util.AppUtils;
import com.quavalio.powerapp.chagacokr.util.HttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the shop server for the shop's info (type=get_shop_info, admin_id = the parameter it is
 * started with) and keeps the shop's image in AppConfig.shopImage. Reply:
 * {"result": "true", "data": {"shop_image": "<url>"}}. On a failed request shopImage stays empty,
 * so the next start asks again.
 */
public class ShopInfoTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // The caller must pass the admin id as the first argument of execute.
        postData.add(new BasicNameValuePair("admin_id", params[0]));
        postData.add(new BasicNameValuePair("type", "get_shop_info"));

        String reply = HttpClient.postApi(postData);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "get_shop_info : " + reply);
        if (reply == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(reply);
            // Boolean.parseBoolean accepts only "true" in any letter case; any other value means
            // failure, and a missing result key throws a JSONException that is caught below.
            if (!Boolean.parseBoolean(json.getString("result"))) {
                return null;
            }
            // Gives null when data has no shop_image key; a missing data object throws and is
            // caught below.
            return json.getJSONObject("data").optString("shop_image", null);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String shopImage) {
        if (shopImage != null) {
            AppConfig.shopImage = shopImage;
        }
    }
}
