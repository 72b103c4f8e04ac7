/*
 * Holds every received push as one row in its own database file, with a soft-delete column: pushes
 * are only flagged, never removed, and the list query skips flagged rows. The open database lives
 * in a field between open() and close() and is shared by all query methods. insertRetry builds on
 * insertNotification with fixed values.
 */
package com.quavalio.powerapp.chagacokr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavalio.powerapp.chagacokr.model.PushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The push message store: the push services write each received push here and the push history
 * lists it. Call open() before and close() after the other methods.
 */
public class BookmarkDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "push.db";
    private static final String TABLE = "push";

    private SQLiteDatabase db;

    public BookmarkDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // del_yn defaults to 'N', so a new push is listed until a delete flag is set.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, title TEXT,"
                + " url TEXT, date TEXT, push_key TEXT, load_url TEXT, ctp TEXT, dday TEXT, read_yn TEXT,"
                + " del_yn TEXT DEFAULT 'N')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Stores a push. url is its image, loadUrl the page it opens; read is "Y" or "N".
     */
    public void insertNotification(String message, String title, String url, String date, String key, String loadUrl, String ctp, String dday, String read) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("title", title);
        values.put("url", url);
        values.put("date", date);
        values.put("push_key", key);
        values.put("load_url", loadUrl);
        values.put("ctp", ctp);
        values.put("dday", dday);
        values.put("read_yn", read);
        db.insert(TABLE, null, values);
    }

    /**
     * Stores a push the server sends again (retry "re"): stamped now and unread.
     */
    public void insertRetry(String message, String title, String key, String url, String loadUrl) {
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        // The fixed values are ctp empty, dday "Y" and read "N". The arguments go in
        // insertNotification's order, so url is the image and loadUrl the page.
        insertNotification(message, title, url, now, key, loadUrl, "", "Y", "N");
    }

    /**
     * Sets the delete flag ("Y" or "N") of the pushes with this key; flagged pushes leave the list.
     */
    public void updateDeleteFlag(String key, String flag) {
        ContentValues values = new ContentValues();
        values.put("del_yn", flag);
        // Every row with this key changes, so a key stored twice is hidden or restored as one.
        db.update(TABLE, values, "push_key = ?", new String[]{key});
    }

    /**
     * The stored pushes without the delete flag, newest first.
     */
    public ArrayList<PushMessage> getPushList() {
        ArrayList<PushMessage> list = new ArrayList<>();
        Cursor c = db.query(TABLE, new String[]{"push_key", "title", "message", "load_url", "url", "date", "read_yn"},
                "del_yn IS NULL OR del_yn != ?", new String[]{"Y"}, null, null, "_id DESC");
        while (c.moveToNext()) {
            // Columns map by position: push_key to key, message to body, load_url to url and url
            // to imageUrl, matching PushMessage's constructor order.
            list.add(new PushMessage(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6)));
        }
        c.close();
        return list;
    }

    @Override
    public void close() {
        super.close();
        // Clears the field so that use after close fails at once rather than touching a closed
        // database.
        db = null;
    }
}
