/*
 * Checks that CycloneStreamer reads its server's replies correctly. Each test talks to a JDK
 * HttpServer on a loopback port, and its handler sends back whatever the volatile reply field
 * holds when the request arrives. setUp starts that server and configures the streamer singleton
 * against it with a direct executor service. tearDown stops the server and clears the shared
 * streaming info.
 */
package com.drarerel.common.infrastructure.video;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.util.Pair;

import com.drarerel.alerter.AlerterTestRunner;
import com.google.common.util.concurrent.MoreExecutors;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutionException;

@RunWith(AlerterTestRunner.class)
public class CycloneStreamerTest {
    private volatile String reply;
    private HttpServer server;
    private CycloneStreamer streamer;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which setUp then reads back for the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = reply.getBytes(UTF_8);
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
            // unknown length.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        CycloneStreamer.initGlobally("http://127.0.0.1:" + server.getAddress().getPort(), "anna", "pw",
                MoreExecutors.newDirectExecutorService(), new ObtainedStreamingInfo(true, "video", 3478), false, null);
        streamer = CycloneStreamer.getInstance();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The reference is static, so it would outlive this test instance unless it is cleared
        // here.
        CycloneStreamer.streamingInfoAtomicReference.set(null);
    }

    private Pair<Integer, Integer> counts(String body) throws Exception {
        reply = body;
        return streamer.getViewersCount().get();
    }

    @Test
    public void repliesAreParsed() throws Exception {
        // This reply is a JSON-quoted string with escaped CRLF and bare LF endings. The expected
        // value shows that both kinds of ending become the platform line separator, including a
        // trailing one.
        reply = "\"v=0\\r\\no=- 1 2 IN IP4 127.0.0.1\\na=setup:active\\r\\n\"";
        String n = System.lineSeparator();
        assertEquals("v=0" + n + "o=- 1 2 IN IP4 127.0.0.1" + n + "a=setup:active" + n, streamer.buildStreamerBridge("m=video"));

        assertEquals(Pair.create(3, 5), counts("3,5"));
        assertEquals(Pair.create(2, 7), counts("\"2,7\""));
        // A reply with a single number gives (0,0), and so does an empty body. A non-numeric pair
        // instead makes the future fail with an ExecutionException.
        assertEquals(Pair.create(0, 0), counts("4"));
        assertEquals(Pair.create(0, 0), counts(""));
        try {
            counts("x,y");
            fail();
        } catch (ExecutionException expected) {
        }
    }
}
