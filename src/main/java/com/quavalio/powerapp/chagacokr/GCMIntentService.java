/*
 * Static helpers with no shared state. saveNotification writes one row to the push store through a
 * short open, insert, close cycle. isNotificationOn reads the alarm switch from PrefStore, and
 * NotificationOptions turns four stored booleans into settings on a NotificationCompat builder.
 */
package com.quavalio.powerapp.chagacokr;

import android.app.Notification;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.quavalio.powerapp.chagacokr.db.BookmarkDbHelper;
import com.quavalio.powerapp.chagacokr.util.PrefStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The push helpers MainActivity uses for the alarm-on benefit notification: storing it in the
 * push store, the user's alarm switch, and the notification options of a push.
 */
public class GCMIntentService {

    /**
     * Stores a push in the push store (db.BookmarkDbHelper), stamped with the current date and
     * time, so the push history lists it. The order of the values is the push services' one:
     * message, image url, title, key, page url, ctp, dday, read.
     */
    public static void saveNotification(Context context, String message, String url, String title, String key,
                                        String loadUrl, String ctp, String dday, String read) {
        // Fixed-width fields run from year down to second, so the stamps compare as text in time
        // order.
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        BookmarkDbHelper helper = new BookmarkDbHelper(context);
        helper.open();
        // Reorders the arguments into insertNotification's order (title before url); the stamp
        // built above is always used as the date.
        helper.insertNotification(message, title, url, now, key, loadUrl, ctp, dday, read);
        helper.close();
    }

    /**
     * True when the user receives pushes (PREF_ALIM_VALUE "Y").
     */
    public static boolean isNotificationOn(Context context) {
        // A missing preference reads as "N", so pushes count as off until the switch is set.
        return new PrefStore(context).getString("PREF_ALIM_VALUE", "N").equals("Y");
    }

    /**
     * The stored LED, vibration, sound and screen choices of a push, applied to a notification
     * builder on the pre-Oreo path (from Oreo on the channel takes their place).
     */
    public static class NotificationOptions {
        public boolean ledEnabled;
        public boolean vibrationEnabled;
        public boolean soundEnabled;
        public boolean screenOn;

        public NotificationCompat.Builder applyTo(Context context, NotificationCompat.Builder builder) {
            if (ledEnabled) {
                // The light is on for 2000 ms and off for 5000 ms in each cycle.
                builder.setLights(0xFFFF4500, 2000, 5000);
            }
            if (vibrationEnabled) {
                // setDefaults replaces the builder's whole defaults value, so any default set
                // earlier on the same builder is dropped.
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            if (soundEnabled) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (screenOn) {
                // Wakes the screen for half a second; the timeout releases the lock.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "powerapp:notification");
                wakeLock.acquire(500L);
            }
            // Returns the same builder it was given so calls can be chained; options left false
            // leave the builder untouched.
            return builder;
        }
    }
}
