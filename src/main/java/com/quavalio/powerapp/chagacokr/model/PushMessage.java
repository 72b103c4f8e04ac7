/*
 * A public-field value holder built from one push-store row. The constructor derives the push
 * number from the key and copies key, url and number into the alias fields. isMember reads the
 * login state at call time and does not depend on the push.
 */
package com.quavalio.powerapp.chagacokr.model;

import com.quavalio.powerapp.chagacokr.util.SessionManager;

/**
 * One push as the push store (db.BookmarkDbHelper) holds it. key is the key as received, e.g.
 * "123|makepowerapp"; body the message text; url the page the push opens (load_url); imageUrl the
 * picture (url); date the stamp it was stored with; read "Y"/"N".
 */
public class PushMessage {
    public String key;
    public String title;
    public String body;
    public String url;
    public String imageUrl;
    public String date;
    public String read;
    /** The push number: the key without "|makepowerapp" as an int, or -1 when it is not a number ("00" gives 0). */
    public int code;

    // The same values under the names MainActivity's onNewIntent reads.
    public String pushKey;
    public String pushUrl;
    public int pushType;

    public PushMessage(String key, String title, String body, String url, String imageUrl, String date, String read) {
        this.key = key;
        this.title = title;
        this.body = body;
        this.url = url;
        this.imageUrl = imageUrl;
        this.date = date;
        this.read = read;
        int number = -1;
        try {
            // "123|makepowerapp" gives 123. A non-numeric key throws NumberFormatException and a
            // null key a NullPointerException; both are RuntimeExceptions, so either leaves -1.
            number = Integer.parseInt(key.replace("|makepowerapp", ""));
        } catch (RuntimeException e) {
            // a key such as "location" or none at all has no number
        }
        this.code = number;
        this.pushKey = key;
        this.pushUrl = url;
        this.pushType = number;
    }

    /** True when the reader of the push is a logged-in member. */
    public boolean isMember() {
        return SessionManager.getInstance().isLoggedIn();
    }
}
