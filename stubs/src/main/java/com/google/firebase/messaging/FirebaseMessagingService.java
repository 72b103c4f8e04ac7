/*
 * Stand-in for the push service's client (Firebase Cloud Messaging), which no package registry here
 * serves. It is a plain Service: a message delivered to it as an intent (action MESSAGING_EVENT, the
 * data fields as string extras, "from" as the sender) reaches onMessageReceived, a NEW_TOKEN intent
 * with a "token" extra reaches onNewToken. It receives nothing from any network: deliver() stands in
 * for the delivery of a push, which finds the app's service by the MESSAGING_EVENT action.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    /**
     * Hands a push (its data fields as the extras of the given intent) to the service of the app that
     * the MESSAGING_EVENT action resolves to in the app's package. Returns the service started, or null
     * when the app declares none.
     */
    public static ComponentName deliver(Context context, Intent push) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()).putExtras(push);
        ResolveInfo found = context.getPackageManager().resolveService(intent, 0);
        if (found == null) {
            return null;
        }
        return context.startService(intent.setClassName(found.serviceInfo.packageName, found.serviceInfo.name));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This method can be overridden here, but the real service's onStartCommand is final.
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            // This runs on the main thread here, while the real service calls onMessageReceived on
            // a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
