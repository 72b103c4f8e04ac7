/*
 * Reacts to the "ACTION.RESTART.Smart" broadcast by checking whether the screen is interactive
 * and, only when it is off, starting SmartActivity in a new task.
 */
package com.quavalio.powerapp.chagacokr.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

public class SmartService extends BroadcastReceiver {
    private boolean isScreenOn;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ACTION.RESTART.Smart")) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // isInteractive is used from Lollipop on, isScreenOn on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) isScreenOn = powerManager.isInteractive();
            else isScreenOn = powerManager. isScreenOn();

            if (!isScreenOn) {
                Intent i = new Intent(context, SmartActivity.class);
                // NEW_TASK is needed to start an activity from a receiver's context.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        }
    }
}
