/*
 * Builds a URL-encoded form from name-value pairs and sends it over HttpURLConnection, as a GET
 * query or a POST body depending on method. The reply text comes from readBody, which
 * CallbackHolder also uses for its multipart uploads. Each call opens and disconnects its own
 * connection, and instances hold no state, so postApi simply creates one per request.
 */
package com.quavalio.powerapp.chagacokr.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP with form parameters. method 2 is POST (parameters as an
 * application/x-www-form-urlencoded UTF-8 body); any other value is GET (parameters appended to
 * the query). The URL goes through AppConfig.toServer. The reply is the body as text (in the
 * charset the server names, else UTF-8), or null when the request fails or the status is an error.
 * Blocking: call it off the main thread.
 */
public class HttpClient {
    /**
     * Only this value selects POST. For example, method 0 or 1 both mean GET.
     */
    public static final int POST = 2;

    public String request(String url, int method, List<? extends NameValuePair> params) {
        return request(url, method, params, null);
    }

    /** Posts a form to the shop's app API (list/API/powerapp_info.html on the shop's domain). */
    public static String postApi(List<? extends NameValuePair> params) {
        return new HttpClient().request(AppConfig.domain + "/list/API/powerapp_info.html", POST, params);
    }

    /**
     * As request, with a Cookie header when cookies is not null.
     */
    public String request(String url, int method, List<? extends NameValuePair> params, String cookies) {
        HttpURLConnection conn = null;
        try {
            // URLEncoder turns a space into "+", so ("q", "a b") gives "q=a+b". A null value gives
            // "q=" with an empty value. Null params leave the form empty.
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                    if (pair.getValue() != null) {
                        form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }
                }
            }
            String target = AppConfig.toServer(url);
            // For GET, the separator depends on whether a query already exists: "x.html?a=1" plus
            // "b=2" gives "x.html?a=1&b=2". For POST, the URL is left as it is, and an empty form
            // is sent as an empty body.
            if (method != POST && form.length() > 0) {
                target += (target.contains("?") ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            if (cookies != null) {
                conn.setRequestProperty("Cookie", cookies);
            }
            // Any method other than POST leaves the connection at its default, which is GET.
            if (method == POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            return readBody(conn);
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The reply's body, in the charset its Content-Type names, else UTF-8. */
    static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        // Example: for the type "text/html; Charset=\"ISO-8859-1\"; x=1", the index is found in
        // the lowercased copy but the substring is taken from the original, so the name keeps its
        // case. The split at ";" and the quote removal then leave "ISO-8859-1". An unknown charset
        // name makes toString throw UnsupportedEncodingException, an IOException that the callers
        // catch.
        String charset = "UTF-8";
        String type = conn.getContentType();
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].replace("\"", "").trim();
        }
        return body.toString(charset);
    }
}
