/*
 * Shared test helper. Besides starting the server and redirecting Glide, it delivers a push the
 * way the platform would: FirebaseMessagingService.deliver starts a service, and push finds that
 * service through the shadow application and runs it under Robolectric. Both start and basketLogs
 * lock on the class, because the server field is shared by every test class in the JVM.
 */
package com.quavalio.powerapp.chagacokr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.quavalio.powerapp.chagacokr.util.AppConfig;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import shopstub.ShopServer;

/** Starts the shop server stand-in once per test JVM and points the app (and its Glide) at it. */
final class ShopStub {
    /**
     * Set once and never stopped here, so it lives as long as the test JVM.
     */
    private static ShopServer server;

    private ShopStub() {
    }

    /**
     * Port 0 lets the system choose a free port, read back through port(); synchronized keeps two
     * callers from each starting a server.
     */
    static synchronized String start() throws IOException {
        if (server == null) {
            server = ShopServer.start(0, Paths.get("stubs/server/data"));
            // The app's Glide fetches a URL as given (not through AppConfig.toServer): point it here too.
            Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class,
                    new ModelLoaderFactory<GlideUrl, InputStream>() {
                        @Override
                        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                            // Each loader ignores width and height and rewrites the requested URL
                            // through AppConfig.toServer before an HttpUrlFetcher fetches it.
                            return (url, width, height) -> new HttpUrlFetcher(new GlideUrl(AppConfig.toServer(url.toStringUrl())));
                        }

                        @Override
                        public void teardown() {
                        }
                    });
        }
        String url = "http://127.0.0.1:" + server.port();
        // Set on every call, so a test that pointed the property elsewhere gets the shared server
        // back on the next start.
        System.setProperty("powerapp.server", url);
        return url;
    }

    /** The basket and search logs the server has received (see ShopServer.basketLogs). */
    static synchronized List<Map<String, String>> basketLogs() {
        // Throws a NullPointerException if start has not run yet in this JVM.
        return server.basketLogs();
    }

    /** The push server sends a push (the intent's extras): the Firebase stand-in starts the service it resolves, the host runs it. */
    static void push(Intent fields) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first makes getNextStartedService return the service started by this delivery,
        // not one from an earlier test. If deliver starts nothing, started is null and the next
        // step throws.
        shadowOf(app).clearStartedServices();
        FirebaseMessagingService.deliver(app, fields);
        Intent started = shadowOf(app).getNextStartedService();
        try {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // Runs onCreate, then onStartCommand with flags 0 and start id 1, all synchronously.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // A component name that cannot be loaded is rethrown unchecked, so the test fails at
            // this point.
            throw new IllegalStateException(e);
        }
    }
}
