/*
 * Reads only the first value from the text with JSONTokener; only a JSONException is caught and
 * turned into null.
 */
package com.quavalio.powerapp.chagacokr.json;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses JSON text into a JsonResult.
 */
public class JsonParser {
    /**
     * The parsed value, or null when the text is not JSON.
     */
    public static JsonResult parse(String text) {
        try {
            return new JsonResult(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            return null;
        }
    }
}
