/*
 * Stands in for the account server (sign-in service) the account SDK talks to: SMS/voice login
 * codes, login and register by SMS code, phone + password, email + password (with email codes),
 * carrier one-tap tokens, platform tokens, device passwords and SSO tokens; token refresh and
 * logout; phone bind/verify; login-method lookup; client config (the platforms and platform row
 * a test sets; none by default); statistics events (answered, not kept). One HTTP server on this
 * machine; the SDK reaches it through the setting
 * "account.api.host" (system property, e.g. http://127.0.0.1:8712). It keeps the users, codes
 * and tokens it issued and answers {meta{code,msg}, response} from them. The codes it "sends"
 * are read with lastCode().
 */
package com.renvozo.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AccountStandInServer {
    public static final int CODE_WRONG_VERIFY_CODE = 20162;
    public static final int CODE_NO_PASSWORD = 21304;
    public static final int CODE_WRONG_PASSWORD = 21407;
    public static final int CODE_TOKEN_INVALID = 10109;
    public static final int CODE_BAD_REQUEST = 10001;
    public static final int CODE_NOT_FOUND = 404;

    private static final long TOKEN_LIFE_S = 30L * 24 * 60 * 60;
    private static final long REFRESH_LIFE_S = 180L * 24 * 60 * 60;

    /** A user the server keeps. */
    public static final class User {
        public long id;
        public String screenName;
        public String avatar = "";
        public String phoneCc;
        public String phone;
        public String email;
        public String password;
        public String devicePassword;
    }

    private final HttpServer server;
    private final String baseUrl;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUid = new AtomicLong(100001);

    private final Map<Long, User> users = new ConcurrentHashMap<>();
    /** "cc:phone" or "email" -> the last code issued. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** access token -> uid; refresh token -> uid. */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    /** platform + ":" + platform token -> uid. */
    private final Map<String, Long> platformAccounts = new ConcurrentHashMap<>();

    private AccountStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the server (port 0 picks a free one). */
    public static AccountStandInServer start(int port) throws IOException {
        return new AccountStandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        AccountStandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8712);
        System.out.println("account stand-in at " + s.baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what a test reads or sets (token expiry times are in seconds) ----

    /** The last code "sent" to the phone (area code without "+") or email; null when none. */
    public String lastCode(String phoneCcOrEmail, String phone) {
        return codes.get(phone == null ? phoneCcOrEmail : key(phoneCcOrEmail, phone));
    }

    public User userByPhone(String phoneCc, String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone) && norm(phoneCc).equals(norm(u.phoneCc))) return u;
        }
        return null;
    }

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email == null ? "" : u.email)) return u;
        }
        return null;
    }

    /** Adds a user with a phone and, if given, a password (plain, as the server keeps it). */
    public synchronized User addUser(String phoneCc, String phone, String password) {
        User u = newUser();
        u.phoneCc = norm(phoneCc);
        u.phone = phone;
        u.password = password;
        return u;
    }

    public boolean isTokenValid(String accessToken) {
        return accessToken != null && accessTokens.containsKey(accessToken);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            JsonObject answer = route(path, p, ex.getRequestHeaders().getFirst("Access-Token"));
            send(ex, answer);
        } catch (Exception e) {
            send(ex, fail(500, String.valueOf(e)));
        }
    }

    private JsonObject route(String path, Map<String, String> p, String token) throws Exception {
        switch (path) {
            case "/common/login_verify_code.json":
            case "/common/voice_verify_code.json":
            case "/common/verify_code.json":
            case "/common/text_verify_code.json":
            case "/account/send_verify_code.json":
                return sendPhoneCode(p);
            case "/common/send_email_verify_code.json":
                return sendEmailCode(p);
            case "/oauth/access_token.json":
                return accessToken(p);
            case "/common/web_auth.json":
                return webAuth();
            case "/oauth/web_token.json":
                return webToken(token);
            case "/account/create.json":
                return createAccount(p);
            case "/qr_code/scan.json":
                return scanQrCode(p, token);
            case "/oauth/refresh_token.json":
                return refresh(p);
            case "/account/active_app":
                return activeApp(p, token);
            case "/common/is_password_strong.json":
                return passwordStrength(p);
            case "/common/is_phone_registered.json":
                return isPhoneRegistered(p);
            case "/account/bind_phone.json":
                return bindPhone(p, token);
            case "/account/unbind_phone.json":
                return unbindPhone(p, token);
            case "/common/check_verify_code.json":
                return checkVerifyCode(p);
            case "/account/login_method_list.json":
                return loginMethods(p);
            case "/account/user_status.json":
            case "/account/get_user_status":
                return userStatus(p);
            case "/log_off/result.json":
                return logOffResult(p);
            case "/init.json":
            case "/statistics/event.json":
                return ok(new JsonObject());
            case "/common/client_config.json":
                return clientConfig();
            case "/sso/check_access_token.json":
                return ssoCheck(p);
            case "/sso/access_token.json":
                return ssoLogin(p);
            case "/sso/package_names.json":
                return ssoPackages();
            case "/account/check_device_login_pwd.json":
                return checkDevicePassword(p);
            default:
                return fail(CODE_NOT_FOUND, "no such API: " + path);
        }
    }

    private JsonObject sendPhoneCode(Map<String, String> p) {
        String cc = norm(p.get("phone_cc"));
        String phone = p.get("phone");
        if (cc.isEmpty() || phone == null || phone.isEmpty()) {
            return fail(CODE_BAD_REQUEST, "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key(cc, phone), code);
        System.out.println("[account stand-in] code for +" + cc + " " + phone + ": " + code);
        return ok(new JsonObject());
    }

    private JsonObject sendEmailCode(Map<String, String> p) {
        String email = p.get("email");
        if (email == null || !email.contains("@")) {
            return fail(CODE_BAD_REQUEST, "邮箱格式不正确");
        }
        // email codes are four digits (the verify page completes at four)
        String code = String.format("%04d", random.nextInt(10_000));
        codes.put(email.toLowerCase(), code);
        System.out.println("[account stand-in] code for " + email + ": " + code);
        return ok(new JsonObject());
    }

    /** Takes the code (one use). */
    private boolean takeCode(String key, String code) {
        String issued = codes.get(key);
        if (issued != null && issued.equals(code)) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    private synchronized JsonObject accessToken(Map<String, String> p) throws Exception {
        String grant = p.get("grant_type");
        if (grant == null) {
            return fail(CODE_BAD_REQUEST, "grant_type missing");
        }
        String clientId = p.get("client_id");
        switch (grant) {
            case "phone_login_by_login_verify_code": {
                String cc = norm(p.get("phone_cc"));
                String phone = p.get("phone");
                if (!takeCode(key(cc, phone), p.get("verify_code"))) {
                    return fail(CODE_WRONG_VERIFY_CODE, "验证码错误，请重新输入");
                }
                User u = userByPhone(cc, phone);
                boolean created = u == null;
                if (created) {
                    u = addUser(cc, phone, null);
                }
                return login(u, "sms", created);
            }
            case "phone": {
                String cc = norm(p.get("phone_cc"));
                User u = userByPhone(cc, p.get("phone"));
                if (u == null || u.password == null) {
                    return fail(CODE_NO_PASSWORD, "该手机号还没有设置密码，请使用验证码登录");
                }
                if (!u.password.equals(decrypt(p.get("password"), clientId))) {
                    return fail(CODE_WRONG_PASSWORD, "密码错误");
                }
                return login(u, "phone_password", false);
            }
            case "email": {
                String email = p.get("email");
                User u = email == null ? null : userByEmail(email);
                if ("1".equals(p.get("is_register"))) {
                    if (u != null) {
                        return fail(CODE_BAD_REQUEST, "该邮箱已注册");
                    }
                    // The registration waits for the emailed code: a register token stands for it.
                    String registerToken = UUID.randomUUID().toString().replace("-", "");
                    pendingRegistrations.put(registerToken, new String[]{email, decrypt(p.get("password"), clientId)});
                    JsonObject r = new JsonObject();
                    r.addProperty("register_process", true);
                    r.addProperty("need_verify_email", true);
                    r.addProperty("register_token", registerToken);
                    return ok(r);
                }
                if (u == null || u.password == null || !u.password.equals(decrypt(p.get("password"), clientId))) {
                    return fail(CODE_WRONG_PASSWORD, "邮箱或密码错误");
                }
                return login(u, "email", false);
            }
            case "phone_login_by_operators": {
                String[] parts = carrierPhone(p);
                if (parts == null) {
                    return fail(CODE_BAD_REQUEST, "一键登录失败，请使用其他方式登录");
                }
                User u = userByPhone(parts[0], parts[1]);
                boolean created = u == null;
                if (created) {
                    u = addUser(parts[0], parts[1], null);
                }
                return login(u, "quick", created);
            }
            case "external_account": {
                String platform = p.get("platform");
                String external = p.get("external_token");
                if (platform == null || external == null || external.isEmpty()) {
                    return fail(CODE_BAD_REQUEST, "授权失败");
                }
                String k = platform + ":" + external;
                Long uid = platformAccounts.get(k);
                boolean created = uid == null;
                User u;
                if (created) {
                    u = newUser();
                    platformAccounts.put(k, u.id);
                } else {
                    u = users.get(uid);
                }
                return login(u, platform, created);
            }
            case "device_login_pwd": {
                String pwd = p.get("device_login_pwd");
                for (User u : users.values()) {
                    if (pwd != null && pwd.equals(u.devicePassword)) {
                        return login(u, "history", false);
                    }
                }
                return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
            }
            default:
                return fail(CODE_BAD_REQUEST, "unsupported grant_type " + grant);
        }
    }

    /** register token -> {email, password} of a registration waiting for its email code. */
    private final Map<String, String[]> pendingRegistrations = new ConcurrentHashMap<>();
    /** QR code -> "" while waiting, else the uid that confirmed it. */
    private final Map<String, String> qrCodes = new ConcurrentHashMap<>();
    private final Map<String, String> qrApps = new ConcurrentHashMap<>();

    private synchronized JsonObject createAccount(Map<String, String> p) {
        String[] pending = pendingRegistrations.get(String.valueOf(p.get("register_token")));
        if (pending == null) {
            return fail(CODE_BAD_REQUEST, "注册已失效，请重新注册");
        }
        if (!takeCode(pending[0].toLowerCase(), p.get("verify_code"))) {
            return fail(CODE_WRONG_VERIFY_CODE, "验证码错误，请重新输入");
        }
        pendingRegistrations.remove(p.get("register_token"));
        User u = newUser();
        u.email = pending[0];
        u.password = pending[1];
        return login(u, "email", true);
    }

    /** Another device shows this QR code for the app named. */
    public String issueQrCode(String appName) {
        String code = UUID.randomUUID().toString().replace("-", "");
        qrCodes.put(code, "");
        qrApps.put(code, appName);
        return code;
    }

    /** The uid that confirmed the QR code; "" while not confirmed; null when unknown. */
    public String qrCodeUser(String code) {
        return qrCodes.get(code);
    }

    private JsonObject scanQrCode(Map<String, String> p, String token) {
        Long uid = token == null ? null : accessTokens.get(token);
        if (uid == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String code = String.valueOf(p.get("qr_code"));
        if (!qrCodes.containsKey(code)) {
            return fail(90401, "二维码已过期，请刷新后重试");
        }
        if ("2".equals(p.get("status"))) {
            qrCodes.put(code, String.valueOf(uid));
        } else if ("3".equals(p.get("status"))) {
            qrCodes.remove(code);
        }
        JsonObject r = new JsonObject();
        r.addProperty("app_name", qrApps.get(code));
        return ok(r);
    }

    /**
     * The number a carrier token vouches for: one signed by the one-tap SDK stand-in
     * ("gy." + base64(cc:number) + "." + HMAC). Null for a forged or unknown token.
     */
    private String carrierNumber(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !"gy".equals(parts[0]) || !com.g.gysdk.GYManager.sign(parts[1]).equals(parts[2])) {
            return null;
        }
        return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
    }

    /** {cc, number} of the request's carrier token ("external_token"); null for a forged or unknown token. */
    private String[] carrierPhone(Map<String, String> p) {
        String number = carrierNumber(p.get("external_token"));
        return number == null ? null : number.split(":", 2);
    }

    /** {cc, number} of the request: its carrier token's with is_operators 1 (as carrierPhone), else phone_cc and phone. */
    private String[] requestPhone(Map<String, String> p) {
        return "1".equals(p.get("is_operators")) ? carrierPhone(p) : new String[]{norm(p.get("phone_cc")), p.get("phone")};
    }

    /** The sites (host, cookie domain, client id) the account's web cookies are written for. */
    private final List<String[]> webSites = new ArrayList<>();

    public void addWebSite(String host, String domain, String clientId) {
        synchronized (webSites) {
            webSites.add(new String[]{host, domain, clientId});
        }
    }

    private JsonObject webAuth() {
        com.google.gson.JsonArray cookies = new com.google.gson.JsonArray();
        synchronized (webSites) {
            for (String[] w : webSites) {
                JsonObject c = new JsonObject();
                c.addProperty("host", w[0]);
                c.addProperty("domain", w[1]);
                c.addProperty("client_id", w[2]);
                cookies.add(c);
            }
        }
        JsonObject group = new JsonObject();
        group.add("cookies", cookies);
        com.google.gson.JsonArray data = new com.google.gson.JsonArray();
        data.add(group);
        JsonObject r = new JsonObject();
        r.add("data", data);
        return ok(r);
    }

    /** web token -> uid: the token the account H5 pages log in with. */
    private final Map<String, Long> webTokens = new ConcurrentHashMap<>();

    public Long webTokenUser(String webToken) {
        return webTokens.get(webToken);
    }

    private JsonObject webToken(String token) {
        Long uid = token == null ? null : accessTokens.get(token);
        if (uid == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String web = UUID.randomUUID().toString().replace("-", "");
        webTokens.put(web, uid);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", web);
        r.addProperty("expires_at", System.currentTimeMillis() / 1000 + TOKEN_LIFE_S);
        return ok(r);
    }

    private User newUser() {
        User u = new User();
        u.id = nextUid.getAndIncrement();
        u.screenName = "用户" + u.id;
        users.put(u.id, u);
        return u;
    }

    private JsonObject login(User u, String platform, boolean created) {
        long now = System.currentTimeMillis() / 1000;
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, u.id);
        refreshTokens.put(refresh, u.id);
        u.devicePassword = UUID.randomUUID().toString().replace("-", "");
        JsonObject r = new JsonObject();
        r.addProperty("uid", u.id);
        r.addProperty("access_token", access);
        r.addProperty("expires_at", now + TOKEN_LIFE_S);
        r.addProperty("refresh_token", refresh);
        r.addProperty("refresh_expires_at", now + REFRESH_LIFE_S);
        r.addProperty("refresh_time", now);
        r.addProperty("platform", platform);
        r.addProperty("typeEvent", created ? 2 : 1);
        r.addProperty("device_login_pwd", u.devicePassword);
        String web = UUID.randomUUID().toString().replace("-", "");
        webTokens.put(web, u.id);
        r.addProperty("webview_token", web);
        r.add("user", userJson(u));
        return ok(r);
    }

    private JsonObject userJson(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id", u.id);
        j.addProperty("screen_name", u.screenName);
        j.addProperty("avatar", u.avatar);
        if (u.phone != null) {
            j.addProperty("phone", u.phone);
            j.addProperty("phone_cc", Integer.parseInt(norm(u.phoneCc)));
        }
        if (u.email != null) {
            j.addProperty("email", u.email);
        }
        return j;
    }

    private synchronized JsonObject refresh(Map<String, String> p) {
        Long uid = refreshTokens.remove(p.get("refresh_token") == null ? "" : p.get("refresh_token"));
        if (uid == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        accessTokens.values().removeIf(v -> v.equals(uid));
        JsonObject r = login(users.get(uid), null, false).getAsJsonObject("response");
        return ok(r);
    }

    private JsonObject activeApp(Map<String, String> p, String token) {
        if ("0".equals(p.get("type")) && token != null) {
            accessTokens.remove(token);
        }
        return ok(new JsonObject());
    }

    private JsonObject passwordStrength(Map<String, String> p) throws Exception {
        String pwd = decrypt(p.get("password"), p.get("client_id"));
        boolean strong = pwd != null && pwd.length() >= 8 && pwd.matches(".*\\d.*") && pwd.matches(".*[A-Za-z].*");
        if (!strong) {
            return fail(CODE_BAD_REQUEST, "密码需至少 8 位，且包含字母和数字");
        }
        return ok(new JsonObject());
    }

    private JsonObject isPhoneRegistered(Map<String, String> p) {
        String[] phone = requestPhone(p);
        if (phone == null) {
            return fail(CODE_BAD_REQUEST, "本机号码认证失败");
        }
        User u = userByPhone(phone[0], String.valueOf(phone[1]));
        JsonObject r = new JsonObject();
        r.addProperty("is_registered", u == null ? 0 : 1);
        if (u != null) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", u.id);
            user.addProperty("screen_name", u.screenName);
            user.addProperty("avatar", u.avatar);
            r.add("user", user);
        }
        return ok(r);
    }

    private JsonObject bindPhone(Map<String, String> p, String token) {
        Long uid = token == null ? null : accessTokens.get(token);
        if (uid == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String[] number = requestPhone(p);
        if (number == null) {
            return fail(CODE_BAD_REQUEST, "本机号码认证失败");
        }
        String cc = number[0];
        String phone = number[1];
        // one-tap bind needs no code: the carrier vouches for the number
        if (!"1".equals(p.get("is_operators")) && !takeCode(key(cc, phone), p.get("verify_code"))) {
            return fail(CODE_WRONG_VERIFY_CODE, "验证码错误，请重新输入");
        }
        User other = userByPhone(cc, phone);
        if (other != null && other.id != uid) {
            return fail(CODE_BAD_REQUEST, "该手机号已绑定其他账号");
        }
        User u = users.get(uid);
        u.phoneCc = cc;
        u.phone = phone;
        JsonObject r = new JsonObject();
        r.addProperty("uid", u.id);
        r.add("user", userJson(u));
        return ok(r);
    }

    private JsonObject checkVerifyCode(Map<String, String> p) {
        if (!takeCode(key(p.get("phone_cc"), String.valueOf(p.get("phone"))), p.get("verify_code"))) {
            return fail(CODE_WRONG_VERIFY_CODE, "验证码错误，请重新输入");
        }
        return ok(new JsonObject());
    }

    private JsonObject unbindPhone(Map<String, String> p, String token) {
        Long uid = token == null ? null : accessTokens.get(token);
        if (uid == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        User u = users.get(uid);
        if (u.phone == null) {
            return fail(CODE_BAD_REQUEST, "账号未绑定手机号");
        }
        u.phone = null;
        u.phoneCc = null;
        return ok(new JsonObject());
    }

    /** The ways the account found by id or nickname (and phone) can log in. */
    private JsonObject loginMethods(Map<String, String> p) {
        User u = findForQuery(p);
        if (u == null) {
            return fail(CODE_BAD_REQUEST, "账号不存在");
        }
        JsonObject r = new JsonObject();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        if (u.phone != null) {
            JsonObject m = new JsonObject();
            m.addProperty("method", "phone");
            m.addProperty("content", "+" + u.phoneCc + " " + u.phone);
            list.add(m);
        }
        if (u.email != null) {
            JsonObject m = new JsonObject();
            m.addProperty("method", "email");
            m.addProperty("content", u.email);
            list.add(m);
        }
        r.add("method_list", list);
        r.addProperty("msg", u.screenName);
        return ok(r);
    }

    private JsonObject userStatus(Map<String, String> p) {
        User u = findForQuery(p);
        JsonObject r = new JsonObject();
        r.addProperty("exist", u == null ? 0 : 1);
        r.addProperty("log_off", 0);
        r.addProperty("log_off_audit", 0);
        return ok(r);
    }

    private JsonObject logOffResult(Map<String, String> p) {
        User u = findForQuery(p);
        JsonObject r = new JsonObject();
        r.addProperty("msg", u == null ? "账号不存在" : "账号未注销");
        return ok(r);
    }

    private User findForQuery(Map<String, String> p) {
        String uid = p.get("uid");
        String name = p.get("screen_name");
        for (User u : users.values()) {
            boolean idMatch = uid != null && uid.equals(String.valueOf(u.id));
            boolean nameMatch = name != null && name.equals(u.screenName);
            if (idMatch || nameMatch) {
                String phone = p.get("phone");
                if (phone == null || phone.equals(u.phone)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** The platforms this app offers (none set up unless a test sets them) and its login pages' platform row. */
    private volatile List<String> offeredPlatforms = new ArrayList<>();
    private volatile String platformRow;

    /**
     * Sets what the client config offers: the platforms (as the SDK names them) and the codes
     * (comma separated, in order) of every login page's platform row; a null row leaves the rows
     * to the SDK.
     */
    public void offerPlatforms(List<String> platforms, String row) {
        offeredPlatforms = new ArrayList<>(platforms);
        platformRow = row;
    }

    private JsonObject clientConfig() {
        JsonObject r = new JsonObject();
        r.add("platforms", gson.toJsonTree(offeredPlatforms));
        String row = platformRow;
        if (row != null) {
            JsonObject text = new JsonObject();
            text.addProperty("zh", row);
            text.addProperty("en", row);
            JsonObject icons = new JsonObject();
            for (String page : new String[] {"page_sms", "page_login", "page_phone", "page_email", "page_ex_login_history"}) {
                icons.add(page, text);
            }
            r.add("icon_info", icons);
        }
        return ok(r);
    }

    /** The SSO tokens sent (access_token_list: client id -> token) that are live, with their users. */
    private JsonObject ssoCheck(Map<String, String> p) {
        JsonObject r = new JsonObject();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        Map<String, String> tokens = new LinkedHashMap<>();
        String json = p.get("access_token_list");
        if (json != null) {
            JsonObject o = gson.fromJson(json, JsonObject.class);
            for (String k : o.keySet()) {
                tokens.put(k, o.get(k).getAsString());
            }
        }
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            Long uid = accessTokens.get(e.getValue());
            if (uid != null) {
                User u = users.get(uid);
                JsonObject d = new JsonObject();
                d.addProperty("uid", String.valueOf(u.id));
                d.addProperty("client_id", e.getKey());
                d.addProperty("access_token", e.getValue());
                d.addProperty("screen_name", u.screenName);
                d.addProperty("avatar", u.avatar);
                list.add(d);
            }
        }
        r.add("access_token_list", list);
        return ok(r);
    }

    private synchronized JsonObject ssoLogin(Map<String, String> p) {
        String json = p.get("check_access_token");
        JsonObject o = json == null ? null : gson.fromJson(json, JsonObject.class);
        String token = o != null && o.has("access_token") ? o.get("access_token").getAsString() : null;
        Long uid = token == null ? null : accessTokens.get(token);
        if (uid == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请使用其他方式登录");
        }
        return login(users.get(uid), "sso", false);
    }

    private final List<String> ssoPackages = new ArrayList<>();

    /** The packages of the family whose SSO entries apps may use. */
    public void setSsoPackages(List<String> packages) {
        synchronized (ssoPackages) {
            ssoPackages.clear();
            ssoPackages.addAll(packages);
        }
    }

    private JsonObject ssoPackages() {
        JsonObject r = new JsonObject();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        synchronized (ssoPackages) {
            for (String s : ssoPackages) list.add(s);
        }
        r.add("package_names", list);
        return ok(r);
    }

    private JsonObject checkDevicePassword(Map<String, String> p) {
        String pwd = p.get("device_login_pwd");
        JsonObject r = new JsonObject();
        for (User u : users.values()) {
            if (pwd != null && pwd.equals(u.devicePassword)) {
                r.addProperty("is_valid", true);
                r.addProperty("screen_name", u.screenName);
                r.addProperty("avatar", u.avatar);
                return ok(r);
            }
        }
        r.addProperty("is_valid", false);
        return ok(r);
    }

    // ---- helpers ----

    /** The SDK's password encryption undone: AES-CBC, key SHA-256 of the client id, IV first. */
    private static String decrypt(String base64, String clientId) throws Exception {
        if (base64 == null) {
            return null;
        }
        byte[] all = Base64.getDecoder().decode(base64);
        byte[] k = MessageDigest.getInstance("SHA-256").digest(String.valueOf(clientId).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    private static String norm(String cc) {
        return cc == null ? "" : cc.replace("+", "").trim();
    }

    private static String key(String cc, String phone) {
        return norm(cc) + ":" + phone;
    }

    private JsonObject ok(JsonObject response) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 0);
        meta.addProperty("msg", "");
        JsonObject all = new JsonObject();
        all.add("meta", meta);
        all.add("response", response);
        return all;
    }

    private JsonObject fail(int code, String msg) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("msg", msg);
        JsonObject all = new JsonObject();
        all.add("meta", meta);
        return all;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        parseForm(query, out);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        parseForm(bos.toString(StandardCharsets.UTF_8.name()), out);
        return out;
    }

    private static void parseForm(String s, Map<String, String> out) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            out.put(k, v);
        }
    }

    private void send(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
