/*
 * Holds whatever value JSONTokener produced: object, array, string, number or boolean.
 */
package com.quavalio.powerapp.chagacokr.json;

import org.json.JSONObject;

/**
 * A parsed JSON value.
 */
public class JsonResult {
    private final Object value;

    JsonResult(Object value) {
        this.value = value;
    }

    /**
     * The value as an object, or null when it is not a JSON object.
     */
    public JsonObject getObject() {
        // Arrays and plain values give null, never an exception.
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : null;
    }
}
