/*
 * On each broadcast it re-checks the stored switch and the device's location providers, and
 * cancels the alarm through LocationAlarmManager when either is off.
 */
package com.quavalio.powerapp.chagacokr.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavalio.powerapp.chagacokr.util.PrefStore;

/**
 * Target of the location alarm. When it fires while the location alarm is switched off
 * (PREF_LOCATION_VALUE not "Y") or location is off, the alarm is stopped.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationAlarmManager manager = LocationAlarmManager.getInstance();
        // A missing preference reads as "N", so the alarm is also stopped when the switch was
        // never set.
        if (!"Y".equals(new PrefStore(context).getString("PREF_LOCATION_VALUE", "N")) || !manager.isLocationEnabled(context)) {
            manager.disable(context);
        }
    }
}
