/*
 * Sends a broadcast with the restart action, limited by setPackage to this app's own package, so
 * only receivers in this app can get it.
 */
package com.quavalio.powerapp.chagacokr.util;

import android.content.Context;
import android.content.Intent;

/**
 * A push with no content on a device with Samsung's device manager (which stops background apps):
 * sends the app's restart broadcast, which SmartService takes up.
 */
public class ProcessHelper {
    private static final String ACTION_RESTART = "ACTION.RESTART.Smart";

    public static void handleSamsungDeviceManager(Context context) {
        Intent intent = new Intent(ACTION_RESTART);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
