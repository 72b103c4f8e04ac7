package com.quavalio.powerapp.chagacokr.util;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * The same requests as HttpClient.request.
 */
public class NetworkClient {

    public String send(String url, int method, List<? extends NameValuePair> params) {
        return new HttpClient().request(url, method, params);
    }

    public String request(String url, int method, List<? extends NameValuePair> params) {
        return new HttpClient().request(url, method, params);
    }
}
