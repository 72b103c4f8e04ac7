/*
 * getTypeface ignores its context and type and always returns the system's default bold face.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the app's texts (system faces; the app ships no font files).
 */
public class FontUtil {

    public enum FontType {
        TITLE_FONT
    }

    public static Typeface getTypeface(Context context, FontType type) {
        return Typeface.DEFAULT_BOLD;
    }
}
