// Stand-in for the maker's platform (passport and payment) server, which is not here: a small
// in-memory HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers NativeManager's
// JSON POSTs ({"code": AGPPassportResponse ordinal, "message": ...}) from the requests and its state.
package com.norlavex.platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {
    // AGPPassportResponse order
    static final int SUCCESS = 0, LOGIN_FAIL = 1, ACCOUNT_REPEAT = 2, PASSWORD_ERROR = 3,
            ACCOUNT_NOT_EXIST = 4, PARAM_ERROR = 5;

    static class Account {
        String uid, name, password, mobile = "", mail = "";
    }

    private final int port;
    private HttpServer server;
    private int nextUid = 10001;
    private int heartbeats;
    private final Map<String, Account> guests = new HashMap<>();    // udid -> guest
    private final Map<String, Account> named = new HashMap<>();     // EGLS account name -> account
    private final Map<String, Account> thirds = new HashMap<>();    // "google:"/"facebook:" + token
    private final Map<String, Account> tokens = new HashMap<>();    // issued login token -> account
    private final Map<String, Map<String, String>> payments = new LinkedHashMap<>(); // orderId

    public PlatformServer(int port) {
        this.port = port;
    }

    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized int getHeartbeats() {
        return heartbeats;
    }

    /** Confirmed payments in order, each the fields of its confirmation request. */
    public synchronized List<Map<String, String>> getPayments() {
        return new ArrayList<>(payments.values());
    }

    private void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            String text = buffer.toString("UTF-8");
            JSONObject request = new JSONObject(text.isEmpty() ? "{}" : text);
            JSONObject answer;
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath().substring(1), request);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private JSONObject answer(String path, JSONObject q) throws Exception {
        String name = q.optString("account"), password = q.optString("password");
        Account current = tokens.get(q.optString("token"));
        Account a;
        switch (path) {
            case "deviceInit":
                return q.optString("appId").isEmpty() ? reply(PARAM_ERROR, "appId is missing")
                        : reply(SUCCESS, "device registered");
            case "loginQuick":
                if (q.optString("udid").isEmpty()) {
                    return reply(PARAM_ERROR, "device id is missing");
                }
                a = guests.get(q.optString("udid"));
                if (a == null) {
                    a = newAccount("guest_");
                    guests.put(q.optString("udid"), a);
                }
                return login(a, newToken(a), "guest login success");
            case "loginThird": {
                String key = thirdKey(q);
                if (key == null) {
                    return reply(PARAM_ERROR, "third-party type or token is missing");
                }
                a = thirds.get(key);
                if (a == null) {
                    a = newAccount(key.substring(0, key.indexOf(':')) + "_");
                    thirds.put(key, a);
                }
                return login(a, newToken(a), "third-party login success");
            }
            case "bindThird": {
                String key = thirdKey(q);
                if (current == null) {
                    return reply(LOGIN_FAIL, "login token refused");
                }
                if (key == null) {
                    return reply(PARAM_ERROR, "third-party type or token is missing");
                }
                if (thirds.containsKey(key) && thirds.get(key) != current) {
                    return reply(ACCOUNT_REPEAT, "this third-party account is already bound");
                }
                thirds.put(key, current);
                return login(current, q.optString("token"), "bind success");
            }
            case "bindAccount":
                if (current == null) {
                    return reply(LOGIN_FAIL, "login token refused");
                }
                if (name.isEmpty() || password.isEmpty()) {
                    return reply(PARAM_ERROR, "account and password are required");
                }
                if (named.containsKey(name) || current.password != null) {
                    return reply(ACCOUNT_REPEAT, "account " + name + " already exists");
                }
                guests.values().remove(current);
                current.name = name;
                current.password = password;
                named.put(name, current);
                return login(current, q.optString("token"), "bind success");
            case "register":
                if (name.isEmpty() || password.isEmpty()) {
                    return reply(PARAM_ERROR, "account and password are required");
                }
                if (named.containsKey(name)) {
                    return reply(ACCOUNT_REPEAT, "account " + name + " already exists");
                }
                a = newAccount("");
                a.name = name;
                a.password = password;
                named.put(name, a);
                return login(a, newToken(a), "register success");
            case "loginAccount":
                a = named.get(name);
                if (a == null) {
                    return reply(ACCOUNT_NOT_EXIST, "account " + name + " does not exist");
                }
                if (!a.password.equals(password)) {
                    return reply(PASSWORD_ERROR, "wrong password");
                }
                return login(a, newToken(a), "login success");
            case "loginToken":
                if (current == null || !current.uid.equals(q.optString("uid"))) {
                    return reply(LOGIN_FAIL, "login token refused");
                }
                return login(current, q.optString("token"), "login success");
            case "queryAccount":
                if (current == null) {
                    return reply(LOGIN_FAIL, "login token refused");
                }
                return login(current, q.optString("token"), "query account success");
            case "heartbeat":
                heartbeats++;
                return reply(SUCCESS, "heartbeat " + heartbeats);
            case "confirmPayment": {
                String orderId = q.optString("orderId");
                if (current == null) {
                    return reply(LOGIN_FAIL, "login token refused");
                }
                if (orderId.isEmpty()) {
                    return reply(PARAM_ERROR, "orderId is missing");
                }
                if (payments.containsKey(orderId)) {
                    return reply(SUCCESS, "order " + orderId + " was already confirmed");
                }
                Map<String, String> fields = new LinkedHashMap<>();
                for (Iterator<String> keys = q.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, q.optString(key));
                }
                payments.put(orderId, fields);
                return reply(SUCCESS, "order " + orderId + " confirmed");
            }
            default:
                return reply(PARAM_ERROR, "unknown request " + path);
        }
    }

    /** "google:<token>" for types 1 and 4, "facebook:<token>" for 2 and 5 (AGPBindThirdType). */
    private static String thirdKey(JSONObject q) {
        String type = q.optString("type"), token = q.optString("thirdToken");
        String kind = type.equals("1") || type.equals("4") ? "google"
                : type.equals("2") || type.equals("5") ? "facebook" : null;
        return kind == null || token.isEmpty() ? null : kind + ":" + token;
    }

    private Account newAccount(String prefix) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = prefix + a.uid;
        return a;
    }

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    private static JSONObject login(Account a, String token, String message) throws Exception {
        return reply(SUCCESS, message).put("token", token).put("uid", a.uid)
                .put("account", a.name).put("mobile", a.mobile).put("mail", a.mail);
    }

    private static JSONObject reply(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }
}
