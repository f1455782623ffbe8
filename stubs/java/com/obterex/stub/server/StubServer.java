// Stand-in for the SDK's HTTP backends (config, BI log, device token, uploads, help centre, passport and
// FPX account servers, FPX platform/payment, privacy, push), for the example and the tests.
// It reads the requests as the SDK's own code writes them, with the keys of the shipped fpx_config.json,
// keeps its state in memory and answers on 127.0.0.1 only.
package com.obterex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_CONFIG = "src/main/assets/fpx_config.json";
    /** Default key of the upload server (FunUploadSDK.Builder.mApiKey); the host passes it, no config file holds it. */
    public static final String DEFAULT_UPLOAD_API_KEY = "stub-upload-key";
    /** Default app key of the avatar server (Avatar.Config.appKey); the host passes it, no config file holds it. */
    public static final String DEFAULT_AVATAR_APP_KEY = "stub-avatar-key";

    // FunRequestHelper holds these in code, not in the config (apiKey / apiIv).
    private static final String AES_KEY = "YOUR_AES_API_KEY";
    private static final String AES_IV = "1234567890abcdef";

    // Answer codes: the passport server answers 0 on success, the FPX servers 1; the errors are shared.
    private static final int OK = 0, FPX_OK = 1, E_PARAM = 100001, E_CODE = 110001, E_SESSION = 110002,
            E_NO_BIND = 110003, E_BOUND = 110004;
    private static final int PHONE = 101;

    // The header keys FunUploadApi signs (AUTH), for /api/storage/put and /share_img.
    private static final String[] STORAGE_KEYS = {"appId", "channel", "clientId", "fpid", "gameId", "lang", "os", "sdk_version", "sid", "storage", "ts", "uid"};
    private static final String[] SHARE_KEYS = {"accountId", "appId", "channel", "clientId", "fpxAppId", "lang", "os", "sdkVersion", "storage", "ts"};
    private static final String CSC_LIST = "[{\"csc\":\"1\",\"name\":\"United States\"},{\"csc\":\"44\",\"name\":\"United Kingdom\"},"
            + "{\"csc\":\"81\",\"name\":\"Japan\"},{\"csc\":\"86\",\"name\":\"China\"}]";

    /** One route: gets the exchange and the raw request body, returns the answer body (HTTP 200). */
    interface Route {
        byte[] handle(HttpExchange ex, byte[] body) throws Exception;
    }

    /** One AES-sealed call: gets the decrypted request, returns the answer {code, msg, data}. */
    interface Api {
        JSONObject handle(HttpExchange ex, JSONObject req) throws Exception;
    }

    /** Thrown by a route to refuse a request with an HTTP status. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** Thrown by an Api to answer {code, msg} (HTTP 200). */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One part of a multipart body. */
    static class Part {
        String name, filename, type;
        byte[] data;
    }

    /** A passport account: its bindings by bind_type code, each {id, name, email}. */
    static class Passport {
        long uid, ctime;
        final Map<Integer, JSONObject> binds = new LinkedHashMap<>();
    }

    /** An FPX game account: a guest of one device until it is bound to a passport uid. */
    static class FpxAccount {
        long fpid, ctime, passportUid;
        String device;
    }

    private final JSONObject config;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<JSONObject> biEvents = new CopyOnWriteArrayList<>();
    private final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    private final Map<String, Part> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> nextAnswers = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String lastCode;
    private final Map<String, Passport> passportByBind = new HashMap<>(), passportSessions = new HashMap<>();
    private final Set<String> switchChecked = new HashSet<>();
    private final Map<String, FpxAccount> fpxSessions = new HashMap<>(), fpxByDevice = new HashMap<>();
    private final Map<Long, FpxAccount> fpxByPassport = new HashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final JSONArray products;
    private volatile String uploadApiKey = DEFAULT_UPLOAD_API_KEY, avatarAppKey = DEFAULT_AVATAR_APP_KEY;
    private long nextUid = 10_000_000L, nextFpid = 20_000_000L, nextOrder;
    private HttpServer server;

    public StubServer() throws Exception {
        this(new File(DEFAULT_CONFIG));
    }

    public StubServer(File configFile) throws Exception {
        config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        String appSecret = config.optString("app_secret"), account = base(domain("account")), passport = base(domain("fp_account"));
        JSONObject fp = configs("fp_account"), fpx = configs("account");
        products = new JSONArray("[{\"product_id\":\"fpx_gem_60\",\"channel_product_id\":\"com.obterex.gem60\",\"amount\":\"0.99\","
                + "\"amount_fen\":99,\"currency\":\"USD\",\"desc\":\"60 gems\",\"price\":\"$0.99\"},"
                + "{\"product_id\":\"fpx_gem_330\",\"channel_product_id\":\"com.obterex.gem330\",\"amount\":\"4.99\","
                + "\"amount_fen\":499,\"currency\":\"USD\",\"desc\":\"330 gems\",\"price\":\"$4.99\"}]");
        routes.put(base(domain("sdk_config_server")) + "/api/config", sealed(AES_KEY, AES_IV, appSecret, this::sdkConfig));
        routes.put(base(domain("tracking")) + "/log", this::biLog);
        routes.put(base(configs("tracking").optString("sm_private_host")) + "/decdevicetoken", this::decDeviceToken);
        // Uploads: the host gives the upload server URL (FunUploadSDK.Builder / Avatar.Config); the example and the tests use this root.
        routes.put("/api/storage/put", (ex, body) -> storagePut(ex, body, STORAGE_KEYS, "infoList[]"));
        routes.put("/share_img", (ex, body) -> storagePut(ex, body, SHARE_KEYS, "files[]"));
        routes.put("/api/upload/avatar", this::uploadAvatar);
        routes.put("/files/", this::file);
        String help = base(domain("help_center"));
        for (String page : new String[]{help + "/smart", help + "/history", help + "/tickets", passport + "/privacy", passport + "/agreement"}) {
            routes.put(page, this::page);
        }
        routes.put(help + "/api/fpx/notice", this::notice);
        // Passport (FPAccountAPI, FPInfo.ServerUrl = servers.fp_account), sealed with servers.fp_account.configs.
        Map<String, Api> calls = new LinkedHashMap<>();
        calls.put("/api/get_config", this::getConfig);
        calls.put("/api/login", (ex, req) -> loginBound(req.optInt("bind_type"), checkCode(req, target(req))));
        calls.put("/api/session_login", (ex, req) -> answer(OK, "ok", user(session(req), req.optString("session_key"), -1, false)));
        calls.put("/api/send_code", (ex, req) -> sendCode(target(req)));
        calls.put("/api/send_code_session", (ex, req) -> sendCode(bound(session(req), req.optInt("bind_type")).optString("id")));
        calls.put("/api/social_login", (ex, req) -> loginBound(req.optInt("bind_type"), social(req)));
        calls.put("/api/social_bind", (ex, req) -> bind(req, social(req), false));
        calls.put("/api/social_unbind", this::socialUnbind);
        calls.put("/api/bind", (ex, req) -> bind(req, checkCode(req, target(req)), false));
        calls.put("/api/switch_check", this::switchCheck);
        calls.put("/api/switch_bind", this::switchBind);
        calls.put("/api/behavior_verify", this::behaviorVerify);
        calls.put("/api/mobile_quick_login", this::mobileQuickLogin);
        for (Map.Entry<String, Api> call : calls.entrySet()) {
            Route route = sealed(fp.optString("api_key"), fp.optString("api_iv"), fp.optString("api_secret"), call.getValue());
            routes.put(passport + call.getKey(), route);
            routes.put(account + call.getKey(), route);
        }
        routes.put(passport + "/csc_list", (ex, body) -> CSC_LIST.getBytes(StandardCharsets.UTF_8));
        // FPX account server (FPXAPI, FPInfo.fpxServerUrl = servers.account), sealed with that server's key and IV.
        String fpxKey = fpx.optString("api_key"), fpxIv = fpx.optString("api_iv");
        routes.put(account + "/api/device_login", sealed(fpxKey, fpxIv, appSecret, this::deviceLogin));
        routes.put(account + "/api/bind_upgrade", sealed(fpxKey, fpxIv, appSecret, this::bindUpgrade));
        routes.put(account + "/api/start_new_game", sealed(fpxKey, fpxIv, appSecret, this::startNewGame));
        // FPX platform (PlatformApi through core FunRequestHelper), sealed like the SDK config.
        String payment = base(domain("payment"));
        routes.put(account + "/api/login_verify", sealed(AES_KEY, AES_IV, appSecret, this::loginVerify));
        routes.put(payment + "/api/product_list", sealed(AES_KEY, AES_IV, appSecret, (ex, req) -> answer(FPX_OK, "ok", new JSONObject().put("products", products))));
        routes.put(payment + "/api/create_order", sealed(AES_KEY, AES_IV, appSecret, this::createOrder));
        routes.put(payment + "/api/verify_order", sealed(AES_KEY, AES_IV, appSecret, this::verifyOrder));
        // Privacy (PrivacyInternal through DeleteAccountAPI, FPPrivacy.deleteAccountWithAccount): plain JSON and pages under servers.privacy.
        String privacy = base(domain("privacy"));
        routes.put(privacy + "/api/privacy/privacy", this::privacyVersion);
        routes.put(privacy.isEmpty() ? "/" : privacy, this::deleteAccountPage);
        routes.put(privacy + "/delete_account/confirm", this::deleteAccountConfirm);
        routes.put(privacy + "/policy/", this::page);
        // Push server (PushServerAPI): FcmPushConfig takes the core key and IV and app_secret; Sec-Tag names the app.
        String push = base(domain("push"));
        routes.put(push + "/apiv2/register", sealed(AES_KEY, AES_IV, appSecret, this::pushRegister));
        routes.put(push + "/apiv2/subscribe", sealed(AES_KEY, AES_IV, appSecret, (ex, req) -> pushTopics(ex, req, true)));
        routes.put(push + "/apiv2/unsubscribe", sealed(AES_KEY, AES_IV, appSecret, (ex, req) -> pushTopics(ex, req, false)));
        routes.put(push + "/apiv2/add_task", sealed(AES_KEY, AES_IV, appSecret, this::pushAddTask));
        routes.put(push + "/apiv2/cancel_task", sealed(AES_KEY, AES_IV, appSecret, this::pushCancelTask));
        // Echo (the tools' KGHttp): at the root, the caller gives its whole URL.
        routes.put("/echo", this::echo);
        routes.put("/echo/", this::echo);
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The BI events received so far, in arrival order, one JSON object an event. */
    public List<JSONObject> getBiEvents() {
        return Collections.unmodifiableList(biEvents);
    }

    /** The last verification code "sent" to a phone number or email address (null if none). */
    public String lastCode(String target) {
        return codes.get(target);
    }

    /** The last verification code "sent" to anyone (null if none). */
    public String lastCode() {
        return lastCode;
    }

    /** The sealed (account, platform, payment) requests received so far, "path {plain json}", in arrival order. */
    public List<String> getRequests() {
        return Collections.unmodifiableList(requests);
    }

    /** Answers the next sealed request to that path (e.g. /api/device_login) with {code, msg}, as the real server does on an error. */
    public void answerNext(String path, int code, String msg) throws Exception {
        nextAnswers.put(path, answer(code, msg, null));
    }

    /** Sets the unread help-centre notices of an account (0 by default). */
    public void setUnreadCount(String accountId, int count) {
        unread.put(accountId, count);
    }

    /** Sets the upload server key the host gives FunUploadSDK.Builder (default DEFAULT_UPLOAD_API_KEY). */
    public void setUploadApiKey(String key) {
        uploadApiKey = key;
    }

    /** Sets the avatar server app key the host gives Avatar.Config (default DEFAULT_AVATAR_APP_KEY). */
    public void setAvatarAppKey(String key) {
        avatarAppKey = key;
    }

    /** The uploaded files kept so far (storage, share and avatar), by the name in their /files/ URL. */
    public Map<String, byte[]> getFiles() {
        Map<String, byte[]> out = new LinkedHashMap<>();
        synchronized (files) {
            files.forEach((name, part) -> out.put(name, part.data));
        }
        return out;
    }

    /** An order made through /api/create_order (status "created" or "paid"; "refused": purchases refused for it), or null. */
    public JSONObject getOrder(String orderId) {
        return orders.get(orderId);
    }

    // ---- push server: state and test getters ----

    private final Map<String, Set<String>> pushTokens = new ConcurrentHashMap<>(), pushTopics = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JSONObject>> pushTasks = new ConcurrentHashMap<>();

    /** The device tokens registered for a push user (the account id), oldest first. */
    public List<String> getPushTokens(String userId) {
        return new ArrayList<>(pushTokens.getOrDefault(userId, Collections.emptySet()));
    }

    /** The topics a push user is subscribed to, in subscription order. */
    public List<String> getPushTopics(String userId) {
        return new ArrayList<>(pushTopics.getOrDefault(userId, Collections.emptySet()));
    }

    /** Refuses a push request not tagged for this app; returns its user_id, which must be set. */
    private String pushUser(HttpExchange ex, JSONObject req) throws Exception {
        String appId = config.optString("app_id");
        if (!(appId + "-v1").equals(header(ex, "Sec-Tag")) || !appId.equals(req.optString("app_id"))) {
            throw new Refused(403, "bad Sec-Tag or app_id");
        }
        if (req.optString("user_id").isEmpty()) {
            throw new Fail(E_PARAM, "user_id is empty");
        }
        return req.optString("user_id");
    }

    /** POST {push}/apiv2/register {app_id, user_id, device_token, lang, channel, bundle_id, device_type}. */
    private JSONObject pushRegister(HttpExchange ex, JSONObject req) throws Exception {
        String user = pushUser(ex, req), token = req.optString("device_token");
        if (token.isEmpty()) {
            throw new Fail(E_PARAM, "device_token is empty");
        }
        pushTokens.computeIfAbsent(user, u -> Collections.synchronizedSet(new LinkedHashSet<>())).add(token);
        return answer(FPX_OK, "ok", null);
    }

    /** POST {push}/apiv2/subscribe | unsubscribe {app_id, user_id, topics, bundle_id}; topics come as a JSON array or a list's text "[a, b]". */
    private JSONObject pushTopics(HttpExchange ex, JSONObject req, boolean subscribe) throws Exception {
        String user = pushUser(ex, req);
        List<String> topics = new ArrayList<>();
        for (String topic : req.optString("topics").replaceAll("[\\[\\]\"]", "").split(",\\s*")) {
            if (!topic.trim().isEmpty()) topics.add(topic.trim());
        }
        if (topics.isEmpty()) {
            throw new Fail(E_PARAM, "no topics");
        }
        Set<String> kept = pushTopics.computeIfAbsent(user, u -> Collections.synchronizedSet(new LinkedHashSet<>()));
        if (subscribe) kept.addAll(topics); else kept.removeAll(topics);
        return answer(FPX_OK, "ok", null);
    }

    /** POST {push}/apiv2/add_task {app_id, user_id, device_token, type, interval, title, msg, message_id, ...}: kept by message_id. */
    private JSONObject pushAddTask(HttpExchange ex, JSONObject req) throws Exception {
        String user = pushUser(ex, req);
        if (req.optString("message_id").isEmpty()) {
            throw new Fail(E_PARAM, "message_id is empty");
        }
        pushTasks.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(req.optString("message_id"), req);
        return answer(FPX_OK, "ok", null);
    }

    /** POST {push}/apiv2/cancel_task {app_id, user_id, message_id, channel}. */
    private JSONObject pushCancelTask(HttpExchange ex, JSONObject req) throws Exception {
        Map<String, JSONObject> tasks = pushTasks.get(pushUser(ex, req));
        if (tasks == null || tasks.remove(req.optString("message_id")) == null) {
            throw new Fail(E_PARAM, "no such task");
        }
        return answer(FPX_OK, "ok", null);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = new StubServer(new File(args.length > 1 ? args[1] : DEFAULT_CONFIG));
        System.out.println("[StubServer] listening on http://127.0.0.1:" + s.start(port));
    }

    // ---- routes: SDK config, BI, device token ----

    /** POST {sdk_config_server}/api/config, built by FunRequestHelper.buildAesRequestBuilderByConfig. */
    private JSONObject sdkConfig(HttpExchange ex, JSONObject req) throws Exception {
        JSONObject extend = new JSONObject()
                .put("client_ip", ex.getRemoteAddress().getAddress().getHostAddress())
                .put("server_time", System.currentTimeMillis());
        return answer(OK, "ok", new JSONObject().put("extends", extend).put("servers", config.optJSONObject("servers")));
    }
    /** POST {tracking}/log?pid&app_id&timestamp&signature&num with a gzip body of events, as BIReport sends it. */
    private byte[] biLog(HttpExchange ex, byte[] body) throws Exception {
        Map<String, String> q = query(ex.getRequestURI());
        JSONObject tracking = configs("tracking");
        String sign = md5(tracking.optString("logagent_app_id") + ":" + tracking.optString("logagent_app_key") + ":" + q.get("timestamp"));
        if (!sign.equals(q.get("signature")) || !tracking.optString("logagent_app_id").equals(q.get("app_id"))) {
            throw new Refused(403, "bad signature");
        }
        String text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
        for (String line : text.split("\n")) {
            if (!line.isEmpty()) {
                JSONObject event = new JSONObject(line);
                biEvents.add(event);
                log("  bi event: " + event.optString("event", event.optString("event_name")) + " [" + event.optString("event_tag") + "]");
            }
        }
        // BIReport deletes the batch when the status is 2xx and the reason phrase is "ok" in any case;
        // the JDK server sends "200 OK".
        return "ok".getBytes(StandardCharsets.UTF_8);
    }

    /** POST {sm_private_host}/decdevicetoken {app_id, device_token_type, fp_device_token} -> {code:0, data:{fp_device_id}}. */
    private byte[] decDeviceToken(HttpExchange ex, byte[] body) throws Exception {
        JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        log("  device token request: " + req);
        String token = req.optString("fp_device_token");
        JSONObject answer = new JSONObject();
        if (token.isEmpty()) {
            answer.put("code", -1).put("msg", "fp_device_token is empty");
        } else {
            String id = deviceIds.computeIfAbsent(token, t -> UUID.nameUUIDFromBytes((req.optString("app_id") + ":" + t)
                    .getBytes(StandardCharsets.UTF_8)).toString());
            answer.put("code", 0).put("msg", "ok").put("data", new JSONObject().put("fp_device_id", id));
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- routes: uploads (FunUploadApi, Uploader) ----

    /** POST /api/storage/put and /share_img: multipart files, headers signed with HMAC-SHA256 of the sorted "key=value" list. */
    private byte[] storagePut(HttpExchange ex, byte[] body, String[] signedKeys, String partName) throws Exception {
        List<String> pairs = new ArrayList<>();
        for (String key : signedKeys) {
            pairs.add(key + "=" + header(ex, key));
        }
        Collections.sort(pairs);
        if (!hmacSHA256(uploadApiKey, String.join("&", pairs)).equals(header(ex, "AUTH"))) {
            throw new Refused(403, "bad AUTH");
        }
        JSONArray data = new JSONArray();
        for (Part part : multipart(ex, body)) {
            if (partName.equals(part.name) && part.filename != null) {
                String type = part.type == null ? "application/octet-stream" : part.type.split(";")[0].trim();
                data.put(new JSONObject().put("file_name", part.filename).put("file_type", type).put("url", keep(ex, part)));
            }
        }
        return json(data.length() == 0 ? answer(E_PARAM, "no " + partName + " file", null) : answer(OK, "ok", data));
    }

    /** POST /api/upload/avatar: fields account_id, channel_id, role_id, server_id, payload and the file "image". */
    private byte[] uploadAvatar(HttpExchange ex, byte[] body) throws Exception {
        String sign = md5("app_id=" + header(ex, "X-Upload-AppID") + "&timestamp=" + header(ex, "Timestamp") + "&app_key=" + avatarAppKey);
        if (!sign.equals(header(ex, "Authorization"))) {
            throw new Refused(401, "bad Authorization");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String url = null;
        for (Part part : multipart(ex, body)) {
            if ("image".equals(part.name) && part.filename != null) {
                url = keep(ex, part);
            } else {
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        log("  avatar fields: " + fields);
        return json(url == null ? answer(E_PARAM, "no image", null) : answer(OK, "ok", new JSONObject().put("url", url)));
    }

    /** GET /files/<name>: an uploaded file back. */
    private byte[] file(HttpExchange ex, byte[] body) throws Exception {
        Part part = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        if (part == null) {
            throw new Refused(404, "no such file");
        }
        ex.getResponseHeaders().set("Content-Type", part.type == null ? "application/octet-stream" : part.type);
        return part.data;
    }

    // ---- routes: help centre (KGConfig, ApiManager) ----

    /** GET {help_center}/smart | /history | /tickets (and the agreement links of get_config): a page showing its query. */
    private byte[] page(HttpExchange ex, byte[] body) throws Exception {
        String path = escape(ex.getRequestURI().getPath());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(path)
                .append("</title></head><body><h1>").append(path).append("</h1><table>");
        for (Map.Entry<String, String> q : query(ex.getRequestURI()).entrySet()) {
            html.append("<tr><td>").append(escape(q.getKey())).append("</td><td>").append(escape(q.getValue())).append("</td></tr>");
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        return html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** POST {help_center}/api/fpx/notice: JSON signed with "auth" = HMAC of k=v&... in body order; code 0 = has unread. */
    private byte[] notice(HttpExchange ex, byte[] body) throws Exception {
        JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONObject help = configs("help_center");
        StringBuilder signed = new StringBuilder();
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("auth")) {
                signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(req.opt(key));
            }
        }
        if (!help.optString("api_app_id").equals(req.optString("appId"))
                || !hmacSHA256(help.optString("api_secret_key"), signed.toString()).equals(req.optString("auth"))) {
            throw new Refused(403, "bad auth");
        }
        int count = unread.getOrDefault(req.optString("account_id"), 0);
        JSONObject data = new JSONObject().put("unread_count", count).put("scene", req.optInt("scene"));
        return json(count > 0 ? answer(OK, "has unread", data) : answer(1, "no unread", data));
    }

    // ---- routes: passport (FPAccountAPI) ----

    private JSONObject getConfig(HttpExchange ex, JSONObject req) throws Exception {
        String home = "http://" + header(ex, "Host") + base(domain("fp_account"));
        JSONArray types = new JSONArray("[101,102,13,10,16,18]");
        return answer(OK, "ok", new JSONObject().put("default_login_type", 102).put("default_mobile_csc", "1")
                .put("switch_passport_need_choose_role", false).put("mobile_csc_country_list_url", home + "/csc_list")
                .put("icon", "").put("privacy_agreement", home + "/privacy").put("user_agreement", home + "/agreement").put("tips_url", "")
                .put("show_start_new_game", true).put("show_account_delete", true).put("show_login_toast", true).put("show_device_login", true)
                .put("brand_image_url", "").put("login_support_type_list", types).put("bind_support_type_list", types)
                .put("location", new JSONObject().put("continent", "").put("country", req.optString("country_code"))));
    }

    /** Logs in the passport account that has this binding, making it when new. */
    private JSONObject loginBound(int type, JSONObject info) throws Exception {
        Passport p = passportByBind.get(type + ":" + info.optString("id"));
        boolean isNew = p == null;
        if (isNew) {
            p = new Passport();
            p.uid = ++nextUid;
            p.ctime = now();
            p.binds.put(type, info);
            passportByBind.put(type + ":" + info.optString("id"), p);
        }
        String session = token();
        passportSessions.put(session, p);
        return answer(OK, "ok", user(p, session, type, isNew));
    }

    /** Adds (or with replace, swaps) the binding of req.bind_type on the session's account. */
    private JSONObject bind(JSONObject req, JSONObject info, boolean replace) throws Exception {
        Passport p = session(req);
        int type = req.optInt("bind_type");
        Passport owner = passportByBind.get(type + ":" + info.optString("id"));
        JSONObject old = p.binds.get(type);
        if (owner != null && owner != p) {
            throw new Fail(E_BOUND, "already bound to another account");
        } else if (old != null && !replace && owner == null) {
            throw new Fail(E_PARAM, "this account already has a binding of this type");
        } else if (old != null) {
            passportByBind.remove(type + ":" + old.optString("id"));
        }
        p.binds.put(type, info);
        passportByBind.put(type + ":" + info.optString("id"), p);
        return answer(OK, "ok", user(p, req.optString("session_key"), type, false));
    }

    private JSONObject socialUnbind(HttpExchange ex, JSONObject req) throws Exception {
        Passport p = session(req);
        JSONObject old = bound(p, req.optInt("bind_type"));
        if (p.binds.size() == 1) {
            throw new Fail(E_PARAM, "the only binding of an account cannot be removed");
        }
        p.binds.remove(req.optInt("bind_type"));
        passportByBind.remove(req.optInt("bind_type") + ":" + old.optString("id"));
        return answer(OK, "ok", user(p, req.optString("session_key"), req.optInt("bind_type"), false));
    }

    /** Checks the code sent to the current phone/email binding before /api/switch_bind may replace it. */
    private JSONObject switchCheck(HttpExchange ex, JSONObject req) throws Exception {
        checkCode(req, bound(session(req), req.optInt("bind_type")).optString("id"));
        switchChecked.add(req.optString("session_key") + ":" + req.optInt("bind_type"));
        return answer(OK, "ok", null);
    }

    private JSONObject switchBind(HttpExchange ex, JSONObject req) throws Exception {
        String checked = req.optString("session_key") + ":" + req.optInt("bind_type");
        if (!switchChecked.contains(checked)) {
            throw new Fail(E_CODE, "the current binding is not verified");
        }
        JSONObject answer = bind(req, checkCode(req, target(req)), true);
        switchChecked.remove(checked);
        return answer;
    }

    private JSONObject behaviorVerify(HttpExchange ex, JSONObject req) throws Exception {
        JSONObject verify = req.optJSONObject("verify_data");
        if (verify == null || verify.optString("rid").isEmpty() || !"sm".equals(req.optString("captcha_channel"))) {
            throw new Fail(E_PARAM, "captcha not passed");
        }
        return answer(OK, "ok", null);
    }

    /** The stand-in carrier resolves a one-tap token to the phone number it names: the token is the number. */
    private JSONObject mobileQuickLogin(HttpExchange ex, JSONObject req) throws Exception {
        String mobile = req.optString("mobile_quick_login_token");
        if (mobile.isEmpty()) {
            throw new Fail(E_PARAM, "no mobile_quick_login_token");
        }
        return loginBound(PHONE, new JSONObject().put("id", mobile).put("name", mobile).put("email", ""));
    }

    /** "Sends" a verification code: prints it and keeps it for lastCode(target). */
    private JSONObject sendCode(String target) throws Exception {
        if (target.isEmpty()) {
            throw new Fail(E_PARAM, "no target");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
        codes.put(target, code);
        lastCode = code;
        log("  verification code for " + target + ": " + code);
        return answer(OK, "ok", null);
    }

    /** Checks req.code against the code sent to target; returns the phone/email binding info of target. */
    private JSONObject checkCode(JSONObject req, String target) throws Exception {
        if (target.isEmpty() || !req.optString("code").equals(codes.get(target))) {
            throw new Fail(E_CODE, "wrong verification code");
        }
        boolean phone = req.optInt("bind_type") == PHONE;
        return new JSONObject().put("id", target).put("name", phone && req.has("csc") ? "+" + req.optString("csc") + " " + target : target)
                .put("email", phone ? "" : target);
    }

    /** The social binding info of a social login/bind; the stand-in cannot ask the provider, it only needs an id and a token. */
    private static JSONObject social(JSONObject req) throws Exception {
        if (req.optString("social_id").isEmpty() || req.optString("access_token").isEmpty()) {
            throw new Fail(E_PARAM, "social auth missing");
        }
        return new JSONObject().put("id", req.optString("social_id")).put("name", req.optString("social_name"))
                .put("email", req.optString("social_email"));
    }

    private static String target(JSONObject req) {
        return req.optInt("bind_type") == PHONE ? req.optString("mobile") : req.optString("email");
    }

    private Passport session(JSONObject req) throws Fail {
        Passport p = passportSessions.get(req.optString("session_key"));
        if (p == null) {
            throw new Fail(E_SESSION, "session expired");
        }
        return p;
    }

    private static JSONObject bound(Passport p, int type) throws Fail {
        JSONObject info = p.binds.get(type);
        if (info == null) {
            throw new Fail(E_NO_BIND, "no binding of this type");
        }
        return info;
    }

    /** The FPUser fields (FPUser.parseFromResponseBodyData). */
    private static JSONObject user(Passport p, String session, int type, boolean isNew) throws Exception {
        JSONArray binds = new JSONArray();
        for (Map.Entry<Integer, JSONObject> b : p.binds.entrySet()) {
            binds.put(new JSONObject().put("bind_type", b.getKey()).put("bind_display_name", b.getValue().optString("name")).put("bind_info", b.getValue()));
        }
        JSONObject shown = p.binds.containsKey(type) ? p.binds.get(type) : p.binds.values().iterator().next();
        return new JSONObject().put("fp_uid", p.uid).put("session_key", session).put("session_key_timeout", now() + 30 * 86400L)
                .put("is_new", isNew).put("ctime", p.ctime).put("bind_display_name", shown.optString("name"))
                .put("user_display_name", "FP" + p.uid).put("bind_infos", binds);
    }

    // ---- routes: FPX account (FPXAPI) and FPX platform (PlatformApi) ----

    /** Guests are kept per device (device_uuid, which startNewGame refreshes). */
    private JSONObject deviceLogin(HttpExchange ex, JSONObject req) throws Exception {
        FpxAccount a = fpxByDevice.get(device(req));
        boolean isNew = a == null;
        return answer(FPX_OK, "ok", fpxData(isNew ? newFpx(device(req), 0) : a, isNew));
    }

    /** Links the guest of session_key to the passport account of bind_channel_token / bind_channel_uid. */
    private JSONObject bindUpgrade(HttpExchange ex, JSONObject req) throws Exception {
        FpxAccount guest = fpxSession(req);
        Passport p = passportSessions.get(req.optString("bind_channel_token"));
        if (p == null || !String.valueOf(p.uid).equals(req.optString("bind_channel_uid"))) {
            throw new Fail(E_SESSION, "passport session expired");
        } else if (!req.optString("bind_channel_id").matches("fp_account(_cn)?")) {
            throw new Fail(E_PARAM, "unknown bind_channel_id");
        } else if (guest.passportUid != 0) {
            throw new Fail(E_PARAM, "account already bound");
        }
        FpxAccount linked = fpxByPassport.get(p.uid);
        if (linked != null) {
            return answer(E_BOUND, "the passport account is linked to another game account", fpxData(linked, false));
        }
        fpxByDevice.remove(guest.device);
        guest.passportUid = p.uid;
        fpxByPassport.put(p.uid, guest);
        return answer(FPX_OK, "ok", fpxData(guest, false));
    }

    /** A new guest for the (refreshed) device_uuid of a known session. */
    private JSONObject startNewGame(HttpExchange ex, JSONObject req) throws Exception {
        fpxSession(req);
        return answer(FPX_OK, "ok", fpxData(newFpx(device(req), 0), true));
    }

    /** POST {account}/api/login_verify {channel_uid, session_key}: the game account of a passport login. */
    private JSONObject loginVerify(HttpExchange ex, JSONObject req) throws Exception {
        Passport p = passportSessions.get(req.optString("session_key"));
        if (p == null || !String.valueOf(p.uid).equals(req.optString("channel_uid"))) {
            throw new Fail(E_SESSION, "passport session expired");
        }
        FpxAccount a = fpxByPassport.get(p.uid);
        return answer(FPX_OK, "ok", fpxData(a == null ? newFpx(null, p.uid) : a, a == null));
    }

    private JSONObject createOrder(HttpExchange ex, JSONObject req) throws Exception {
        JSONObject product = null;
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).optString("product_id").equals(req.optString("product_id"))) {
                product = products.getJSONObject(i);
            }
        }
        if (product == null || !sameAmount(product.optString("amount"), req.optString("amount"))) {
            throw new Fail(E_PARAM, "unknown product or wrong amount");
        }
        String orderId = "SO" + System.currentTimeMillis() + ++nextOrder;
        JSONObject order = new JSONObject(req.toString()).put("order_id", orderId).put("status", "created")
                .put("channel_product_id", product.optString("channel_product_id")).put("currency", product.optString("currency"));
        orders.put(orderId, order);
        return answer(FPX_OK, "ok", new JSONObject().put("order_id", orderId).put("currency", product.optString("currency")));
    }

    /** Accepts a Google purchase of the order's product, made for this order of this account, once per purchase token. */
    private JSONObject verifyOrder(HttpExchange ex, JSONObject req) throws Exception {
        JSONObject order = orders.get(req.optString("order_id"));
        JSONObject channel = req.optJSONObject("channel_data");
        JSONObject purchase = new JSONObject(channel == null ? "{}" : channel.optString("purchase_data", "{}"));
        String token = purchase.optString("purchaseToken");
        if (order == null || channel == null || !"google".equals(req.optString("pay_channel")) || channel.optString("data_signature").isEmpty() || token.isEmpty()
                || !order.optString("account_id").equals(req.optString("account_id"))
                || !order.optString("channel_product_id").equals(purchase.optString("productId"))
                || !order.optString("order_id").equals(purchase.optString("obfuscatedAccountId", order.optString("order_id")))
                || !token.equals(order.optString("purchase_token", token))) {
            if (order != null) order.put("refused", order.optInt("refused") + 1);
            throw new Fail(E_PARAM, "purchase does not match the order");
        }
        order.put("status", "paid").put("purchase_token", token);
        return answer(FPX_OK, "ok", null);
    }

    private FpxAccount newFpx(String device, long passportUid) {
        FpxAccount a = new FpxAccount();
        a.fpid = ++nextFpid;
        a.ctime = now();
        a.device = device;
        a.passportUid = passportUid;
        if (device != null) {
            fpxByDevice.put(device, a);
        } else {
            fpxByPassport.put(passportUid, a);
        }
        return a;
    }

    private FpxAccount fpxSession(JSONObject req) throws Fail {
        FpxAccount a = fpxSessions.get(req.optString("session_key"));
        if (a == null) {
            throw new Fail(E_SESSION, "session expired");
        }
        return a;
    }

    /** The FPXUserData fields, with a new session and ticket. */
    private JSONObject fpxData(FpxAccount a, boolean isNew) throws Exception {
        String session = token();
        fpxSessions.put(session, a);
        return new JSONObject().put("channel_uid", a.passportUid != 0 ? String.valueOf(a.passportUid) : a.device)
                .put("account_id", String.valueOf(a.fpid)).put("ticket", token()).put("current_fpid", a.fpid)
                .put("is_new", isNew).put("is_formal", a.passportUid != 0).put("session_key", session)
                .put("account_create_ts", a.ctime).put("delete_time_left", 0).put("fpid_list", new JSONArray().put(a.fpid));
    }

    private static String device(JSONObject req) {
        return req.optString("device_uuid").isEmpty() ? req.optString("device_id") : req.optString("device_uuid");
    }

    private static boolean sameAmount(String a, String b) {
        try {
            return new java.math.BigDecimal(a).compareTo(new java.math.BigDecimal(b)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- routes: privacy (PrivacyInternal, FPPrivacy) ----

    private volatile int privacyVersion = 1;

    /** Sets the policy version (id) /api/privacy/privacy answers (1 by default); a higher one asks for consent again. */
    public void setPrivacyVersion(int id) {
        privacyVersion = id;
    }

    /** Sets the domain of a service in the servers /api/config answers (the routes of this server stay where they are). */
    public void setRemoteServer(String service, String domain) throws Exception {
        config.getJSONObject("servers").getJSONObject(service).put("domain", domain);
    }

    /** POST {privacy}/api/privacy/privacy {app_id, pkg_channel, os, lang, company_id}, plain JSON: the policy version and links, code 0. */
    private byte[] privacyVersion(HttpExchange ex, byte[] body) throws Exception {
        JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        log("  request: " + req);
        if (!config.optString("app_id").equals(req.optString("app_id"))) {
            return json(answer(E_PARAM, "unknown app_id", null));
        }
        String pages = "http://" + header(ex, "Host") + base(domain("privacy")) + "/policy/";
        String query = "?lang=" + req.optString("lang") + "&company_id=" + req.optString("company_id");
        JSONObject data = new JSONObject().put("id", privacyVersion);
        for (String type : new String[]{"privacy", "user", "children", "third", "secrecy"}) {
            data.put(type + "_agreement_link", pages + type + "_agreement" + query);
        }
        return json(answer(OK, "ok", data));
    }

    /** GET {privacy}?app_id&...&session_key: the delete-account page of the game account of session_key. */
    private byte[] deleteAccountPage(HttpExchange ex, byte[] body) throws Exception {
        String root = base(domain("privacy"));
        if (!ex.getRequestURI().getPath().equals(root.isEmpty() ? "/" : root)) {
            throw new Refused(404, "no route");
        }
        String session = query(ex.getRequestURI()).getOrDefault("session_key", "");
        FpxAccount a = fpxSessions.get(session);
        String text = a == null ? "<p>The session has expired: log in again to delete your account.</p>"
                : "<p>Account " + a.fpid + " and all its game data will be deleted. This cannot be undone.</p>"
                + "<a id=\"confirm\" href=\"" + root + "/delete_account/confirm?session_key=" + escape(session) + "\">Delete my account</a> ";
        return html(ex, "Delete account", text + "<a id=\"cancel\" href=\"fp_closeH5View\">Cancel</a>");
    }

    /** GET {privacy}/delete_account/confirm?session_key: deletes the game account, whose sessions no longer log in; its link holds deleteAccountSuccess. */
    private byte[] deleteAccountConfirm(HttpExchange ex, byte[] body) throws Exception {
        FpxAccount a = fpxSessions.get(query(ex.getRequestURI()).getOrDefault("session_key", ""));
        if (a == null) {
            throw new Refused(403, "session expired");
        }
        fpxSessions.values().removeIf(x -> x == a);
        fpxByDevice.values().removeIf(x -> x == a);
        fpxByPassport.values().removeIf(x -> x == a);
        log("  deleted account " + a.fpid);
        String root = base(domain("privacy"));
        return html(ex, "Account deleted", "<p>Account " + a.fpid + " has been deleted.</p>"
                + "<a id=\"done\" href=\"" + (root.isEmpty() ? "/" : root) + "?deleteAccountSuccess=1\">OK</a>");
    }

    private static byte[] html(HttpExchange ex, String title, String body) {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- routes: echo (KGHttp) ----

    private final List<String> echoed = new CopyOnWriteArrayList<>();

    /** The requests /echo has answered, "METHOD uri" each, oldest first. */
    public List<String> getEchoed() {
        return echoed;
    }

    /**
     * Any method on /echo: JSON {method, query, type, body} of the request, or for multipart its parts {name, size,
     * text or filename}; gzip when the request accepts it. /echo/<status> refuses with that HTTP status.
     */
    private byte[] echo(HttpExchange ex, byte[] body) throws Exception {
        echoed.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        String path = ex.getRequestURI().getPath();
        if (path.matches("/echo/\\d{3}")) {
            throw new Refused(Integer.parseInt(path.substring(6)), "echo refused");
        }
        String type = header(ex, "Content-Type");
        JSONObject answer = new JSONObject().put("method", ex.getRequestMethod())
                .putOpt("query", ex.getRequestURI().getRawQuery()).put("type", type);
        if (type.startsWith("multipart/")) {
            JSONArray parts = new JSONArray();
            for (Part part : multipart(ex, body)) {
                parts.put(new JSONObject().put("name", part.name).put("size", part.data.length).putOpt("filename", part.filename)
                        .putOpt("text", part.filename == null ? new String(part.data, StandardCharsets.UTF_8) : null));
            }
            answer.put("parts", parts);
        } else {
            answer.put("body", new String(body, StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (!header(ex, "Accept-Encoding").contains("gzip")) {
            return json(answer);
        }
        ex.getResponseHeaders().set("Content-Encoding", "gzip");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json(answer));
        }
        return out.toByteArray();
    }

    // ---- plumbing ----

    /** Wraps an Api in the sealing of FPRequestHelper / FunRequestHelper: Base64(AES-CBC) bodies both ways, AUTH = HMAC of the plain request. */
    private Route sealed(String key, String iv, String secret, Api api) {
        return (ex, body) -> {
            String plain = new String(aes(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
            log("  request: " + plain);
            requests.add(ex.getRequestURI().getPath() + " " + plain);
            if (!hmacSHA256(secret, plain).equals(header(ex, "AUTH"))) {
                throw new Refused(401, "bad AUTH");
            }
            JSONObject answer = nextAnswers.remove(ex.getRequestURI().getPath());
            try {
                answer = answer != null ? answer : api.handle(ex, new JSONObject(plain));
            } catch (Fail f) {
                answer = answer(f.code, f.getMessage(), null);
            }
            log("  answer: " + answer);
            return Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, key, iv, answer.toString().getBytes(StandardCharsets.UTF_8)));
        };
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            Route route = routes.getOrDefault(path, routes.get(path.substring(0, path.lastIndexOf('/') + 1)));
            if (route == null) {
                throw new Refused(404, "no route");
            }
            out = route.handle(ex, readAll(ex.getRequestBody()));
        } catch (Refused r) {
            status = r.status;
            out = r.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + (status == 200 ? "" : " " + new String(out, StandardCharsets.UTF_8)));
        if (status != 200 || !ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void log(String line) {
        System.out.println("[StubServer] " + line);
    }

    private String domain(String service) {
        JSONObject s = config.optJSONObject("servers").optJSONObject(service);
        return s == null ? "" : s.optString("domain");
    }

    private JSONObject configs(String service) {
        JSONObject s = config.optJSONObject("servers").optJSONObject(service);
        JSONObject c = s == null ? null : s.optJSONObject("configs");
        return c == null ? new JSONObject() : c;
    }

    /** The path part of a configured base URL, without a trailing slash ("" for the root). */
    private static String base(String url) {
        String path = url.isEmpty() ? "" : URI.create(url).getPath();
        return path == null ? "" : path.replaceAll("/+$", "");
    }

    /** A request header, "" when absent (the JDK server matches names in any case). */
    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /** The parts of a multipart/form-data body (the boundary from Content-Type; part headers with or without a space after ':'). */
    private static List<Part> multipart(HttpExchange ex, byte[] body) {
        String type = header(ex, "Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        for (int at = all.indexOf(boundary); at >= 0 && !all.startsWith("--", at + boundary.length()); ) {
            int end = all.indexOf("\r\n" + boundary, at + boundary.length());
            int split = all.indexOf("\r\n\r\n", at);
            if (end < 0 || split < 0 || split > end) {
                break;
            }
            Part part = new Part();
            String head = new String(all.substring(at + boundary.length(), split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            for (String line : head.trim().split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (line.toLowerCase().startsWith("content-type:")) {
                    part.type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            part.data = all.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
            at = end + 2;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    /** Keeps an uploaded file in memory; returns the URL this server serves it under. */
    private String keep(HttpExchange ex, Part part) {
        String name = files.size() + 1 + "-" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, part);
        return "http://" + header(ex, "Host") + "/files/" + name;
    }

    private static JSONObject answer(int code, String msg, Object data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data);
    }

    private static byte[] json(JSONObject answer) {
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static byte[] aes(int mode, String key, String iv, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(input);
    }

    /** Base64 HMAC-SHA256; "" for an empty secret, as FunEncrypt gives when the key is refused. */
    private static String hmacSHA256(String secret, String input) throws Exception {
        if (secret.isEmpty()) {
            return "";
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(String input) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
