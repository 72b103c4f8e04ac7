/*
 * Collects a page's upload parameters in insertion order, then sends them together with an image
 * as a multipart/form-data POST on a new thread. Callers loop over size and getKey to learn the
 * expected names, and call put for each value. upload must come after the puts, because post reads
 * the map only when it sends. post writes each entry except host as a text field in map order,
 * then the image part, then the closing boundary. The reply read by HttpClient.readBody goes to
 * the handler; after an I/O error no message is sent.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters a page hands over for an image upload (powerappUpload / barotalkUpload), and the
 * upload itself: a multipart POST to "host" with the other parameters as fields and the image as
 * the file field named by "fileobj_name". The server's reply text reaches the handler as message 1.
 */
public class CallbackHolder {
    /** The parameter names a page passes for an upload. */
    private static final String[] KEYS = {"host", "fileobj_name", "mode", "auth_code", "user_no", "no"};

    /**
     * The order of put calls is the order of the fields in the request body. Putting a key a
     * second time replaces its value without moving its position.
     */
    private final Map<String, String> callbacks = new LinkedHashMap<String, String>();

    public CallbackHolder(Context context) {
    }

    /**
     * Reports the length of the fixed key list, not how many values have been put.
     */
    public int size() {
        return KEYS.length;
    }

    public String getKey(int index) {
        return KEYS[index];
    }

    public void put(String key, String value) {
        callbacks.put(key, value);
    }

    public Map<String, String> getCallbacks() {
        return callbacks;
    }

    /** Sends the image in the background; the reply (if any) goes to handler as message 1. */
    public void upload(final byte[] image, final String filePath, final Handler handler) {
        // Every call starts its own thread. The handler receives the message on the thread of the
        // Looper it is bound to.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = post(image, new File(filePath).getName());
                // post returns null on any I/O error, so a failed upload produces no message at
                // all.
                if (reply != null) {
                    handler.sendMessage(handler.obtainMessage(1, reply));
                }
            }
        }).start();
    }

    private String post(byte[] image, String fileName) {
        // The suffix is the current millisecond count, so each request gets its own boundary.
        String boundary = "----powerapp" + System.currentTimeMillis();
        String fileField = callbacks.get("fileobj_name");
        // A missing or empty fileobj_name falls back to the field name "file".
        if (fileField == null || fileField.isEmpty()) {
            fileField = "file";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppConfig.toServer(callbacks.get("host"))).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> entry : callbacks.entrySet()) {
                // Only host is skipped, because it is the target URL and not a form field.
                // fileobj_name is therefore also sent as a text field. Entries with null values
                // are left out.
                if (entry.getKey().equals("host") || entry.getValue() == null) {
                    continue;
                }
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            // The image part is always labelled image/jpeg. Its filename is the last path segment
            // of filePath, for example "a.jpg" from "/sdcard/x/a.jpg".
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(image);
            // The leading CRLF ends the image bytes, and the boundary followed by "--" closes the
            // body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();

            // For status codes of 400 and above, getInputStream throws IOException, so an error
            // reply lands in the catch below and returns null.
            return HttpClient.readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
