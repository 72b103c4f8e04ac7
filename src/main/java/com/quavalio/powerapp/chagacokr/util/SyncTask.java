/*
 * Runs one blocking image load off the main thread, then sends message 0 to the given handler on
 * the main thread so the caller can move on. The intro URL comes from AppConfig.values. If it is
 * missing or empty, or the image loader is not initialised, the background step does nothing and
 * the message is still sent.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavalio.powerapp.chagacokr.MainActivity;

/**
 * Started by StartupTask when the intro images changed: loads the new intro image into the
 * image cache that StartupTask just cleared, then lets the splash give way to the main screen
 * (message 0), as the unchanged path does straight away.
 */
public class SyncTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final MainActivity.LoadHandler handler;

    public SyncTask(Activity activity, MainActivity.LoadHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        String introUrl = AppConfig.values.get(AppConfig.KEY_INTRO_ANDROID);
        if (introUrl != null && !introUrl.isEmpty() && ImageLoader.getInstance().isInited()) {
            // The returned bitmap is not kept; only the load itself matters.
            ImageLoader.getInstance().loadImageSync(introUrl, AppUtils.getImageOptions());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // A finishing activity gets no message, so the handler is not driven after the screen has
        // gone.
        if (!activity.isFinishing()) {
            handler.sendEmptyMessage(0);
        }
    }
}
