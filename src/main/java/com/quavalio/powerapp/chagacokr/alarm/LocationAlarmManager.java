/*
 * A lazily created singleton with no state of its own; each call works on system services fetched
 * from the given Context.
 */
package com.quavalio.powerapp.chagacokr.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * The location alarm: whether location is available, and stopping the alarm that fires
 * AlarmReceiver.
 */
public class LocationAlarmManager {
    private static LocationAlarmManager instance;

    /**
     * Synchronized so that two threads calling at once still share one instance.
     */
    public static synchronized LocationAlarmManager getInstance() {
        if (instance == null) {
            instance = new LocationAlarmManager();
        }
        return instance;
    }

    /**
     * True when GPS or network location is switched on.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Cancels the AlarmReceiver alarm, if one is set.
     */
    public void disable(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_NO_CREATE returns the existing PendingIntent or null, so stopping never creates
        // one; it matches only an alarm set with request code 0 and an Intent to AlarmReceiver.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            // Cancelling the PendingIntent as well means a later NO_CREATE lookup finds nothing.
            pending.cancel();
        }
    }
}
