package com.drarerel.alerter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.stubserver.SharedServer;
import com.drarerel.stubserver.StubServer;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stub server, fresh for each test, and a way to let the app's
 * background work and main looper run until something is true.
 */
final class Host {
    static final String ANNA = "anna.byrne@example.com";
    static final String SEAN = "sean.kelly@example.com";
    static final String PASSWORD = "secret12";

    private Host() {
    }

    static StubServer server() {
        StubServer server = SharedServer.get();
        server.reset();
        return server;
    }

    static void signedIn(String email) {
        DrarerelUtils.setUsername(email);
        DrarerelUtils.setPassword(PASSWORD);
    }

    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
