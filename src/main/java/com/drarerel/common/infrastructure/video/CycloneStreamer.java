/*
 * Sends WebRTC signalling and stream-control requests to the streaming server as HTTP form posts.
 * initGlobally fills the static settings, and getInstance checks them and hands out a new
 * instance. Each request method builds a new HTTP client, posts its fields and turns the text
 * reply into a result. buildStreamerBridge runs on the caller's thread and returns null on error;
 * the other requests run on the shared executor and report errors by failing their future.
 * WebRtcPeer drives buildStreamerBridge and addICE for the offer/answer and candidate exchange.
 */
package com.drarerel.common.infrastructure.video;

import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Client for the streaming server's bridge endpoints. All settings live in static references set
 * by initGlobally, and instances hold no state of their own, so every instance shares them. Every
 * request posts email, password and a responder flag as form fields.
 */
public class CycloneStreamer {
    /**
     * buildStreamerBridge reads the cycloneServer field of this value for every bridge request, so
     * it must be set before one is made.
     */
    public static final AtomicReference<ObtainedStreamingInfo> streamingInfoAtomicReference = new AtomicReference<>();
    public static final AtomicReference<IRegularHearbeat> heartbeat = new AtomicReference<>();

    /**
     * Must run before getInstance. URL, username, password and executor are null-checked;
     * streamingInfo and heartbeat are stored as given. A null isResponder throws on unboxing.
     */
    public static void initGlobally(String serverUrl,
                                    String username,
                                    String password,
                                    ListeningExecutorService executerService,
                                    ObtainedStreamingInfo streamingInfo,
                                    Boolean isResponder,
                                    IRegularHearbeat heartbeat) {
        CycloneStreamer.serverUrl.set(checkNotNull(serverUrl));
        CycloneStreamer.username.set(checkNotNull(username));
        CycloneStreamer.password.set(checkNotNull(password));
        CycloneStreamer.executerService.set(checkNotNull(executerService));
        CycloneStreamer.isResponder.set(isResponder);
        CycloneStreamer.streamingInfoAtomicReference.set(streamingInfo);
        CycloneStreamer.heartbeat.set(heartbeat);
    }

    /**
     * Runs every request except buildStreamerBridge, and getExecuter exposes it to WebRtcPeer,
     * which runs ICE callbacks on it.
     */
    private static final AtomicReference<ListeningExecutorService> executerService = new AtomicReference<>();
    private static final AtomicReference<String> serverUrl = new AtomicReference<>();
    private static final AtomicReference<String> username = new AtomicReference<>();
    private static final AtomicReference<String> password = new AtomicReference<>();
    /**
     * Stays false until initGlobally runs, and is sent as the text "true" or "false".
     */
    private static final AtomicBoolean isResponder = new AtomicBoolean(false);

    private CycloneStreamer() {
    }

    /**
     * Only URL, username and password are checked. initGlobally is the only method shown that sets
     * these private fields, and it sets the executor in the same call, so passing this check also
     * means an executor is present.
     */
    public static CycloneStreamer getInstance() {
        if (serverUrl.get() == null || username.get() == null || password.get() == null) {
            throw new RuntimeException("Duh... set the cyclone parameters from the app scope!");
        }
        return new CycloneStreamer();
    }

    /**
     * Blocks the calling thread for the whole HTTP round trip and returns the server's answer SDP
     * for the given offer. It is package-private and is called from WebRtcPeer.onCreateSuccess.
     */
    String buildStreamerBridge(String sdpOffer) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(serverUrl.get() + "/buildStreamerBridge");
            List<NameValuePair> nvps = Lists.newArrayList(new BasicNameValuePair("email", CycloneStreamer.username.get()),
                    new BasicNameValuePair("password", CycloneStreamer.password.get()),
                    new BasicNameValuePair("fromResponderApp", String.valueOf(CycloneStreamer.isResponder.get())),
                    new BasicNameValuePair("sdpOffer", sdpOffer),
                    new BasicNameValuePair("videoServerWeShouldUse", CycloneStreamer.streamingInfoAtomicReference.get().cycloneServer));
            post.setEntity(new UrlEncodedFormEntity(nvps));
            // Reads the whole reply body as UTF-8 before parsing.
            String response = IOUtils.toString(httpClient.execute(post).getEntity().getContent(), "UTF-8");
            // Drops the first and last character of the reply, then turns escaped line breaks
            // written as text into real ones. For example, the reply "v=0\r\no=x" with literal
            // backslashes and its outer quotes becomes v=0, a line separator, then o=x. A reply
            // shorter than two characters throws, which the catch below turns into null.
            return response.substring(1, response.length() - 1).
                    replaceAll("(\\\\r)?\\\\n", System.getProperty("line.separator"));
        } catch (Exception e) {
            // Any failure returns null, including a network error, a bad reply or a null streaming
            // info. WebRtcPeer treats null as a failed connection.
            return null;
        }
    }

    /**
     * Posts one local candidate as JSON text. The future yields the server's candidates as raw
     * JSON strings, one per array element.
     */
    ListenableFuture<List<String>> addICE(final String iceCandidate) {
        return executerService.get().submit(() -> {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(serverUrl.get() + "/addIceToTheStreamer");
            List<NameValuePair> nvps = Lists.newArrayList(new BasicNameValuePair("email", username.get()),
                    new BasicNameValuePair("password", password.get()),
                    new BasicNameValuePair("fromResponderApp", String.valueOf(isResponder.get())),
                    new BasicNameValuePair("iceCandidate", iceCandidate));
            post.setEntity(new UrlEncodedFormEntity(nvps));
            String response = IOUtils.toString(httpClient.execute(post).getEntity().getContent(), "UTF-8");
            List<String> result = new ArrayList<>();
            // A reply that is not a JSON array throws JSONException here, and that fails the
            // returned future.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
            return result;
        });
    }

    /**
     * Asks the server to tear down this user's bridge.
     */
    public ListenableFuture<Boolean> destroyBridge() {
        return executerService.get().submit(() -> {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(serverUrl.get() + "/destroyStreamer");
            List<NameValuePair> nvps = Lists.newArrayList(new BasicNameValuePair("email", username.get()),
                    new BasicNameValuePair("password", password.get()),
                    new BasicNameValuePair("fromResponderApp", String.valueOf(isResponder.get())));
            post.setEntity(new UrlEncodedFormEntity(nvps));
            String response = IOUtils.toString(httpClient.execute(post).getEntity().getContent(), "UTF-8");
            // Boolean.valueOf gives true only for the text "true" in any letter case; any other
            // reply gives false.
            return Boolean.valueOf(response);
        });
    }

    public ListenableFuture<Pair<Integer, Integer>> getViewersCount() {
        return executerService.get().submit(() -> {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(serverUrl.get() + "/getViewersAndInviteCount");
            List<NameValuePair> nvps = Lists.newArrayList(new BasicNameValuePair("email", username.get()),
                    new BasicNameValuePair("password", password.get()),
                    new BasicNameValuePair("fromResponderApp", String.valueOf(isResponder.get())));
            post.setEntity(new UrlEncodedFormEntity(nvps));
            // Removes every double quote before splitting, so a quoted reply such as "3,5" is read
            // as 3,5.
            String response = IOUtils.toString(httpClient.execute(post).getEntity().getContent(), "UTF-8").replace("\"", "");

            String[] arr = response.split(",");
            // For 3,5 this yields Pair(3, 5). An empty reply splits into a single empty part and
            // takes the Pair(0, 0) branch. A part that is not a number throws
            // NumberFormatException, which fails the future.
            if (arr.length >= 2) {
                return Pair.create(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]));
            } else {
                return Pair.create(0, 0);
            }
        });
    }

    public ListenableFuture<Boolean> invalidatePreviousInvites() {
        return executerService.get().submit(() -> {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(serverUrl.get() + "/invalidatePreviousInvites");
            List<NameValuePair> nvps = Lists.newArrayList(new BasicNameValuePair("email", username.get()),
                    new BasicNameValuePair("password", password.get()),
                    new BasicNameValuePair("fromResponderApp", String.valueOf(isResponder.get())));
            post.setEntity(new UrlEncodedFormEntity(nvps));
            // The result is true only when the reply reads "true" in any letter case.
            return Boolean.valueOf(IOUtils.toString(httpClient.execute(post).getEntity().getContent(), "UTF-8"));
        });
    }

    /**
     * Unlike the other requests, this one sends the role flag under the field name isResponder and
     * also passes isResponderId, which says whether forwardTo refers to a responder.
     */
    public ListenableFuture<Boolean> forwardStream(String forwardTo, boolean isResponderId) {
        return executerService.get().submit(() -> {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(serverUrl.get() + "/common/forwardMyStreams");
            List<NameValuePair> nvps = Lists.newArrayList(new BasicNameValuePair("email", username.get()),
                    new BasicNameValuePair("password", password.get()),
                    new BasicNameValuePair("forwardTo", forwardTo),
                    new BasicNameValuePair("isResponder", String.valueOf(isResponder.get())),
                    new BasicNameValuePair("isResponderId", String.valueOf(isResponderId))
            );
            post.setEntity(new UrlEncodedFormEntity(nvps));
            return Boolean.valueOf(IOUtils.toString(httpClient.execute(post).getEntity().getContent(), "UTF-8"));
        });
    }

    /**
     * Returns null before initGlobally has run.
     */
    public ExecutorService getExecuter() {
        return executerService.get();
    }
}
