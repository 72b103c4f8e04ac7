/*
 * A lazily created singleton that holds the application context, so no Activity is kept alive by
 * it. It passes each path to MediaScannerConnection.scanFile with no MIME type and no completion
 * callback, and the scan runs asynchronously.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds a saved file to the media store, so the gallery shows it.
 */
public class MediaScanner {
    private static MediaScanner instance;

    private final Context context;

    private MediaScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized ensures only one instance is ever created. The context passed on the first call
     * is the one kept.
     */
    public static synchronized MediaScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MediaScanner(context);
        }
        return instance;
    }

    public void scanFile(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
