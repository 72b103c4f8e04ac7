package com.quavalio.powerapp.chagacokr.util;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * HttpClient.request sending the given cookies (e.g. the WebView's) with the request.
 */
public class HttpRequester {

    public String send(String url, int method, List<? extends NameValuePair> params, String cookies) {
        return new HttpClient().request(url, method, params, cookies);
    }
}
