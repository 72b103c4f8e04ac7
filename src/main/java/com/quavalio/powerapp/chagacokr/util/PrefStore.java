/*
 * A thin wrapper over the private "powerapp" SharedPreferences file. Each put opens an editor and
 * calls apply, which updates memory at once and writes to disk in the background. All PrefStore
 * instances in the process share the same file, so a value put through one can be read through
 * another. The untyped get and put overloads pick the typed method by argument type; for example,
 * get(key, false) reads a boolean.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (one SharedPreferences file). The get/put forms are the same as the
 * typed ones. Putting a null String removes the key, so the next read gives the default.
 */
public class PrefStore {
    private static final String NAME = "powerapp";

    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Reading a key stored as a different type throws ClassCastException; for example, getInt
        // on a key that was put as a String.
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public int get(String key, int defValue) {
        return getInt(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }
}
