/*
 * Device and app fields are set once through the static setters and are copied into every request
 * body. Each passport call goes through request. It records requestType on the caller's thread,
 * then runs on one daemon worker thread: post sends the body, keep stores the answer's code and
 * message, and on success keep also stores the account fields and the login flag. After that a
 * broadcast tells receivers to read the getters. heartbeat and confirmPayment instead call post
 * directly on the caller's thread, and heartbeat leaves the stored state alone. init and destroy
 * reset the shared state, and destroy also drops the worker.
 */
package com.norlavex.platform.natives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlavex.platform.components.AGPBindThirdType;
import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPPassportResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The platform's own client. Every request is an HTTP POST with a JSON body to the platform server
 * (address from the EGLS_PLATFORM_SERVER meta-data); the answer is kept in static state and
 * announced by the broadcast "com.norlavex.platform.RECEIVER" with stateCode 1 (answered) or 2
 * (server unreachable).
 */
public class NativeManager {

    /**
     * The broadcast built in request is limited to this app's own package through setPackage, so
     * other apps do not receive it.
     */
    public static final String ACTION_RECEIVER = "com.norlavex.platform.RECEIVER";
    private static final String TAG = "EGLS NativeManager";
    private static final int TIMEOUT = 5000;

    /**
     * post adds "/" and the path to this value. If setServerUrl was never called, the address has
     * no protocol, so new URL throws; request then broadcasts stateCode 2.
     */
    private static String serverUrl;
    private static String packageName, platformDevice, platformVersion, macAddress, appId, version,
            udid, locale, sdkVersion, payAppId;

    /**
     * -1 means no request has been made yet. It is set before the work runs, so if a second
     * request is queued before the first one answers, this holds the second request's type.
     */
    private static volatile int requestType = -1;
    /**
     * The AGPPassportResponse ordinal of the last answer, or -1 before any answer. A request that
     * fails with stateCode 2 leaves the previous value here.
     */
    private static volatile int response = -1;
    private static volatile String message = "";
    /**
     * These are changed only by a SUCCESS answer. A field that is missing from that answer keeps
     * its old value, because keep passes the old value as the optString fallback.
     */
    private static volatile String token = "", uid = "", account = "", mobile = "", mail = "";
    /**
     * Set true only by keep, after a successful login-type request, and set false only by clear.
     */
    private static volatile boolean login = false;
    private static boolean print = true;
    /**
     * The last application context taken from the game activity. Keeping it lets a later request
     * still broadcast when no game activity is set.
     */
    private static Context appContext;
    /**
     * This is null until the first init or request, and null again after destroy.
     */
    private static ExecutorService executor;

    /**
     * Resets the answer state but keeps an existing worker. Setters, serverUrl and appContext are
     * not touched.
     */
    public static synchronized void init() {
        clear();
        if (executor == null) {
            executor = newExecutor();
        }
    }

    /** One daemon worker, so a pending request never keeps the process alive. */
    private static ExecutorService newExecutor() {
        // With a single thread, queued requests run strictly in the order they were submitted.
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NativeManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Resets only the answer and account state. Device fields and serverUrl are left as they are.
     */
    private static void clear() {
        requestType = -1;
        response = -1;
        message = "";
        token = uid = account = mobile = mail = "";
        login = false;
    }

    /**
     * level is not used; only isPrint controls logging.
     */
    public static void setPrint(boolean isPrint, int level) {
        print = isPrint;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setPackageName(String value) {
        packageName = value;
    }

    public static void setPlatformDevice(String value) {
        platformDevice = value;
    }

    public static void setPlatformVersion(String value) {
        platformVersion = value;
    }

    public static void setMacAddress(String value) {
        macAddress = value;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static void setVersion(String value) {
        version = value;
    }

    public static void setUdid(String value) {
        udid = value;
    }

    public static void setLocale(String value) {
        locale = value;
    }

    public static void setSdkVersion(String value) {
        sdkVersion = value;
    }

    public static void setPayAppId(String value) {
        payAppId = value;
    }

    public static void deviceInit() {
        request(AGPBindThirdType.deviceInit.ordinal(), "deviceInit");
    }

    public static void loginQuick() {
        request(AGPBindThirdType.loginQuick.ordinal(), "loginQuick");
    }

    /** type: AGPBindThirdType ordinal as text (loginThirdGoogle / loginThirdFacebook). */
    public static void loginThird(String type, String thirdUid, String thirdToken) {
        // Integer.parseInt runs before request is called. A type that is not a number throws on
        // the calling thread, leaving requestType unchanged and sending no broadcast. The same
        // number is used both as requestType and as the "type" field.
        request(Integer.parseInt(type), "loginThird", "type", type, "thirdUid", thirdUid,
                "thirdToken", thirdToken);
    }

    /** type: AGPBindThirdType ordinal as text (bindThirdGoogle / bindThirdFacebook). */
    public static void bindThird(String type, String thirdToken) {
        // As in loginThird, the parsed type is both the stored request type and the "type" field
        // that is sent.
        request(Integer.parseInt(type), "bindThird", "type", type, "thirdToken", thirdToken);
    }

    public static void queryAccount() {
        request(AGPBindThirdType.queryAccount.ordinal(), "queryAccount");
    }

    public static void loginAccount(String name, String password) {
        request(AGPBindThirdType.loginAccount.ordinal(), "loginAccount", "account", name,
                "password", password);
    }

    public static void register(String name, String password) {
        request(AGPBindThirdType.register.ordinal(), "register", "account", name,
                "password", password);
    }

    public static void bindAccount(String name, String password) {
        request(AGPBindThirdType.bindAccount.ordinal(), "bindAccount", "account", name,
                "password", password);
    }

    /** Logs in with a saved uid and token; the server answers LOGIN_FAIL when it refuses them. */
    public static void loginToken(String savedUid, String savedToken) {
        // The saved pair is sent as "uid" and "token", replacing the current uid and token that
        // body already put in.
        request(AGPBindThirdType.loginToken.ordinal(), "loginToken", "uid", savedUid,
                "token", savedToken);
    }

    /** Synchronous, off the UI thread; leaves the shared state alone. */
    public static boolean heartbeat() {
        // This blocks the calling thread for up to TIMEOUT to connect plus TIMEOUT for each read.
        // A missing code counts as -1, so only an explicit SUCCESS code returns true.
        try {
            return post("heartbeat", body()).optInt("code", -1)
                    == AGPPassportResponse.SUCCESS.ordinal();
        } catch (Exception e) {
            log("heartbeat failed: " + e);
            return false;
        }
    }

    /**
     * Synchronous, off the UI thread; sends every key of payInfo plus uid and token.
     * @return the AGPPassportResponse ordinal, or -1 when the server cannot be reached
     */
    public static int confirmPayment(Bundle payInfo) {
        // Bundle keys are put after body, so a bundle key with the same name replaces that field;
        // for example, a "uid" key replaces the current uid. Values are sent as text, so an int
        // amount of 100 is sent as "100".
        try {
            JSONObject json = body();
            if (payInfo != null) {
                for (String key : payInfo.keySet()) {
                    Object value = payInfo.get(key);
                    json.put(key, value == null ? "" : String.valueOf(value));
                }
            }
            // A reply without a code also returns -1, the same value as an unreachable server.
            return post("confirmPayment", json).optInt("code", -1);
        } catch (Exception e) {
            log("confirmPayment failed: " + e);
            return -1;
        }
    }

    public static int getPassportRequestType() {
        return requestType;
    }

    public static int getPassportResponse() {
        return response;
    }

    public static String getPassportMessage() {
        return message;
    }

    public static String getLoginToken() {
        return token;
    }

    public static String getLoginPassportAccountId() {
        return uid;
    }

    public static String getLoginPassportAccount() {
        return account;
    }

    public static String getAccountMobile() {
        return mobile;
    }

    public static String getAccountMail() {
        return mail;
    }

    public static boolean isLogin() {
        return login;
    }

    /**
     * Queued requests are dropped with the executor. A later request builds a new worker, so the
     * manager can still be used after destroy.
     */
    public static synchronized void destroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        clear();
    }

    /** Sets the request type now, runs the request on the worker, then broadcasts its state. */
    private static synchronized void request(final int type, final String path,
                                             final String... fields) {
        // Set synchronously, so requestType can be read even before the broadcast arrives.
        requestType = type;
        if (AGPConfigManager.getInstance().getGameActivity() != null) {
            appContext = AGPConfigManager.getInstance().getGameActivity().getApplicationContext();
        }
        // Captured now, so the broadcast uses the context known when the request was made, even if
        // appContext changes later.
        final Context context = appContext;
        // Created on demand, so requests work without init and after destroy.
        if (executor == null) {
            executor = newExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int stateCode;
                try {
                    JSONObject json = body();
                    // fields are read as name/value pairs and a trailing odd element is ignored.
                    // For example, ("account", "a", "password", null) sends account "a" and
                    // password "".
                    for (int i = 0; i + 1 < fields.length; i += 2) {
                        json.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
                    }
                    JSONObject answer = post(path, json);
                    keep(type, answer);
                    // 1 means only that the server's reply was read and parsed as JSON. Whether
                    // the request itself succeeded is given by getPassportResponse.
                    stateCode = 1;
                } catch (Exception e) {
                    log(path + " failed: " + e);
                    // A network error, a bad URL or a reply that is not JSON all lead here. The
                    // stored answer state is left as it was, apart from requestType.
                    stateCode = 2;
                }
                // The shared state was still updated above; only the notification is lost.
                if (context == null) {
                    log("no context, broadcast of " + path + " dropped");
                    return;
                }
                Intent intent = new Intent(ACTION_RECEIVER);
                intent.setPackage(context.getPackageName());
                intent.putExtra("stateCode", stateCode);
                context.sendBroadcast(intent);
            }
        });
    }

    private static void keep(int type, JSONObject answer) {
        // A reply without a code is stored as PARAM_ERROR, not as SUCCESS.
        response = answer.optInt("code", AGPPassportResponse.PARAM_ERROR.ordinal());
        message = answer.optString("message", "");
        // On any other code, only response and message change, and the account fields and login
        // flag stay as they were.
        if (response != AGPPassportResponse.SUCCESS.ordinal()) {
            return;
        }
        token = answer.optString("token", token);
        uid = answer.optString("uid", uid);
        account = answer.optString("account", account);
        mobile = answer.optString("mobile", mobile);
        mail = answer.optString("mail", mail);
        // Only these request types set the login flag. Bind and queryAccount requests update the
        // account fields but leave login as it is.
        if (type == AGPBindThirdType.loginQuick.ordinal()
                || type == AGPBindThirdType.loginThirdGoogle.ordinal()
                || type == AGPBindThirdType.loginThirdFacebook.ordinal()
                || type == AGPBindThirdType.loginAccount.ordinal()
                || type == AGPBindThirdType.register.ordinal()
                || type == AGPBindThirdType.loginToken.ordinal()) {
            login = true;
        }
    }

    /** The device fields every request carries, plus the current uid and token. */
    private static JSONObject body() throws Exception {
        // On Android, org.json's put with a null value removes the key, so a field whose setter
        // was never called is left out of the body.
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("udid", udid);
        json.put("packageName", packageName);
        json.put("platformDevice", platformDevice);
        json.put("platformVersion", platformVersion);
        json.put("macAddress", macAddress);
        json.put("locale", locale);
        json.put("version", version);
        json.put("sdkVersion", sdkVersion);
        json.put("payAppId", payAppId);
        // Once a login has succeeded, every later request carries that session's uid and token.
        json.put("uid", uid);
        json.put("token", token);
        return json;
    }

    private static JSONObject post(String path, JSONObject json) throws Exception {
        // For example, serverUrl followed by "/register" for the register call.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/" + path)
                .openConnection();
        try {
            // TIMEOUT (5000 ms) applies separately to connecting and to each read.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            // For a status of 400 or more the error stream is read, so a JSON error body from the
            // server is still parsed. A null stream leaves the buffer empty, and parsing that
            // throws.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            if (in != null) {
                in.close();
            }
            JSONObject answer = new JSONObject(buffer.toString("UTF-8"));
            log(path + " -> code " + answer.optInt("code", -1));
            return answer;
        } finally {
            // Runs on every path, including when writing, reading or parsing throws.
            connection.disconnect();
        }
    }

    private static void log(String text) {
        if (print) {
            Log.i(TAG, text);
        }
    }
}
