// Stands in for the app's backend server (accounts, alerts, map, chat), the media server's bridge
// and LinkedIn's token exchange: a small in-memory server on 127.0.0.1, seeded from stubs/data.
package com.drarerel.stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    public static class Account {
        public String email, password, firstName = "", lastName = "", country = "", mobileNumber = "", pushToken;
        public List<String> tokens = new ArrayList<>();
        public Map<String, String> profile = new LinkedHashMap<>();
        byte[] picture;
    }

    public static class Responder {
        public String email, firstName, lastName;
        public double latitude, longitude;
        public boolean coming;
        long lastUpdate = System.currentTimeMillis();
        byte[] picture;
    }

    public static class Defib {
        public double latitude, longitude;
        public String note = "", imageLink;
        public boolean production;
        Map<String, String> details = new HashMap<>();
        byte[] photo;
    }

    static class Alert {
        String email, token;
        double latitude, longitude;
        long registeredTime = System.currentTimeMillis(), lastMessageTime;
        boolean cancelled;
        final String[] responders = new String[3];
        final List<String> rejected = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    static class Bridge {
        final String ufrag = randomText(8);
        final List<String> mids = new ArrayList<>();
        final Set<Integer> sentCandidates = new HashSet<>();
    }

    record Reply(int code, String type, byte[] body) {}

    private static final long ALERT_LIFE = 15 * 60 * 1000;
    private static final String[] PROFILE = {"age", "allergies", "currentDiagnoses", "currentMedications", "pastMedicalHistory",
            "emergencyContactFullName", "emergencyContactEmail", "emergencyContactMobileNumber"};
    private static final String[] DEFIB_FIELDS = {"allDays", "transportTimes", "officeHours", "shoppingHours", "weekdays", "weekdaysStart",
            "weekdaysEnd", "saturdays", "saturdaysStart", "saturdaysEnd", "sundays", "sundaysStart", "sundaysEnd"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private Map<String, Account> accounts;
    private Map<String, Responder> responders;
    private List<Defib> defibs;
    private JsonNode setupInfo, settings;
    private final Map<String, Alert> alerts = new HashMap<>();
    private final Map<String, Bridge> bridges = new HashMap<>();
    private final Map<String, Set<String>> invites = new HashMap<>();
    private final Map<String, String> linkedInTokens = new HashMap<>();
    private int refusedBridges;

    private StubServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void reset() {
        try {
            File dir = new File(System.getProperty("alerter.stubData", "stubs/data"));
            accounts = new LinkedHashMap<>();
            for (Account a : mapper.readValue(new File(dir, "accounts.json"), new TypeReference<List<Account>>() {}))
                accounts.put(a.email, a);
            responders = new LinkedHashMap<>();
            for (Responder r : mapper.readValue(new File(dir, "responders.json"), new TypeReference<List<Responder>>() {}))
                responders.put(r.email, r);
            defibs = mapper.readValue(new File(dir, "defibrillators.json"), new TypeReference<List<Defib>>() {});
            setupInfo = mapper.readTree(new File(dir, "setup.json"));
            settings = mapper.readTree(new File(dir, "server.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        alerts.clear();
        bridges.clear();
        invites.clear();
        linkedInTokens.clear();
        refusedBridges = 0;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // What the responders' own app would do.

    public synchronized void respond(String responderEmail, boolean coming) {
        responder(responderEmail).coming = coming;
        if (coming) return;
        for (Alert al : alerts.values()) {
            int i = Arrays.asList(al.responders).indexOf(responderEmail);
            if (i >= 0 && live(al)) {
                al.responders[i] = null;
                al.rejected.add(responderEmail);
                fill(al);
            }
        }
    }

    public synchronized void moveResponder(String responderEmail, double lat, double lon) {
        Responder r = responder(responderEmail);
        r.latitude = lat;
        r.longitude = lon;
        r.lastUpdate = System.currentTimeMillis();
    }

    public synchronized void responderPicture(String responderEmail, byte[] jpeg) {
        responder(responderEmail).picture = jpeg;
    }

    public synchronized void responderMessage(String responderEmail, String alerterEmail, String text) {
        Responder r = responder(responderEmail);
        Alert al = alerts.get(alerterEmail);
        if (!live(al) || !Arrays.asList(al.responders).contains(responderEmail))
            throw new IllegalArgumentException("no alert of " + alerterEmail + " with " + responderEmail);
        addMessage(al, responderEmail, r.firstName + " " + r.lastName,
                r.picture == null ? "" : "/common/getOthersProfilePic.jpg?targetEmail=" + responderEmail, text);
    }

    // Test host: the media server refuses the next n bridges; how many candidates a streamer's bridge took (-1: no bridge).

    public synchronized void refuseBridges(int n) {
        refusedBridges = n;
    }

    public synchronized int bridgeCandidates(String email) {
        Bridge b = bridges.get(email);
        return b == null ? -1 : b.sentCandidates.size();
    }

    private Responder responder(String email) {
        Responder r = responders.get(email);
        if (r == null) throw new IllegalArgumentException("unknown responder " + email);
        return r;
    }

    // HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), UTF_8, p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type.startsWith("multipart/form-data")) parseMultipart(body, param(type, "boundary"), p, files);
            else if (type.startsWith("application/x-www-form-urlencoded")) {
                String cs = param(type, "charset");
                parseForm(new String(body, ISO_8859_1), cs == null ? UTF_8 : Charset.forName(cs), p);
            }
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            r = route(ex.getRequestURI().getPath(), p, files, host);
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private synchronized Reply route(String path, Map<String, String> p, Map<String, byte[]> files, String host) throws IOException {
        Account a = auth(p);
        switch (path) {
            case "/common/logIn": return logIn(a);
            case "/common/logInWithToken": return logInWithToken(p.get("provider"), p.get("token"));
            case "/common/forgotPassword":
                return text(accounts.containsKey(p.get("email")) ? "success_We have sent your password to your email address."
                        : "error_No account uses this email address.");
            case "/rescuee/registerWithEmail": return register(p);
            case "/rescuee/changeRole": return changeRole(a, p);
            case "/common/getExtendedSetupInfo": return json(setupInfo);
            case "/uas/oauth2/accessToken": return linkedInToken(p);
        }
        if (a == null) return badCredentials(path);
        Alert al = alerts.get(a.email);
        switch (path) {
            case "/common/getIdentity":
                return text(String.join(",", a.firstName, a.lastName, a.email, a.country, a.mobileNumber));
            case "/rescuee/getProfile": {
                Map<String, Object> m = map("phoneNumber", a.mobileNumber);
                for (String k : PROFILE) m.put(k, a.profile.getOrDefault(k, ""));
                return json(m);
            }
            case "/rescuee/updateProfile":
                if (notBlank(p.get("phoneNumber"))) a.mobileNumber = p.get("phoneNumber").trim();
                for (String k : PROFILE) {
                    String v = p.get(k.equals("currentDiagnoses") ? "currentDiagnosis" : k);
                    if (v != null) a.profile.put(k, v);
                }
                return text("success_Profile updated");
            case "/common/uploadProfilePic":
                if (files.get("idImage") == null) return text("No picture received");
                a.picture = files.get("idImage");
                return text("Success!");
            case "/common/getProfilePic.jpg": return jpeg(a.picture);
            case "/common/getOthersProfilePic.jpg": {
                Account other = accounts.get(p.get("targetEmail"));
                Responder responder = responders.get(p.get("targetEmail"));
                return jpeg(other != null ? other.picture : responder == null ? null : responder.picture);
            }
            case "/rescuee/regToken":
                a.pushToken = p.get("token");
                return text("true");
            case "/rescuee/help":
            case "/rescuee/simulateAnAlert": return alert(a, p);
            case "/rescuee/getRescueePosition": return json(al == null ? noAlert(a.email) : alertJson(al));
            case "/rescuee/cancel":
                if (!live(al)) return text("false");
                al.cancelled = true;
                return text("true");
            case "/rescuee/getRescuerPosition": {
                Responder r = responders.get(p.get("responderEmail"));
                boolean in = r != null && live(al) && Arrays.asList(al.responders).contains(r.email);
                return json(in ? responderJson(r, a.email) : map("valid", false));
            }
            case "/rescuee/getClosest": {
                double[] at = place(p);
                Responder r = at == null ? null : nearby(at[0], at[1]).stream().findFirst().orElse(null);
                return json(r == null ? map("valid", false) : responderJson(r, alerterOf(r.email)));
            }
            case "/common/getExtendedNearbyInfo": return nearbyInfo(p);
            case "/common/registerDefib": return registerDefib(a, p, files.get("idImage"));
            case "/common/getDefibPic.jpg":
                return jpeg(defibs.stream().filter(d -> d.imageLink.equals(p.get("imageLink"))).findFirst()
                        .map(d -> d.photo).orElse(null));
            case "/common/getGen2AlertMessages": {
                Alert chat = alerts.get(p.get("alerterEmail"));
                if (!a.email.equals(p.get("alerterEmail"))) return fail(403);
                long since = Long.parseLong(p.getOrDefault("lastPollTime", "0"));
                return json(chat == null ? List.of() : chat.messages.stream().filter(m -> (Long) m.get("messageTime") > since).toList());
            }
            case "/rescuee/sendMessage": {
                Alert chat = alerts.get(p.get("alerterEmail"));
                if (!a.email.equals(p.get("alerterEmail"))) return fail(403);
                if (!live(chat)) return fail(404);
                if (!notBlank(p.get("message"))) return fail(400);
                addMessage(chat, a.email, a.firstName + " " + a.lastName,
                        a.picture == null ? "" : "/common/getOthersProfilePic.jpg?targetEmail=" + a.email, p.get("message"));
                return fail(200);
            }
            case "/rescuee/turnServerForAlerter": return text("[" + host + "," + settings.get("turnPort").asInt() + "]");
            case "/buildStreamerBridge": return refusedBridges-- > 0 ? fail(503) : buildBridge(a, p.get("sdpOffer"));
            case "/addIceToTheStreamer": return addIce(a, p.get("iceCandidate"), host);
            case "/destroyStreamer": return text(String.valueOf(bridges.remove(a.email) != null));
            case "/getViewersAndInviteCount": return text("0," + invites.getOrDefault(a.email, Set.of()).size());
            case "/invalidatePreviousInvites":
                invites.remove(a.email);
                return text("true");
            case "/common/forwardMyStreams": {
                String to = String.valueOf(p.get("forwardTo")).trim();
                if (!to.matches("\\+?[0-9][0-9 ]*") && !to.matches("[^@\\s]+@[^@\\s]+")) return text("false");
                invites.computeIfAbsent(a.email, k -> new LinkedHashSet<>()).add(to);
                return text("true");
            }
        }
        return fail(404);
    }

    private Reply badCredentials(String path) throws IOException {
        return switch (path) {
            case "/rescuee/help", "/rescuee/simulateAnAlert", "/rescuee/getRescueePosition" -> json(noAlert(""));
            case "/rescuee/getRescuerPosition", "/rescuee/getClosest" -> json(map("valid", false));
            case "/common/getExtendedNearbyInfo" -> json(List.of());
            case "/rescuee/updateProfile", "/common/uploadProfilePic", "/common/registerDefib" -> text("Wrong email or password");
            case "/invalidatePreviousInvites", "/common/forwardMyStreams", "/destroyStreamer" -> text("false");
            default -> fail(403);
        };
    }

    private Account auth(Map<String, String> p) {
        Account a = accounts.get(p.get("email"));
        return a != null && a.password.equals(p.get("password")) ? a : null;
    }

    // Accounts

    private Reply logIn(Account a) throws IOException {
        if (a == null) return loginMessage(false, "ROLE_None", "Wrong email or password.");
        if (a.mobileNumber.isEmpty()) return loginMessage(false, "ROLE_Setup", "Please complete your registration.");
        return loginMessage(true, "ROLE_Alerter", "Welcome " + a.firstName);
    }

    private Reply logInWithToken(String provider, String token) throws IOException {
        if (!List.of("Facebook", "LinkedIn", "GooglePlus").contains(provider) || !notBlank(token))
            return loginMessage(false, "ROLE_None", "Sign-in failed.");
        String key = provider + ":" + token;
        Account a = accounts.values().stream().filter(x -> x.tokens.contains(key)).findFirst().orElse(null);
        if (a == null) {
            a = new Account();
            int n = accounts.size();
            while (accounts.containsKey(provider.toLowerCase() + n + "@users.example")) n++;
            a.email = provider.toLowerCase() + n + "@users.example";
            a.password = randomText(12);
            a.tokens.add(key);
            accounts.put(a.email, a);
        }
        boolean complete = !a.mobileNumber.isEmpty();
        return loginMessage(complete, complete ? "ROLE_Alerter" : "ROLE_Setup", a.email + ":" + a.password);
    }

    private Reply register(Map<String, String> p) throws IOException {
        String email = String.valueOf(p.get("email")).trim();
        if (!email.matches("[^@\\s:]+@[^@\\s:]+") || !notBlank(p.get("password")))
            return text("error_Please give a valid email address and password.");
        if (!notBlank(p.get("mobileNumber"))) return text("error_Please give your mobile number.");
        if (accounts.containsKey(email)) return text("error_This email address is already registered.");
        Account a = new Account();
        a.email = email;
        a.password = p.get("password");
        a.firstName = p.getOrDefault("firstName", "");
        a.lastName = p.getOrDefault("lastName", "");
        a.mobileNumber = p.get("mobileNumber").trim();
        a.country = p.getOrDefault("country", "");
        accounts.put(email, a);
        return text("success_Your account is ready. Please log in.");
    }

    private Reply changeRole(Account a, Map<String, String> p) throws IOException {
        if (a == null) return loginMessage(false, "ROLE_None", "Wrong email or password.");
        if (!notBlank(p.get("mobileNumber"))) return loginMessage(false, "ROLE_Setup", "Please give your mobile number.");
        a.mobileNumber = p.get("mobileNumber").trim();
        a.country = p.getOrDefault("country", a.country);
        return loginMessage(true, "ROLE_Alerter", "Welcome " + a.firstName);
    }

    private Reply loginMessage(boolean status, String role, String message) throws IOException {
        return json(map("status", status, "role", role, "message", message));
    }

    private Reply linkedInToken(Map<String, String> p) throws IOException {
        // LinkedIn's real token endpoint also checks client_id, client_secret and redirect_uri,
        // and answers a bad request with a JSON error. This stub looks only at code and
        // grant_type, and answers 400 with an empty body.
        if (!notBlank(p.get("code")) || !"authorization_code".equals(p.get("grant_type"))) return fail(400);
        // LinkedIn's reply also carries expires_in, but here the JSON holds access_token alone. A
        // code seen before gets the same token back, where LinkedIn refuses an authorization code
        // that was already used.
        return json(map("access_token", linkedInTokens.computeIfAbsent(p.get("code"), c -> "li-" + randomText(16))));
    }

    // Alerts and map

    private Reply alert(Account a, Map<String, String> p) throws IOException {
        double[] at = place(p);
        if (at == null) return json(noAlert(a.email));
        Alert al = new Alert();
        al.email = a.email;
        al.token = p.get("token");
        al.latitude = at[0];
        al.longitude = at[1];
        fill(al);
        alerts.put(a.email, al);
        return json(alertJson(al));
    }

    private void fill(Alert al) {
        List<String> taken = new ArrayList<>(Arrays.asList(al.responders));
        taken.addAll(al.rejected);
        var next = nearby(al.latitude, al.longitude).stream().filter(r -> !taken.contains(r.email)).iterator();
        for (int i = 0; i < al.responders.length; i++)
            if (al.responders[i] == null && next.hasNext()) al.responders[i] = next.next().email;
    }

    private List<Responder> nearby(double lat, double lon) {
        double radius = settings.get("radiusMetres").asDouble();
        return responders.values().stream().filter(r -> distance(lat, lon, r.latitude, r.longitude) <= radius)
                .sorted(Comparator.comparingDouble(r -> distance(lat, lon, r.latitude, r.longitude))).toList();
    }

    private static boolean live(Alert al) {
        return al != null && !al.cancelled && System.currentTimeMillis() - al.registeredTime < ALERT_LIFE;
    }

    private String alerterOf(String responderEmail) {
        return alerts.values().stream().filter(al -> live(al) && Arrays.asList(al.responders).contains(responderEmail))
                .map(al -> al.email).findFirst().orElse(null);
    }

    private Map<String, Object> alertJson(Alert al) {
        return map("email", al.email, "location", point(al.latitude, al.longitude), "registeredTime", al.registeredTime,
                "respondersEmail", al.responders, "rejected", al.rejected.stream().map(e -> e + ",").reduce("", String::concat),
                "valid", live(al), "token", al.token, "callNumber", settings.get("callNumber").asText());
    }

    private Map<String, Object> noAlert(String email) {
        return map("email", email, "location", point(0, 0), "registeredTime", System.currentTimeMillis(),
                "respondersEmail", new String[3], "valid", false, "callNumber", settings.get("callNumber").asText());
    }

    private Map<String, Object> responderJson(Responder r, String alerterEmail) {
        return map("email", r.email, "location", point(r.latitude, r.longitude), "alerterEmail", alerterEmail,
                "lastUpdate", r.lastUpdate, "call", r.coming, "valid", true);
    }

    private Reply nearbyInfo(Map<String, String> p) throws IOException {
        double[] at = place(p);
        if (at == null) return json(List.of());
        double radius = settings.get("radiusMetres").asDouble();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Defib d : defibs)
            if (distance(at[0], at[1], d.latitude, d.longitude) <= radius)
                out.add(map("responder", false, "location", point(d.latitude, d.longitude), "imageLink", d.imageLink,
                        "additionalNote", d.note, "productionDefib", d.production));
        for (Responder r : nearby(at[0], at[1]))
            out.add(map("responder", true, "location", point(r.latitude, r.longitude)));
        return json(out);
    }

    private Reply registerDefib(Account a, Map<String, String> p, byte[] photo) throws IOException {
        double[] at = place(p);
        if (at == null || (at[0] == 0 && at[1] == 0)) return text("The defibrillator has no valid location");
        if (photo == null || photo.length == 0) return text("No picture received");
        Defib d = new Defib();
        d.latitude = at[0];
        d.longitude = at[1];
        d.note = p.getOrDefault("additionalNote", "");
        d.photo = photo;
        d.details.put("owner", a.email);
        for (String k : DEFIB_FIELDS) d.details.put(k, p.get(k));
        int n = defibs.size();
        String link;
        do link = "defib" + ++n; while (defibs.stream().map(x -> x.imageLink).toList().contains(link));
        d.imageLink = link;
        defibs.add(d);
        return text("Thank_you!_Defibrillator_" + d.imageLink + "_is_registered_and_will_be_checked.");
    }

    // Chat

    private void addMessage(Alert al, String email, String name, String image, String text) {
        al.lastMessageTime = Math.max(System.currentTimeMillis(), al.lastMessageTime + 1);
        al.messages.add(map("senderEmail", email, "senderDisplayImage", image, "senderDisplayName", name,
                "messageTime", al.lastMessageTime, "contentType", "Text", "content", text));
    }

    // Live video

    private Reply buildBridge(Account a, String offer) throws IOException {
        if (offer == null || !offer.contains("m=")) return fail(400);
        Bridge b = new Bridge();
        String pwd = randomText(24);
        StringBuilder fingerprint = new StringBuilder();
        for (int i = 0; i < 32; i++) fingerprint.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(RANDOM.nextLong()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        String close = "a=ice-ufrag:" + b.ufrag + "\r\na=ice-pwd:" + pwd + "\r\na=fingerprint:sha-256 " + fingerprint
                + "\r\na=setup:active\r\n";
        boolean inMedia = false;
        for (String line : offer.strip().split("\\s*\n")) {
            if (line.startsWith("m=")) {
                if (inMedia) sdp.append(close);
                inMedia = true;
                b.mids.add(String.valueOf(b.mids.size()));
                String[] f = line.split(" ");
                f[1] = "9";
                sdp.append(String.join(" ", f)).append("\r\n");
            } else if (!inMedia && line.startsWith("a=group:")) {
                sdp.append(line).append("\r\n");
            } else if (inMedia) {
                if (line.startsWith("a=mid:")) b.mids.set(b.mids.size() - 1, line.substring(6));
                String answer = switch (line) {
                    case "a=sendrecv", "a=sendonly" -> "a=recvonly";
                    case "a=recvonly" -> "a=sendonly";
                    default -> line.matches("(c=|a=(mid|rtpmap|fmtp|rtcp-fb|rtcp-mux|extmap|sctp|inactive)).*") ? line : null;
                };
                if (answer != null) sdp.append(answer).append("\r\n");
            }
        }
        sdp.append(close);
        bridges.put(a.email, b);
        return text(mapper.writeValueAsString(sdp.toString()));
    }

    private Reply addIce(Account a, String candidate, String host) throws IOException {
        Bridge b = bridges.get(a.email);
        if (b == null) return fail(404);
        JsonNode c;
        try {
            c = mapper.readTree(String.valueOf(candidate));
        } catch (IOException e) {
            return fail(400);
        }
        if (!c.has("candidate") || !c.has("sdpMLineIndex")) return fail(400);
        int index = c.get("sdpMLineIndex").asInt();
        if (index < 0 || index >= b.mids.size()) return fail(400);
        List<String> out = new ArrayList<>();
        if (b.sentCandidates.add(index))
            out.add(mapper.writeValueAsString(map("sdpMid", b.mids.get(index), "sdpMLineIndex", index, "candidate",
                    "candidate:1 1 udp 2122260223 " + host + " " + settings.get("turnPort").asInt() + " typ host generation 0 ufrag "
                    + b.ufrag)));
        return json(out);
    }

    // Helpers

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static double[] place(Map<String, String> p) {
        try {
            double lat = Double.parseDouble(p.get("latitude")), lon = Double.parseDouble(p.get("longitude"));
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[]{lat, lon} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> point(double lat, double lon) {
        return map("latitude", lat, "longitude", lon);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static String randomText(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append("abcdefghijkmnopqrstuvwxyz23456789".charAt(RANDOM.nextInt(33)));
        return s.toString();
    }

    private Reply json(Object o) throws IOException {
        return new Reply(200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(o));
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(UTF_8));
    }

    private static Reply jpeg(byte[] b) {
        return b == null ? fail(404) : new Reply(200, "image/jpeg", b);
    }

    private static Reply fail(int code) {
        return new Reply(code, "text/plain; charset=UTF-8", new byte[0]);
    }

    private static String param(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(header);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static void parseForm(String s, Charset charset, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), charset), URLDecoder.decode(pair.substring(i + 1), charset));
        }
    }

    // Text parts without a charset are read as ISO-8859-1, the one httpmime's addTextBody writes.
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) return;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int next = indexOf(data, delimiter, Math.max(headersEnd, start));
            if (headersEnd < 0 || next < 0) return;
            String headers = new String(data, start, headersEnd - start, ISO_8859_1);
            byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
            String name = param(headers, "name"), charset = param(headers, "charset");
            if (name != null) {
                if (param(headers, "filename") != null) files.put(name, content);
                else p.put(name, new String(content, charset == null ? ISO_8859_1 : Charset.forName(charset)));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
