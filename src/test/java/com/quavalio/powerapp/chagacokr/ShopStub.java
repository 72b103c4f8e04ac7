package com.quavalio.powerapp.chagacokr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import com.google.firebase.messaging.FirebaseMessagingService;
import java.io.IOException;
import java.nio.file.Paths;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import shopstub.ShopServer;

/** Starts the shop server stand-in once per test JVM and points the app at it. */
final class ShopStub {
    private static ShopServer server;

    private ShopStub() {
    }

    static synchronized String start() throws IOException {
        if (server == null) {
            server = ShopServer.start(0, Paths.get("stubs/server/data"));
        }
        String url = "http://127.0.0.1:" + server.port();
        System.setProperty("powerapp.server", url);
        return url;
    }

    /** The basket and search logs the server has received (see ShopServer.basketLogs). */
    static synchronized java.util.List<java.util.Map<String, String>> basketLogs() {
        return server.basketLogs();
    }

    /** The push server sends a push (the intent's extras): the Firebase stand-in starts the service it resolves, the host runs it. */
    static void push(Intent fields) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        FirebaseMessagingService.deliver(app, fields);
        Intent started = shadowOf(app).getNextStartedService();
        try {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
