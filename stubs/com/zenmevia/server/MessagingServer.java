/*
 * A local in-memory replacement of the vendor's messaging server, for the host and the tests.
 * It stands in for the server behind R.string.api_url (net/api/Api.java: a POST of a JSON body to
 * <api_url><function>, request and reply gzip or deflate, errors as "errorCode" in a 200 reply),
 * the live socket behind R.string.sse_url (EventSocket), the bucket behind
 * R.string.attachment_upload_url and the download of the stored files (AttachmentStore), and the
 * Google profile address R.string.google_profile_url. It listens on 127.0.0.1 only and keeps
 * everything in memory. What the user's phone would report (incoming messages, delivery reports,
 * calls) and new accounts come in through the public methods below; start() loads seed.json.
 */
package com.zenmevia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenmevia.server.ServerState.Account;
import com.zenmevia.server.ServerState.Call;
import com.zenmevia.server.ServerState.Group;
import com.zenmevia.server.ServerState.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class MessagingServer {

    private static final Logger LOG = Logger.getLogger(MessagingServer.class.getName());

    // error codes as the app reads them (API.md 1.8)
    static final int ERROR_TOKEN = 100;
    static final int ERROR_CREDENTIALS = 101;
    static final int ERROR_PASSWORD_FORMAT = 102;
    static final int ERROR_UNKNOWN_MSISDN = 107;
    static final int ERROR_ALREADY_INVITED = 204;
    static final int ERROR_NOTHING_TO_LAUNCH = 307;
    static final int ERROR_NOT_FOUND = 404;
    static final int ERROR_INVALID_MSISDN = 501;
    static final int ERROR_NO_GROUP_MEMBER = 1000;
    static final int ERROR_GOOGLE_TOKEN = 1100;
    static final int ERROR_GOOGLE_REFUSED = 1101;

    static final String SEED_PATH = "stubs/com/zenmevia/server/seed.json";

    private final ServerState state = new ServerState();
    private final AttachmentStore attachments = new AttachmentStore(state);
    private HttpServer http;
    private ExecutorService httpThreads;
    EventSocket socket;
    private ScheduledExecutorService scheduler;
    private String baseUrl;

    /** Starts a server with the seed file's accounts on the two ports of 127.0.0.1. */
    public static MessagingServer start(int httpPort, int wsPort) throws IOException,
            JSONException, InterruptedException {
        MessagingServer server = new MessagingServer();
        server.loadSeed(readSeed());
        server.listen(httpPort, wsPort);
        return server;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        final MessagingServer server = start(httpPort, wsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("messaging server on http://127.0.0.1:" + httpPort + "/api and ws://127.0.0.1:"
                + wsPort + "/socket");
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            httpThreads.shutdownNow();
            scheduler.shutdownNow();
            try {
                socket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            http = null;
        }
    }

    private static JSONObject readSeed() throws IOException, JSONException {
        InputStream in = MessagingServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(new File(SEED_PATH));
        }
        try {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    private void loadSeed(JSONObject seed) throws JSONException {
        state.groupPrefix = seed.optString("groupPrefix", state.groupPrefix);
        state.echoAddress = seed.optString("echoAddress", state.echoAddress);
        state.countriesVersion = seed.optInt("countriesVersion");
        state.countries = seed.getJSONArray("countries");
        long now = System.currentTimeMillis();
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            Account account = state.addAccount(a.getLong("msisdn"), a.getString("password"),
                    a.getString("countryCode"));
            if (a.has("connectors")) {
                account.connectors = a.getJSONArray("connectors");
            }
            JSONArray contacts = a.optJSONArray("contacts");
            for (int j = 0; contacts != null && j < contacts.length(); j++) {
                JSONObject c = contacts.getJSONObject(j);
                state.addContact(account, c.getString("name"), strings(c, "msisdns"),
                        strings(c, "msisdnsType"));
            }
            JSONArray messages = a.optJSONArray("messages");
            for (int j = 0; messages != null && j < messages.length(); j++) {
                JSONObject m = messages.getJSONObject(j);
                boolean incoming = m.getBoolean("incoming");
                Message message = state.addMessage(account, m.getString("address"),
                        m.getString("message"), incoming, m.optInt("status"), m.getInt("origin"),
                        now - m.getLong("minutesAgo") * 60000);
                message.read = m.optBoolean("read", !incoming);
            }
            JSONArray calls = a.optJSONArray("calls");
            for (int j = 0; calls != null && j < calls.length(); j++) {
                JSONObject c = calls.getJSONObject(j);
                Call call = state.addCall(account, c.getString("address"), c.getBoolean("incoming"),
                        callStatus(c.getString("status")),
                        now - c.getLong("minutesAgo") * 60000);
                call.duration = c.optInt("duration");
                call.read = c.optBoolean("read", call.read);
            }
        }
    }

    private static int callStatus(String name) {
        switch (name) {
        case "RINGING":
            return ServerState.CALL_RINGING;
        case "ACTIVE":
            return ServerState.CALL_ACTIVE;
        case "MISSED":
            return ServerState.CALL_MISSED;
        default:
            return ServerState.CALL_ENDED;
        }
    }

    private void listen(int httpPort, int wsPort) throws IOException, InterruptedException {
        baseUrl = "http://127.0.0.1:" + httpPort;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        socket = new EventSocket(this, wsPort);
        socket.startAndWait();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        httpThreads = Executors.newCachedThreadPool();
        http.setExecutor(httpThreads);
        http.createContext("/api/", this::handleApi);
        http.createContext("/upload/", this::handleUpload);
        http.createContext("/files/", this::handleDownload);
        http.createContext("/oauth2/v1/userinfo", this::handleGoogleProfile);
        http.start();
    }

    // ---- what the phone, the accounts' owners and the tests feed in ----

    Account account(long msisdn) {
        Account account = state.accounts.get(msisdn);
        if (account == null) {
            throw new IllegalArgumentException("no account " + msisdn);
        }
        return account;
    }

    /** Adds an account (or sets the password and country of an existing one). */
    public synchronized void addAccount(long msisdn, String password, String countryCode) {
        state.addAccount(msisdn, password, countryCode);
    }

    /** Adds an address book entry to an account; returns its contact id. */
    public synchronized int addContact(long msisdn, String name, String... numbers) {
        int contactId = state.addContact(account(msisdn), name, numbers, null).contactId;
        socket.push(msisdn, null, "ContactsChangedEvent", new JSONObject());
        return contactId;
    }

    /**
     * Makes an OAuth token known as a Google account's; with an msisdn > 0 the Google account is
     * linked to that account (as /external/account/connect does).
     */
    public synchronized void addGoogleAccount(String token, String email, String displayName,
            String pictureUrl, long msisdn) {
        ServerState.GoogleAccount google = new ServerState.GoogleAccount();
        google.email = email;
        google.displayName = displayName;
        google.picture = pictureUrl;
        state.googleTokens.put(token, google);
        if (msisdn > 0) {
            account(msisdn).googleEmail = email;
        }
    }

    /**
     * A message the phone received from an address (a group's messages carry "+sender: " before
     * the text); returns its message id.
     */
    public synchronized int receiveMessage(long msisdn, String from, String text, int origin) {
        return deliver(account(msisdn), from, text, origin).messageId;
    }

    /**
     * An attachment its owner uploaded (one complete part, with a preview if one is given), as
     * /attachment/create, /part/add, the upload form and /part/uploaded leave it; returns its key.
     */
    public synchronized String addAttachment(long owner, String fileName, int typeId, byte[] data,
            byte[] preview) {
        account(owner);
        return attachments.store(owner, fileName, typeId, data, preview);
    }

    /** A delivery report or another status change of a message (status ids of API.md 2.0.3). */
    public synchronized void setMessageStatus(long msisdn, int messageId, int status) {
        Message m = ServerState.findMessage(account(msisdn), messageId);
        if (m == null) {
            throw new IllegalArgumentException("no message " + messageId);
        }
        m.status = status;
        pushStatus(msisdn, m);
    }

    /** The phone rings; returns the call id. */
    public synchronized int incomingCall(long msisdn, String from) {
        Call call = state.addCall(account(msisdn), from, true, ServerState.CALL_RINGING,
                System.currentTimeMillis());
        pushCall(msisdn, "NewCallEvent", call);
        return call.callId;
    }

    /** A call on the phone changes its status (ServerState.CALL_*). */
    public synchronized void setCallStatus(long msisdn, int callId, int status) {
        Call call = ServerState.findCall(account(msisdn), callId);
        if (call == null) {
            throw new IllegalArgumentException("no call " + callId);
        }
        ServerState.setCallStatus(call, status);
        pushCall(msisdn, "CallChangedEvent", call);
    }

    /**
     * The phone's answer to /remote/call/initiate: status 0 accepted (the phone dials; returns the
     * new call's id), 1 timeout, anything else failed (returns 0).
     */
    public synchronized int answerCallRequest(long msisdn, int requestId, int status) {
        Object[] request = state.callRequests.remove(requestId);
        if (request == null || (Long) request[0] != msisdn) {
            throw new IllegalArgumentException("no call request " + requestId);
        }
        socket.push(msisdn, null, "RemoteCallStatusEvent",
                json("requestId", requestId, "status", status));
        if (status != 0) {
            return 0;
        }
        Call call = state.addCall(account(msisdn), (String) request[1], false,
                ServerState.CALL_ACTIVE, System.currentTimeMillis());
        pushCall(msisdn, "NewCallEvent", call);
        return call.callId;
    }

    /** The phone's call and MMS abilities (/user/feature/get). */
    public synchronized void setFeatures(long msisdn, boolean receiveCallEnabled,
            boolean remoteCallEnabled, int maxMmsSize) {
        Account account = account(msisdn);
        account.receiveCallEnabled = receiveCallEnabled;
        account.remoteCallEnabled = remoteCallEnabled;
        account.maxMmsSize = maxMmsSize;
        socket.push(msisdn, null, "DeviceChangedEvent", json("canInitiateCall", remoteCallEnabled,
                "canReceiveCall", receiveCallEnabled, "maxMmsSize", maxMmsSize));
    }

    /** The phone starts or finishes uploading its history. */
    public synchronized void setPhoneInitializing(long msisdn, boolean initializing) {
        account(msisdn);
        socket.push(msisdn, null, "DeviceInitializingEvent", json("initializing", initializing));
    }

    /** Any other event to the account's connected devices, e.g. "SmsConnectorsChangedEvent". */
    public synchronized void sendEvent(long msisdn, String name, JSONObject data) {
        socket.push(msisdn, null, name, data != null ? data : new JSONObject());
    }

    /** The network between the server and the account's devices fails: their sockets drop. */
    public synchronized void dropConnections(long msisdn) {
        socket.drop(msisdn);
    }

    // ---- reading the state (for tests) ----

    public synchronized Account getAccount(long msisdn) {
        return state.accounts.get(msisdn);
    }

    /** The groups the account is a member of. */
    public synchronized List<Group> getGroups(long msisdn) {
        List<Group> groups = new ArrayList<Group>();
        for (Group group : state.groups.values()) {
            if (group.members.contains(msisdn)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** The bytes uploaded for an attachment part, or null. */
    public synchronized byte[] getUploadedBytes(String attachmentKey, int partId) {
        return attachments.bytes(attachmentKey, partId, false);
    }

    // ---- socket ----

    synchronized EventSocket.Session openSession(String token, long deviceId) {
        Account account = state.accountForToken(token);
        return account != null ? new EventSocket.Session(account.msisdn, token, deviceId) : null;
    }

    /** The client types to a number or a group: the other side sees a TypingEvent. */
    synchronized void typing(long msisdn, String recipient) {
        Account from = state.accounts.get(msisdn);
        Group group = state.groupOf(recipient);
        long now = System.currentTimeMillis();
        if (group != null && group.members.contains(msisdn)) {
            for (long member : group.members) {
                if (member != msisdn) {
                    socket.push(member, null, "TypingEvent", json("sender", from.address(),
                            "recipient", recipient, "dateCreated", now));
                }
            }
        } else if (state.accounts.containsKey(ServerState.msisdnOf(recipient))) {
            long to = ServerState.msisdnOf(recipient);
            socket.push(to, null, "TypingEvent", json("sender", from.address(),
                    "recipient", "+" + to, "dateCreated", now));
        }
    }

    /** A JSON object from keys and values; a null value leaves its key out. */
    static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private void pushStatus(long msisdn, Message m) {
        socket.push(msisdn, null, "MessageStatusEvent", json("address", m.address,
                "messageId", m.messageId, "status", m.status, "dateSent", m.dateSent,
                "dateStatus", m.dateStatus > 0 ? m.dateStatus : null));
    }

    private void pushCall(long msisdn, String name, Call call) {
        try {
            socket.push(msisdn, null, name, call.json());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- messages ----

    /** Stores an incoming, unread message and tells the receiver's devices. */
    private Message deliver(Account to, String address, String text, int origin) {
        Message m = state.addMessage(to, address, text, true, ServerState.STATUS_NONE, origin,
                System.currentTimeMillis());
        socket.push(to.msisdn, null, "NewMessageEvent", json("messageId", m.messageId,
                "address", address, "message", text, "origin", origin, "dateSent", m.dateSent));
        return m;
    }

    /**
     * Stores the sender's copy of a friends message and delivers it to the recipients at once or,
     * scheduled, at dateSendOn; a scheduled one stays SENDING until then and is COMPLETED after.
     */
    private Message sendFriends(final Account from, String address, final String text,
            long dateSendOn, final Runnable delivery) {
        long now = System.currentTimeMillis();
        boolean scheduled = dateSendOn > now;
        final Message m = state.addMessage(from, address, text, false,
                scheduled ? ServerState.STATUS_SENDING : ServerState.STATUS_NONE,
                ServerState.ORIGIN_FRIENDS, now);
        if (!scheduled) {
            delivery.run();
            return m;
        }
        m.dateStatus = dateSendOn;
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (MessagingServer.this) {
                    // a message deleted before its time is not sent
                    if (ServerState.findMessage(from, m.messageId) != null) {
                        delivery.run();
                        m.status = ServerState.STATUS_COMPLETED;
                        m.dateSent = System.currentTimeMillis();
                        pushStatus(from.msisdn, m);
                    }
                }
            }
        }, dateSendOn - now, TimeUnit.MILLISECONDS);
        return m;
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String function = exchange.getRequestURI().getPath().substring("/api".length());
            JSONObject in = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
            JSONObject out;
            synchronized (this) {
                out = dispatch(function, in);
            }
            if (out == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            LOG.fine(function + " -> " + out.optInt("errorCode"));
            reply(exchange, out);
        } catch (JSONException e) {
            LOG.log(Level.INFO, "bad request", e);
            exchange.sendResponseHeaders(400, -1);
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "request failed", e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(encoding)) {
            in = new GZIPInputStream(in);
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            in = new InflaterInputStream(in);
        }
        return in.readAllBytes();
    }

    /** Compressed the way the client asks for (Api reads gzip and deflate). */
    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        accept = accept != null ? accept.toLowerCase() : "";
        if (accept.contains("gzip") || accept.contains("deflate")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            boolean gzip = accept.contains("gzip");
            try (OutputStream out = gzip ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes)) {
                out.write(body);
            }
            body = bytes.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", gzip ? "gzip" : "deflate");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        try {
            int code = 404;
            if ("POST".equals(exchange.getRequestMethod())
                    && exchange.getRequestURI().getPath().equals("/upload/" + AttachmentStore.BUCKET)) {
                byte[] body = readBody(exchange);
                synchronized (this) {
                    code = attachments.upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                }
            }
            exchange.sendResponseHeaders(code, -1);
        } finally {
            exchange.close();
        }
    }

    private void handleDownload(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                attachments.download(exchange, exchange.getRequestURI().getPath().substring("/files/".length()));
            }
        } finally {
            exchange.close();
        }
    }

    /** The profile of the Google account whose token comes as "Authorization: Bearer <token>". */
    private void handleGoogleProfile(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            ServerState.GoogleAccount google = null;
            synchronized (this) {
                if (authorization != null && authorization.startsWith("Bearer ")) {
                    google = state.googleTokens.get(authorization.substring(7));
                }
            }
            JSONObject profile;
            int status = 200;
            if (google == null) {
                status = 401;
                profile = json("error", json("code", 401, "message", "Invalid Credentials"));
            } else {
                profile = json("id", Integer.toString(google.email.hashCode() & 0x7fffffff),
                        "email", google.email, "name", google.displayName);
                if (google.picture != null) {
                    profile.put("picture", google.picture);
                }
            }
            byte[] body = profile.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    // ---- the 45 API functions ----

    private static JSONObject ok() {
        return json("errorCode", 0);
    }

    private static JSONObject error(int code) {
        return json("errorCode", code);
    }

    private static String str(JSONObject in, String key) {
        return in.isNull(key) ? null : in.optString(key);
    }

    private static String[] strings(JSONObject in, String key) throws JSONException {
        JSONArray array = in.optJSONArray(key);
        String[] values = new String[array != null ? array.length() : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    private static long[] longs(JSONObject in, String key) throws JSONException {
        JSONArray array = in.optJSONArray(key);
        long[] values = new long[array != null ? array.length() : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getLong(i);
        }
        return values;
    }

    private static JSONArray array(long[] values) {
        JSONArray array = new JSONArray();
        for (long value : values) {
            array.put(value);
        }
        return array;
    }

    private static List<Integer> ints(JSONObject in, String key) throws JSONException {
        List<Integer> values = new ArrayList<Integer>();
        for (long value : longs(in, key)) {
            values.add((int) value);
        }
        return values;
    }

    private String loginInfo() {
        // field 2 is the countries configuration version (ApiAuthHandler.handleSuccessfulLogin)
        return "0|0|" + state.countriesVersion;
    }

    /** The reply to one function, or null for an unknown one. */
    private JSONObject dispatch(String function, JSONObject in) throws JSONException {
        if (function.equals("/user/login")) {
            String password = str(in, "password");
            Account account = state.accounts.get(in.optLong("msisdn"));
            if (password == null || password.length() < 4) {
                return error(ERROR_PASSWORD_FORMAT);
            } else if (account == null) {
                return error(ERROR_UNKNOWN_MSISDN);
            } else if (!password.equals(account.password)) {
                return error(ERROR_CREDENTIALS);
            }
            return ok().put("authToken", state.issueToken(account)).put("info", loginInfo())
                    .put("countryCode", account.countryCode);
        }
        if (function.equals("/external/account/login")) {
            ServerState.GoogleAccount google = state.googleTokens.get(str(in, "oauthToken"));
            if (google == null) {
                return error(ERROR_GOOGLE_TOKEN);
            }
            Account account = state.accountByGoogleEmail(google.email);
            if (account == null) {
                // not linked yet: the app keeps trying, and offers the number's sign-in, which links it
                return error(ERROR_GOOGLE_REFUSED);
            }
            return ok().put("authToken", state.issueToken(account)).put("msisdn", account.msisdn)
                    .put("info", loginInfo()).put("countryCode", account.countryCode);
        }
        if (function.equals("/config/countries/get")) {
            return ok().put("countries", state.countries);
        }

        String token = str(in, "authToken");
        Account a = state.accountForToken(token);
        if (a == null) {
            return error(ERROR_TOKEN);
        }
        long now = System.currentTimeMillis();
        switch (function) {

        // account, device, subscription
        case "/external/account/connect": {
            ServerState.GoogleAccount google = state.googleTokens.get(str(in, "oauthToken"));
            if (google == null) {
                return error(ERROR_GOOGLE_TOKEN);
            }
            Account linked = state.accountByGoogleEmail(google.email);
            if (linked != null && linked != a) {
                return error(ERROR_GOOGLE_REFUSED);
            }
            a.googleEmail = google.email;
            return ok();
        }
        case "/user/feature/get":
            return ok().put("receiveCallEnabled", a.receiveCallEnabled)
                    .put("remoteCallEnabled", a.remoteCallEnabled).put("maxMmsSize", a.maxMmsSize);
        case "/user/device/client/get":
            return ok().put("deviceId", state.addDevice(a, str(in, "pushRegistrationId")));
        case "/user/device/update": {
            int deviceId = in.optInt("deviceId");
            if (!a.devices.containsKey(deviceId)) {
                return error(ERROR_NOT_FOUND);
            }
            a.devices.put(deviceId, str(in, "pushRegistrationId"));
            return ok();
        }
        case "/user/device/client/delete": {
            int deviceId = in.optInt("deviceId");
            a.devices.remove(deviceId);
            socket.closeDevice(a.msisdn, deviceId);
            return ok();
        }
        case "/user/subscription/get": {
            JSONObject out = ok().put("productId", a.productId).put("status", a.subscriptionStatus);
            return a.periodEnd > 0 ? out.put("periodEnd", a.periodEnd) : out;
        }
        case "/user/subscription/launch":
            // there is no store to start a purchase in; 307 makes the app show no dialog
            return error(ERROR_NOTHING_TO_LAUNCH);

        // connectors, contacts, routing
        case "/user/sms/connector/connectors/extended/get":
            return ok().put("connectors", a.connectors);
        case "/user/contact/contacts/get": {
            JSONArray contacts = new JSONArray();
            for (ServerState.Contact contact : a.contacts) {
                contacts.put(contact.json());
            }
            return ok().put("contacts", contacts);
        }
        case "/user/contact/msisdns/a2a/get":
            return ok().put("msisdns", new JSONArray(state.friends(a)));
        case "/user/smsrouting/get": {
            long msisdn = in.optLong("msisdn");
            Integer saved = a.routing.get(msisdn);
            boolean appUser = state.accounts.containsKey(msisdn);
            return ok().put("saved", saved != null)
                    .put("smsRouting", saved != null ? saved : appUser ? ServerState.ORIGIN_FRIENDS : ServerState.ORIGIN_SIM)
                    .put("a2aAvailable", appUser);
        }
        case "/user/smsrouting/set":
            a.routing.put(in.optLong("msisdn"), in.optInt("smsRouting"));
            return ok();

        // conversations and messages
        case "/user/message/conversations/get":
            return ok().put("conversations", state.conversations(a));
        case "/user/message/get/by/conversation": {
            List<Message> list = ServerState.conversation(a, in.optString("address"));
            int offset = Math.max(0, in.optInt("offset"));
            int limit = in.optInt("limit", 25);
            JSONArray messages = new JSONArray();
            for (int i = offset; i < list.size() && i < offset + limit; i++) {
                messages.put(list.get(i).json());
            }
            return ok().put("messages", messages);
        }
        case "/user/message/search": {
            String query = in.optString("query").toLowerCase();
            int limit = in.optInt("limit", 1000);
            JSONArray messages = new JSONArray();
            for (Message m : a.messages) {
                if (!query.isEmpty() && m.message.toLowerCase().contains(query) && messages.length() < limit) {
                    messages.put(m.json());
                }
            }
            return ok().put("messages", messages);
        }
        case "/user/message/send": {
            long recipient = in.optLong("recipient");
            final String text = in.optString("message");
            final Account to;
            final String address;
            final String toAddress;
            if (recipient == 0) {
                // the echo contact answers with the same text
                to = a;
                address = state.echoAddress;
                toAddress = state.echoAddress;
            } else {
                to = state.accounts.get(recipient);
                address = "+" + recipient;
                toAddress = a.address();
                if (to == null) {
                    // instant only: nobody to deliver to in the app
                    return error(ERROR_INVALID_MSISDN);
                }
            }
            Message m = sendFriends(a, address, text, in.optLong("dateSendOn"), new Runnable() {
                @Override
                public void run() {
                    deliver(to, toAddress, text, ServerState.ORIGIN_FRIENDS);
                }
            });
            return ok().put("messageId", m.messageId).put("dateSent", m.dateSent);
        }
        case "/user/message/update": {
            Message m = ServerState.findMessage(a, in.optInt("messageId"));
            if (m == null) {
                return error(ERROR_NOT_FOUND);
            }
            m.locked = in.optBoolean("locked");
            m.read = in.optBoolean("read");
            readElsewhere(a, token);
            return ok();
        }
        case "/user/message/conversations/read": {
            String address = in.optString("address");
            for (Message m : a.messages) {
                if (m.address.equals(address)) {
                    m.read = true;
                }
            }
            readElsewhere(a, token);
            return ok();
        }
        case "/user/message/delete/list": {
            List<Integer> ids = ints(in, "messageIds");
            a.messages.removeIf(m -> ids.contains(m.messageId));
            return ok();
        }
        case "/user/message/conversations/delete/list": {
            List<String> addresses = List.of(strings(in, "addresses"));
            a.messages.removeIf(m -> addresses.contains(m.address));
            return ok();
        }

        // sending through the gateway and through the phone
        case "/sms/send": {
            JSONArray acks = new JSONArray();
            for (long recipient : longs(in, "recipients")) {
                if (recipient <= 0) {
                    return error(ERROR_INVALID_MSISDN);
                }
            }
            for (long recipient : longs(in, "recipients")) {
                // waits for the gateway's delivery report (setMessageStatus)
                Message m = state.addMessage(a, "+" + recipient, in.optString("message"), false,
                        ServerState.STATUS_PENDING, ServerState.ORIGIN_GATEWAY, now);
                acks.put(json("messageId", m.messageId));
            }
            return ok().put("smsSendAcks", acks).put("dateSent", now);
        }
        case "/sms/sponsored/send": {
            long recipient = in.optLong("recipient");
            if (recipient <= 0) {
                return error(ERROR_INVALID_MSISDN);
            }
            return a.invited.add(recipient) ? ok() : error(ERROR_ALREADY_INVITED);
        }
        case "/remote/sms/send": {
            int connectorId = in.optInt("smsConnectorId");
            if (!hasConnector(a, connectorId)) {
                return error(ERROR_NOT_FOUND);
            }
            long dateSendOn = in.optLong("dateSendOn");
            JSONArray acks = new JSONArray();
            for (String recipient : strings(in, "recipients")) {
                // the phone sends it and reports the status (setMessageStatus)
                Message m = state.addMessage(a, recipient, in.optString("message"), false,
                        ServerState.STATUS_SENDING, connectorId, now);
                m.dateStatus = dateSendOn > now ? dateSendOn : 0;
                acks.put(json("messageId", m.messageId));
            }
            return ok().put("remoteSmsSendAcks", acks).put("dateSent", now);
        }
        case "/remote/sms/resend": {
            Message m = ServerState.findMessage(a, in.optInt("messageId"));
            if (m == null) {
                return error(ERROR_NOT_FOUND);
            }
            m.status = ServerState.STATUS_SENDING;
            return ok();
        }

        // groups
        case "/group/create": {
            long[] msisdns = longs(in, "msisdns");
            for (long msisdn : msisdns) {
                if (!state.accounts.containsKey(msisdn)) {
                    return error(ERROR_INVALID_MSISDN);
                }
            }
            Group group = state.addGroup(in.optString("name"), a.msisdn);
            for (long msisdn : msisdns) {
                if (!group.members.contains(msisdn)) {
                    group.members.add(msisdn);
                }
            }
            membersChanged(group, token);
            return ok().put("groupId", group.groupId);
        }
        case "/group/get/groups": {
            JSONArray groups = new JSONArray();
            for (Group group : getGroups(a.msisdn)) {
                groups.put(json("groupId", group.groupId, "name", group.name, "users", group.members.size()));
            }
            return ok().put("groups", groups);
        }
        case "/group/get/users": {
            Group group = state.groups.get(in.optInt("groupId"));
            if (group == null || !group.members.contains(a.msisdn)) {
                return error(ERROR_NO_GROUP_MEMBER);
            }
            long[] members = new long[group.members.size()];
            for (int i = 0; i < members.length; i++) {
                members[i] = group.members.get(i);
            }
            return ok().put("msisdns", array(members));
        }
        case "/group/invite/users": {
            Group group = state.groups.get(in.optInt("groupId"));
            if (group == null || !group.members.contains(a.msisdn)) {
                return error(ERROR_NO_GROUP_MEMBER);
            }
            long[] msisdns = longs(in, "msisdns");
            for (long msisdn : msisdns) {
                if (!state.accounts.containsKey(msisdn)) {
                    return error(ERROR_INVALID_MSISDN);
                }
            }
            for (long msisdn : msisdns) {
                if (!group.members.contains(msisdn)) {
                    group.members.add(msisdn);
                }
            }
            membersChanged(group, token);
            return ok();
        }
        case "/group/leave": {
            for (int groupId : ints(in, "groupIds")) {
                Group group = state.groups.get(groupId);
                if (group != null && group.members.remove((Long) a.msisdn)) {
                    if (group.members.isEmpty()) {
                        state.groups.remove(groupId);
                    } else {
                        membersChanged(group, token);
                    }
                }
            }
            return ok();
        }
        case "/group/rename": {
            Group group = state.groups.get(in.optInt("groupId"));
            if (group == null || !group.members.contains(a.msisdn)) {
                return error(ERROR_NO_GROUP_MEMBER);
            }
            group.name = in.optString("name");
            for (long member : group.members) {
                socket.push(member, token, "GroupNameChangedEvent",
                        json("groupId", group.groupId, "groupName", group.name));
            }
            return ok();
        }
        case "/group/send/message": {
            final Group group = state.groups.get(in.optInt("groupId"));
            if (group == null || !group.members.contains(a.msisdn)) {
                return error(ERROR_NO_GROUP_MEMBER);
            }
            final String text = in.optString("message");
            final Account from = a;
            Message m = sendFriends(a, state.groupAddress(group), text, in.optLong("dateSendOn"),
                    new Runnable() {
                        @Override
                        public void run() {
                            for (long member : group.members) {
                                if (member != from.msisdn) {
                                    deliver(state.accounts.get(member), state.groupAddress(group),
                                            from.address() + ": " + text, ServerState.ORIGIN_FRIENDS);
                                }
                            }
                        }
                    });
            return ok().put("messageId", m.messageId).put("dateSent", m.dateSent);
        }

        // calls
        case "/user/call/get": {
            List<Call> calls = new ArrayList<Call>(a.calls);
            calls.sort(Comparator.comparingLong((Call c) -> c.dateCall).reversed());
            int offset = Math.max(0, in.optInt("offset"));
            int limit = in.optInt("limit", 25);
            JSONArray page = new JSONArray();
            for (int i = offset; i < calls.size() && i < offset + limit; i++) {
                page.put(calls.get(i).json());
            }
            return ok().put("calls", page);
        }
        case "/user/call/count/unread": {
            int unread = 0;
            for (Call call : a.calls) {
                if (call.status == ServerState.CALL_MISSED && !call.read) {
                    unread++;
                }
            }
            return ok().put("unreadCount", unread);
        }
        case "/user/call/read/all":
            for (Call call : a.calls) {
                call.read = true;
            }
            socket.push(a.msisdn, token, "CallsReadEvent", new JSONObject());
            return ok();
        case "/user/call/delete/all":
            // running calls stay
            a.calls.removeIf(c -> c.status != ServerState.CALL_RINGING && c.status != ServerState.CALL_ACTIVE);
            return ok();
        case "/user/call/delete/list": {
            List<Integer> ids = ints(in, "callIds");
            a.calls.removeIf(c -> ids.contains(c.callId));
            return ok();
        }
        case "/remote/call/initiate":
            // the phone answers through answerCallRequest
            return ok().put("requestId", state.addCallRequest(a, in.optString("address")));
        case "/remote/call/control": {
            Call call = ServerState.findCall(a, in.optInt("callId"));
            if (call == null) {
                return error(ERROR_NOT_FOUND);
            }
            int action = in.optInt("action");
            int before = call.status;
            if (action == 0 && call.status == ServerState.CALL_RINGING) {
                // rejected: missed, but seen
                ServerState.setCallStatus(call, ServerState.CALL_MISSED);
                call.read = true;
            } else if (action == 0 && call.status == ServerState.CALL_ACTIVE) {
                ServerState.setCallStatus(call, ServerState.CALL_ENDED);
            } else if (action == 1 && call.status == ServerState.CALL_RINGING) {
                ServerState.setCallStatus(call, ServerState.CALL_ACTIVE);
            }
            if (call.status != before) {
                pushCall(a.msisdn, "CallChangedEvent", call);
            }
            return ok();
        }

        // attachments
        case "/attachment/create":
            return ok().put("attachmentKey", attachments.create(a.msisdn));
        case "/attachment/part/add":
            return attachments.addPart(a.msisdn, in);
        case "/attachment/part/uploaded":
            return error(attachments.uploaded(a.msisdn, in.optString("attachmentKey"), in.optInt("partId")));
        case "/attachment/parts/get":
            return attachments.parts(in.optString("attachmentKey"), baseUrl);

        default:
            return null;
        }
    }

    /** Other devices clear their unread state once the account has nothing unread left. */
    private void readElsewhere(Account a, String token) {
        if (!ServerState.hasUnread(a)) {
            socket.push(a.msisdn, token, "MessagesReadEvent", new JSONObject());
        }
    }

    /** Members see the new member list (and a new group) when they reload contacts and groups. */
    private void membersChanged(Group group, String token) {
        for (long member : group.members) {
            socket.push(member, token, "ContactsChangedEvent", new JSONObject());
        }
    }

    /** The channels the account may send through; MMS (3) comes with the SIM (0). */
    private static boolean hasConnector(Account a, int connectorId) throws JSONException {
        for (int i = 0; i < a.connectors.length(); i++) {
            int id = a.connectors.getJSONObject(i).getInt("smsConnectorId");
            if (id == connectorId || (id == ServerState.ORIGIN_SIM && connectorId == 3)) {
                return true;
            }
        }
        return false;
    }
}
