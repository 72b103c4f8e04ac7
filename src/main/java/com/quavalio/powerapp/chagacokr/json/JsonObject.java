/*
 * A thin wrapper over an org.json JSONObject that folds JSON null into Java null.
 */
package com.quavalio.powerapp.chagacokr.json;

import org.json.JSONObject;

/**
 * A JSON object whose lookups give null for a missing key or a JSON null.
 */
public class JsonObject {
    private final JSONObject json;

    JsonObject(JSONObject json) {
        this.json = json;
    }

    public Object get(String key) {
        Object value = json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    public String getString(String key) {
        Object value = get(key);
        // Non-string values come back as their text, so the number 5 becomes "5".
        return value == null ? null : value.toString();
    }
}
