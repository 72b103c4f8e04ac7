/*
 * Keeps the bookmark table in its own database file and holds the open database in a field between
 * open() and close(). Every query method uses that field, so each must be called in between. Rows
 * come back as Bookmark objects built from the projection's column positions.
 */
package com.quavalio.powerapp.chagacokr.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The power folder's bookmark store. Call open() before and close() after the other methods.
 */
public class BookmarkDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bookmark.db";
    private static final String TABLE = "bookmark";

    private SQLiteDatabase db;

    public BookmarkDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is AUTOINCREMENT, so ids only grow and ordering by _id follows insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, image_url TEXT)");
    }

    /**
     * Raising the version passed to super while this stays empty leaves the existing table as it
     * is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Adds a bookmark; imageUrl is the page's og:image (may be null).
     */
    public void insert(String title, String url, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("image_url", imageUrl);
        db.insert(TABLE, null, values);
    }

    public void updateTitle(int id, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // An id with no row updates nothing and raises no error.
        db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * All bookmarks, newest first.
     */
    public ArrayList<Bookmark> getBookmarks() {
        ArrayList<Bookmark> list = new ArrayList<>();
        Cursor c = db.query(TABLE, new String[]{"_id", "title", "url", "image_url"}, null, null, null, null, "_id DESC");
        while (c.moveToNext()) {
            // The indexes follow the projection above: _id, title, url, image_url.
            list.add(new Bookmark(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        c.close();
        return list;
    }

    @Override
    public void close() {
        super.close();
        // Clearing the field makes a call after close fail at once instead of using a closed
        // database.
        db = null;
    }
}
