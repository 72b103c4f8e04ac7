package com.quavalio.powerapp.chagacokr;

import java.io.IOException;
import java.nio.file.Paths;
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
}
