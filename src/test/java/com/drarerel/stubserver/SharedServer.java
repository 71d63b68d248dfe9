package com.drarerel.stubserver;

/**
 * The one stub server of a test run. This package stays on the normal class path, so every
 * Robolectric sandbox sees the same server, and the app's server setting points at it before any
 * app class reads it.
 */
public final class SharedServer {
    private static StubServer server;

    private SharedServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("alerter.server", server.url());
            System.setProperty("alerter.linkedin", server.url());
        }
        return server;
    }
}
