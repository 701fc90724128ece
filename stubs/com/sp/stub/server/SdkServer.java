package com.sp.stub.server;

import com.sp.sdk.utils.AESEncryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the SDK's account and pay server (domain probe, config, accounts, SMS and image
 * captchas, real-name and anti-addiction, QR login, orders, announcements, web pages, the QR and
 * pay sockets). Plain HTTP on 127.0.0.1:18880, sockets on a second TLS server (self-signed; its
 * certificate is written to {@link #getTrustStore()} for javax.net.ssl.trustStore). State is kept
 * in memory; SMS codes and image captchas are printed to System.out. Orders stay unpaid until a
 * test calls {@link #markPaid(String)}.
 */
public class SdkServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18880;
    public static final String BASE = "http://" + HOST + ":" + PORT;
    public static final String TRUST_PASSWORD = "changeit";
    private static final String FIXED_IV = "1234567890123456";
    /** 5x7 digits 0-9, seven rows of 5 bits each, as hex pairs. */
    private static final String FONT = "0E11131519110E" + "040C040404040E" + "0E11010204081F" + "1F02040201110E"
            + "02060A121F0202" + "1F101E0101110E" + "0608101E11110E" + "1F010204080808" + "0E11110E11110E" + "0E11110F01020C";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        String[] p = {"/err_page/agreement.html", "用户协议", "/agreement/user.html", "用户协议",
                "/agreement/privacy.html", "隐私协议", "/agreement/children.html", "儿童隐私政策",
                "/user/voucher/index", "钱包", "/user/personal_center", "个人中心",
                "/user/personal_information_list", "个人信息收集清单", "/user/log_off", "账号注销",
                "/mall", "周边商城", "/question", "调查问卷", "/kf", "联系客服", "/m", "移动站",
                "/box/home", "社区", "/box/msg", "消息", "/wecom", "企业微信"};
        for (int i = 0; i < p.length; i += 2) PAGES.put(p[i], p[i + 1]);
    }

    private final String key;
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer wss = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final JSONObject config;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final Map<String, String> images = new HashMap<>();
    private final Map<String, JSONObject> qrcodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> notices = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> boxTokens = new HashMap<>();
    private final Set<String> activeDevices = new HashSet<>();
    private final List<Sock> sockets = new CopyOnWriteArrayList<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private File trustStore;
    private String lastImage, lastQrcode, lastOrder;
    /** /sdk/yapsw "bool": true sends channel pay to the web cashier. */
    public volatile boolean paySwitch;
    /** user/voucher/is_had_available_voucher answer for a logged-in user. */
    public volatile boolean voucher;
    /** is_holiday of the anti-addiction answer; -1: 1 on Friday, Saturday and Sunday. */
    public volatile int holiday = -1;

    private static class User {
        String name, password, phone, idCard, regImei;
        Set<String> devices = new HashSet<>();
        boolean paid;
    }

    private class Session {
        final String user, token = hex(16);
        final boolean phoneLogin;
        boolean oldPhoneOk;

        Session(String user, boolean phoneLogin) {
            this.user = user;
            this.phoneLogin = phoneLogin;
        }
    }

    private static class Order {
        String id, user, amount, product;
        boolean paid, firstPay, acked;
    }

    /** @param key the ENCRYPT_KEY in force (pupu_client_id, or pupu_test_client_id in test) */
    public SdkServer(String key) {
        this.key = key;
        JSONArray services = new JSONArray().put(BASE + "/");
        config = obj("agreement_confirmation_switch", 0, "enter_url", "", "qrcode_login", 1, "adult_verify", "0",
                "native", "1", "channel_offline", 0, "adult_verify_skip", -1, "anti_addiction", 0,
                "anti_addiction_report_mock", false, "animation_switch", 0,
                "animation_landscape", BASE + "/download/splash_landscape.mp4",
                "animation_portrait", BASE + "/download/splash_portrait.mp4", "bind_cellphone", "0",
                "buoy_gift", 1, "buoy_kefu", 1, "buoy_privacy_protocol", 1,
                "user_protocol_url", BASE + "/agreement/user.html", "privacy_protocol_url", BASE + "/agreement/privacy.html",
                "children_privacy_protocol_url", BASE + "/agreement/children.html", "customer_service", 1,
                "gm_phone", "", "gm_qq", "", "gm_qq_group", "", "gm_qq_group_key", "", "gm_url", BASE + "/kf",
                "mobile_site", BASE + "/m", "log_off_user_url", BASE + "/user/log_off", "login_swift", 0,
                "login_time_limit", 0, "login_verify_start", "21:00", "login_verify_end", "20:00",
                "oauth_login_switch", 0, "question_url", BASE + "/question", "quit_copywriting", "",
                "main_services", services, "get_services", services, "update_switch", 0,
                "sp_box", obj("api_url", BASE + "/box", "home_url", BASE + "/box/home?sdk=3", "message_url", BASE + "/box/msg?sdk=3",
                        "android_download_link", BASE + "/download/box.apk", "topic_id", "1"),
                "sp_mall", obj("home_url", BASE + "/mall"),
                "version_control", obj("latest_version", "1", "download_url", BASE + "/download/game.apk", "force_update", false));
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer(args.length > 0 ? args[0] : "spClientKey20261");
        server.start();
        if (args.length > 1) {
            Files.copy(server.getTrustStore().toPath(), Paths.get(args[1]), StandardCopyOption.REPLACE_EXISTING);
            log("trust store copied to " + args[1]);
        }
    }

    public void start() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().commonName(HOST)
                .addSubjectAlternativeName(HOST).addSubjectAlternativeName("localhost").build();
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setCertificateEntry("sdkserver", cert.certificate());
        trustStore = File.createTempFile("sdkserver", ".jks");
        trustStore.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, TRUST_PASSWORD.toCharArray());
        }
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        };
        wss.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        wss.setDispatcher(dispatcher);
        http.setDispatcher(dispatcher);
        wss.start(InetAddress.getByName(HOST), 0);
        http.start(InetAddress.getByName(HOST), PORT);
        log("http " + BASE + ", wss " + HOST + ":" + wss.getPort() + ", trust store " + trustStore
                + " (JKS, password " + TRUST_PASSWORD + ")");
    }

    public void shutdown() throws IOException {
        http.shutdown();
        wss.shutdown();
    }

    /** JKS file holding the socket server's certificate, for javax.net.ssl.trustStore. */
    public File getTrustStore() {
        return trustStore;
    }

    /** Sets one field of the /sdk/config "config" answer (bind_cellphone, adult_verify, login_time_limit...). */
    public synchronized void setConfig(String name, Object value) {
        put(config, name, value);
    }

    /** Announcement for form/item/get/model/game_announcement; type 3 is the login-dialog bar, 1 scroll, 2 dialog. */
    public synchronized void setNotice(int type, String text, String link, long startSeconds, long endSeconds) {
        notices.put(type == 3 ? "3" : "", obj("status", 1, "type", type, "notice", text, "link", link,
                "start_time", startSeconds, "end_time", endSeconds));
    }

    /** Serves data at BASE/download/name (ranged requests get 206). */
    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public synchronized void addAccount(String username, String password) {
        newUser(username, password, "");
    }

    /** The SMS code last sent to phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        String[] code = sms.get(phone);
        return code == null ? null : code[0];
    }

    public synchronized String imageCaptcha() {
        return lastImage;
    }

    public synchronized String latestQrcode() {
        return lastQrcode;
    }

    /** What a scan plus "allow" on a logged-in device does: logs username in on the QR screen. */
    public synchronized boolean authorizeQrcode(String qrcodeUid, String username) {
        JSONObject qr = qrcodes.get(qrcodeUid);
        User u = users.get(username);
        if (qr == null || qr.has("session_id") || u == null) return false;
        authorize(qrcodeUid, u);
        return true;
    }

    public synchronized String latestOrder() {
        return lastOrder;
    }

    /** The parameters of each request received on path so far (query, form, decrypted data, cookies). */
    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** Marks an unpaid order paid and pushes the result on its user's pay sockets. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return false;
        User u = users.get(o.user);
        o.paid = true;
        o.firstPay = u != null && !u.paid;
        if (u != null) u.paid = true;
        log("order " + orderId + " paid");
        JSONObject msg = res(0, "支付成功", "order_id", o.id, "amount", o.amount, "send", true, "first_pay", o.firstPay);
        for (Sock s : sockets) {
            Session session = sessions.get(s.id);
            if (!s.qr && session != null && session.user.equals(o.user)) s.ws.send(msg.toString());
        }
        return true;
    }

    private MockResponse handle(RecordedRequest r) {
        String full = r.getPath();
        int q = full.indexOf('?');
        String path = (q < 0 ? full : full.substring(0, q)).replaceAll("/{2,}", "/");
        try {
            JSONObject p = params(r, q < 0 ? "" : full.substring(q + 1));
            synchronized (this) {
                log(r.getMethod() + " " + path + " " + p);
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
                return route(path, p, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    /** Query, form fields, the decrypted (or plain) `data` payload and cookies, in one object. */
    private JSONObject params(RecordedRequest r, String query) throws Exception {
        JSONObject p = new JSONObject();
        for (String pair : (query + "&" + r.getBody().readUtf8()).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String data = p.optString("data");
        if (data.startsWith("[")) {
            JSONArray a = new JSONArray(data);
            data = AESEncryptor.decrypt(key, a.optString(1), a.optString(0));
        }
        if (data.startsWith("{")) {
            JSONObject d = new JSONObject(data);
            for (Iterator<String> it = d.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, d.get(k));
            }
        }
        String cookies = r.getHeader("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";\\s*")) {
                int i = c.indexOf('=');
                if (i > 0 && p.optString(c.substring(0, i)).isEmpty()) p.put(c.substring(0, i), c.substring(i + 1));
            }
        }
        return p;
    }

    private MockResponse route(String path, JSONObject p, RecordedRequest r) throws Exception {
        Session s = sessions.get(p.optString("session_id"));
        User u = s == null ? null : users.get(s.user);
        String imei = p.optString("device_imei");
        switch (path) {
            case "/": {
                // The domain probe always names this server's own BASE as api_url, encrypted with
                // a fresh iv each time.
                String iv = hex(8);
                return json(obj("data", AESEncryptor.encrypt(key, iv, obj("api_url", BASE).toString()), "iv", iv));
            }
            // Fixed answer whatever the request holds: the privacy and permission dialogs are
            // always on and version_code is always 0.
            case "/cabbage/start_up":
                return json(obj("code", 0, "msg", "ok", "data", obj("is_policy_show", "1", "is_permission_show", "1", "version_code", 0)));
            // Uploads get an empty 200 reply; their body is not kept beyond the parameters
            // recorded in received.
            case "/tagent/upload":
                return new MockResponse();
            case "/sdk/config":
                return enc(res(0, "ok", "config", config));
            // The advertising config is always an empty object here.
            case "/advertise/config":
                return enc(res(0, "ok", "config", new JSONObject()));
            case "/sdk/device_active":
                return enc(res(0, "ok", "send", activeDevices.add(imei)));
            case "/sdk/yapsw":
                return enc(res(0, "ok", "bool", paySwitch));
            case "/sdk/filter_data":
                return enc(res(0, "ok", "items", new JSONArray().put(obj("ext1", config.optString("channel_offline", "0")))));
            case "/login": {
                User a = users.get(p.optString("username"));
                String pw = p.optString("password");
                if (a == null) return enc(res(-1, "用户名有误"));
                boolean device = a.devices.contains(imei) && pw.equals(AESEncryptor.encrypt(key, FIXED_IV, imei));
                if (!device && (a.password.isEmpty() || !a.password.equals(pw))) return enc(res(-1, "密码错误"));
                return loggedIn(loginInfo(a, imei, false, false));
            }
            case "/register": {
                String name = p.optString("username"), pw = p.optString("password");
                if (name.isEmpty() || pw.isEmpty()) return enc(res(-1, "用户名或密码不能为空"));
                if (users.containsKey(name)) return enc(res(-101, "用户名已存在"));
                newUser(name, pw, imei);
                return enc(res(0, "注册成功", "username", name, "register", true, "send", true));
            }
            case "/login/openid/!/type/cellphone": {
                String phone = p.optString("username");
                if ("1".equals(p.optString("send_captcha"))) return enc(sendSms(phone));
                if (!checkSms(phone, p.optString("captcha"))) return enc(res(-1, "验证码错误或已过期"));
                User a = byPhone(phone);
                boolean created = a == null;
                if (created) {
                    a = newUser(users.containsKey(phone) ? "m" + phone : phone, "", imei);
                    a.phone = phone;
                }
                a.devices.add(imei);
                return loggedIn(loginInfo(a, imei, true, created));
            }
            case "/user/center/get_pass":
                return enc(getPass(p));
            case "/user/center/edit_pass": {
                String old = p.optString("old_password"), pw = p.optString("password");
                if (u == null) return enc(res(-1, "未登录"));
                if (pw.isEmpty()) return enc(res(-1, "密码不能为空"));
                if (old.isEmpty() ? !s.phoneLogin : !old.equals(u.password)) return enc(res(-1, "原密码错误"));
                u.password = pw;
                return enc(res(0, "密码修改成功"));
            }
            case "/user/center/cellphone":
                if (p.optString("captcha").isEmpty()) return enc(freePhone(u, p.optString("phone")) ? sendSms(p.optString("phone")) : res(-1, "该手机号不可绑定"));
                return enc(bind(u, p, false));
            case "/user/phone/send_bind_captcha":
            case "/user/phone/send_new_phone_captcha":
                return enc(freePhone(u, p.optString("phone")) ? sendSms(p.optString("phone")) : res(-1, "该手机号不可绑定"));
            case "/user/phone/send_user_phone_captcha":
                return enc(u != null && p.optString("phone").equals(u.phone) ? sendSms(u.phone) : res(-1, "与原绑定手机号码不一致"));
            case "/user/phone/check_user_phone_captcha":
                if (u == null || !p.optString("phone").equals(u.phone) || !checkSms(u.phone, p.optString("captcha"))) {
                    return enc(res(-1, "验证码错误"));
                }
                s.oldPhoneOk = true;
                return enc(res(0, "验证通过"));
            case "/user/phone/bind_cellphone":
                return enc(u != null && u.phone != null ? res(-1, "已绑定手机") : bind(u, p, false));
            case "/user/phone/change_cellphone":
                return enc(s == null || !s.oldPhoneOk ? res(-1, "请先验证原手机号码") : bind(u, p, true));
            case "/user/center/certification": {
                // Only the id format, its check digit and a non-empty name are tested; the name is
                // never matched against the id card as a real-name service would.
                String id = p.optString("id_card").toUpperCase();
                int age = age(id);
                if (u == null) return enc(res(-1, "未登录"));
                if (u.idCard != null) return enc(res(-1, "您已实名认证"));
                if (p.optString("name").isEmpty() || age < 0) return enc(res(-1, "姓名或身份证号码有误"));
                u.idCard = id;
                return enc(res(0, "实名认证成功", "age", age));
            }
            case "/user/center/anti_addiction":
                return enc(antiAddiction(u, p));
            case "/user/behavior_record/login":
            case "/user/behavior_record/logout":
                return enc(u == null ? res(-1, "未登录") : res(0, "ok"));
            case "/user/qrcode_auth/produce_qrcode":
                lastQrcode = hex(16);
                qrcodes.put(lastQrcode, obj("device_imei", imei));
                log("qrcode " + lastQrcode);
                return enc(res(0, "ok", "data", obj("qrcode_uid", lastQrcode, "wss_host", HOST, "wss_port", String.valueOf(wss.getPort()))));
            case "/user/qrcode_auth/verify_qrcode": {
                String uid = p.optString("qrcode_uid");
                JSONObject qr = qrcodes.get(uid);
                if (u == null) return enc(res(-1, "未登录"));
                if (qr == null || qr.has("session_id")) return enc(res(-1, "二维码已失效"));
                if (!p.optBoolean("is_auth")) return enc(res(0, "扫码成功"));
                authorize(uid, u);
                return enc(res(0, "授权成功"));
            }
            // The cp value names the account, and no channel credential is checked before the
            // session is made.
            case "/game/combine_sdk/login": {
                JSONObject info = channelLogin(p.optString("cp"), imei);
                JSONObject user = info.getJSONObject("user");
                return loggedIn(info.put("username", user.get("username")).put("token", user.get("token")));
            }
            case "/sdk/valid_user":
                return json(res(u == null ? -1 : 0, u == null ? "未登录" : "ok"));
            // Entering the game is always acknowledged with send true, and nothing about it is
            // stored.
            case "/sdk/enter_game":
                return enc(res(0, "ok", "send", true));
            case "/WeCom/LeBianPrivateSphere/mini_program_url":
            case "/WeCom/LeBianPrivateSphere/customer_service_mini_program_url": {
                String name = p.optString("username");
                if (name.isEmpty()) return enc(res(-1, "未登录"));
                return enc(res(0, "ok", "data", obj("openlink", BASE + "/wecom?username=" + name + "&game_id=" + p.optString("game_id"))));
            }
            case "/pay/order/submit": {
                if (u == null) return page("收银台", "<p>未登录,请重新登录</p>");
                if (amount(p) <= 0) return page("收银台", "<p>金额有误</p>");
                Order o = order(u.name, p);
                return page("收银台", "<p>订单号: " + o.id + "</p><p>商品: " + esc(o.product) + "</p><p>金额: ¥"
                        + esc(o.amount) + "</p><p>状态: 待支付</p>");
            }
            case "/game/combine_sdk/pay":
                return enc(channelPay(u != null ? u : users.get(p.optString("username")), p));
            case "/pay/order/get_push_orders": {
                if (u == null) return enc(res(-1, "未登录"));
                JSONArray list = new JSONArray();
                for (Order o : orders.values()) {
                    if (o.user.equals(u.name) && o.paid && !o.acked) {
                        list.put(obj("order_id", o.id, "send", true, "first_pay", o.firstPay, "amount", o.amount));
                    }
                }
                return enc(res(0, "ok", "data", list));
            }
            // The pay log is acknowledged and not kept beyond received; the reply is encrypted
            // only when the request carried data.
            case "/sdk/callback_pay_log":
                return p.has("data") ? enc(res(0, "ok")) : json(res(0, "ok"));
            case "/pay/order/sdk_query": {
                Order last = null;
                for (Order o : orders.values()) if (u != null && o.user.equals(u.name)) last = o;
                if (last == null) return enc(res(-1, "没有订单"));
                return enc(res(0, "ok", "order_id", last.id, "amount", last.amount, "result", last.paid ? "1" : "0"));
            }
            case "/form/item/get/model/game_announcement": {
                JSONObject n = notices.get("3".equals(p.optString("type")) ? "3" : "");
                return json(obj("data", n == null ? obj("status", 0) : n));
            }
            case "/user/voucher/is_had_available_voucher":
                return json(res(u == null ? -1 : 0, u == null ? "未登录" : "ok", "is_had_available_voucher", u != null && voucher));
            case "/index/captcha": {
                String id = hex(8);
                lastImage = digits(4);
                images.put(id, lastImage);
                log("image captcha " + id + ": " + lastImage);
                return new MockResponse().setHeader("Content-Type", "image/png")
                        .addHeader("Set-Cookie", "captcha_id=" + id + "; Path=/").setBody(new Buffer().write(png(lastImage)));
            }
            case "/box/api/v1/login/sp_session": {
                if (u == null) return json(res(-1, "未登录"));
                String token = hex(16);
                boxTokens.put(token, u.name);
                // The avatar is always empty and the nickname is always the username.
                return json(res(0, "ok", "access_token", token, "user", obj("avatar", "", "nickname", u.name)));
            }
            case "/box/api/v1/auth/refresh": {
                String auth = r.getHeader("Authorization");
                String name = auth == null ? null : boxTokens.remove(auth.replaceFirst("^Bearer ", ""));
                if (name == null) return json(res(-1, "token无效"));
                String token = hex(16);
                boxTokens.put(token, name);
                return json(res(0, "ok", "access_token", token));
            }
            case "/pay/order/socket_connect":
            case "/user/qrcode_auth/socket_connect": {
                boolean qr = path.startsWith("/user");
                return new MockResponse().withWebSocketUpgrade(new Sock(qr, p.optString(qr ? "qrcode_uid" : "session_id")));
            }
            default:
                break;
        }
        if (path.startsWith("/login/open_auth/!/platform/")) {
            return loggedIn(channelLogin(path.substring(path.lastIndexOf('/') + 1), imei));
        }
        if (path.startsWith("/pay/open_auth/order/!/platform/")) return enc(channelPay(u, p));
        if (path.startsWith("/download/")) return download(files.get(path.substring(10)), r.getHeader("Range"));
        // Gift pages always say there are no gifts to claim.
        if (path.startsWith("/game_gift/card/list/game_id/")) {
            return page("礼包", "<p>游戏 " + esc(path.substring(29)) + " 的礼包</p><p>暂无可领取的礼包</p>");
        }
        if (path.equals("/user/log_off") && "POST".equals(r.getMethod()) && u != null) {
            users.remove(u.name);
            sessions.values().removeIf(x -> x.user.equals(u.name));
            log("account " + u.name + " deleted");
            return page("账号注销", "<p>账号已注销</p><script>spsdk.accLogout('" + u.name + "')</script>");
        }
        if (PAGES.containsKey(path)) return page(PAGES.get(path), userPage(path, u, p.optString("session_id")));
        log("no handler for " + path);
        return new MockResponse().setResponseCode(404);
    }

    private String userPage(String path, User u, String sid) {
        if (u == null) return "<p>未登录</p>";
        String info = "<p>账号: " + esc(u.name) + "</p><p>手机: " + mask(u.phone, 3) + "</p><p>实名: "
                + (u.idCard == null ? "未认证" : mask(u.idCard, 4)) + "</p>";
        if (path.equals("/user/voucher/index")) return info + "<p>" + (voucher ? "有可用代金券" : "暂无可用代金券") + "</p>";
        if (path.equals("/user/personal_center")) {
            return info + "<button onclick=\"spsdk.onJsClick('{&quot;type&quot;:&quot;1&quot;}')\">撤回同意</button>"
                    + "<button onclick=\"spsdk.onJsClick('{&quot;type&quot;:&quot;2&quot;}')\">下载个人信息副本</button>";
        }
        if (path.equals("/user/log_off")) {
            return info + "<form method=\"post\"><input type=\"hidden\" name=\"session_id\" value=\"" + esc(sid)
                    + "\"><button type=\"submit\">确认注销</button></form>";
        }
        return info;
    }

    private JSONObject getPass(JSONObject p) {
        User a = users.get(p.optString("username"));
        if (a == null) return res(-1, "账号不存在");
        if (a.phone == null) return res(-1, "该账号未绑定手机,请联系客服");
        switch (p.optString("step")) {
            case "0":
                String id = p.optString("captcha_id"), answer = p.optString("captcha");
                if (!images.containsKey(id)) {
                    for (Map.Entry<String, String> e : images.entrySet()) if (e.getValue().equals(answer)) id = e.getKey();
                }
                if (answer.isEmpty() || !answer.equals(images.remove(id))) return res(-1, "图片验证码错误");
                return res(0, "验证通过");
            case "1":
                return sendSms(a.phone);
            case "2":
                if (p.optString("password").isEmpty()) return res(-1, "密码不能为空");
                if (!checkSms(a.phone, p.optString("code"))) return res(-1, "验证码错误或已过期");
                a.password = p.optString("password");
                return res(0, "密码修改成功");
            default:
                return res(-1, "参数错误");
        }
    }

    private JSONObject antiAddiction(User u, JSONObject p) {
        if (u == null) return res(-1, "未登录");
        if (u.idCard == null) return res(-1, "您还未实名认证,请先完成实名认证");
        int age = age(u.idCard);
        double amount = amount(p);
        String limit = age >= 18 || amount <= 0 ? null : age < 8 ? "未满8周岁的用户不能充值"
                : age < 16 && amount > 50 ? "未满16周岁的用户单次充值不能超过50元"
                : amount > 100 ? "未满18周岁的用户单次充值不能超过100元" : null;
        if (limit != null) return res(-1, limit);
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        // No public-holiday calendar is used: unless holiday is set, only the weekday decides.
        int isHoliday = holiday >= 0 ? holiday : day.getValue() >= DayOfWeek.FRIDAY.getValue() ? 1 : 0;
        return res(0, age >= 18 ? "已成年" : "未成年", "is_adult", age >= 18 ? 1 : 0, "age", age,
                "is_holiday", isHoliday, "current_date", LocalDate.now().toString());
    }

    /**
     * The name is cp plus the hex hash of device_imei, so the same cp and device always reach the
     * same account, with no channel token checked.
     */
    private JSONObject channelLogin(String cp, String imei) throws JSONException {
        String name = cp + "_" + Integer.toHexString(imei.hashCode());
        boolean created = !users.containsKey(name);
        User a = created ? newUser(name, "", imei) : users.get(name);
        return loginInfo(a, imei, false, created).put("is_register", created);
    }

    private JSONObject channelPay(User u, JSONObject p) {
        if (u == null) return res(-1, "未登录");
        if (amount(p) <= 0) return res(-1, "金额有误");
        Order o = order(u.name, p);
        return res(0, "下单成功", "order_id", o.id, "amount", amount(p));
    }

    private Order order(String user, JSONObject p) {
        Order o = new Order();
        o.id = "SP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + orders.size());
        o.user = user;
        o.amount = p.optString("amount");
        o.product = p.optString("product");
        orders.put(o.id, o);
        lastOrder = o.id;
        log("order " + o.id + " for " + user + ": " + o.amount + " " + o.product + ", unpaid");
        return o;
    }

    private void authorize(String uid, User u) {
        JSONObject info = loginInfo(u, qrcodes.get(uid).optString("device_imei"), false, false);
        qrcodes.put(uid, info);
        for (Sock s : sockets) if (s.qr && s.id.equals(uid)) s.notifyLogin();
    }

    private JSONObject loginInfo(User u, String imei, boolean phoneLogin, boolean created) {
        Session s = new Session(u.name, phoneLogin);
        String sid = hex(16);
        sessions.put(sid, s);
        log("login " + u.name + ", session " + sid);
        return res(0, "登录成功", "session_id", sid, "timestamp", now(), "register_device", imei.equals(u.regImei),
                "register", created, "send", true, "user", obj("username", u.name, "token", s.token,
                        "id_card", mask(u.idCard, 4), "phone", mask(u.phone, 3), "wss_host", HOST, "wss_port", String.valueOf(wss.getPort())));
    }

    private MockResponse loggedIn(JSONObject info) {
        return enc(info).addHeader("Set-Cookie", "session_id=" + info.optString("session_id") + "; Path=/");
    }

    private User newUser(String name, String password, String imei) {
        User u = new User();
        u.name = name;
        u.password = password;
        u.regImei = imei;
        if (!imei.isEmpty()) u.devices.add(imei);
        users.put(name, u);
        log("account " + name + " registered");
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private boolean freePhone(User u, String phone) {
        return u != null && byPhone(phone) == null;
    }

    private JSONObject bind(User u, JSONObject p, boolean change) {
        String phone = p.optString("phone");
        if (!freePhone(u, phone)) return res(-1, "该手机号不可绑定");
        if (!checkSms(phone, p.optString("captcha"))) return res(-1, "验证码错误或已过期");
        u.phone = phone;
        return res(0, change ? "换绑成功" : "绑定成功");
    }

    private JSONObject sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) return res(-1, "手机号码格式不正确");
        String[] old = sms.get(phone);
        long remain = old == null ? 0 : Long.parseLong(old[1]) + 60 - now();
        if (remain > 0) return res(-1, "发送短信验证码频繁，请稍后再试", "remain", remain);
        String code = digits(6);
        sms.put(phone, new String[]{code, String.valueOf(now())});
        log("SMS to " + phone + ": " + code);
        return res(0, "验证码发送成功", "remain", 0);
    }

    private boolean checkSms(String phone, String code) {
        String[] c = sms.get(phone);
        if (c == null || !c[0].equals(code) || now() - Long.parseLong(c[1]) > 600) return false;
        sms.remove(phone);
        return true;
    }

    /** Age from an 18-character id card (check digit verified), -1 if invalid. */
    private static int age(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return -1;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return -1;
        try {
            int age = Period.between(LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
            return age < 0 ? -1 : age;
        } catch (Exception e) {
            return -1;
        }
    }

    private static double amount(JSONObject p) {
        try {
            return Double.parseDouble(p.optString("amount"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MockResponse download(byte[] file, String range) {
        if (file == null) return new MockResponse().setResponseCode(404);
        if (range == null || !range.startsWith("bytes=")) return new MockResponse().setBody(new Buffer().write(file));
        int from = (int) Math.min(Long.parseLong(range.substring(6, range.indexOf('-'))), file.length);
        return new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length)
                .setBody(new Buffer().write(file, from, file.length - from));
    }

    /** The captcha digits drawn with a 5x7 font, 4x scaled, as PNG. */
    private static byte[] png(String text) throws IOException {
        BufferedImage img = new BufferedImage(text.length() * 28 + 8, 44, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xF0F0F0);
        for (int c = 0; c < text.length(); c++) {
            int d = text.charAt(c) - '0';
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(FONT.substring(d * 14 + row * 2, d * 14 + row * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (16 >> col)) == 0) continue;
                    for (int i = 0; i < 16; i++) img.setRGB(8 + c * 28 + col * 4 + i % 4, 8 + row * 4 + i / 4, 0x203080);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private MockResponse enc(JSONObject o) {
        String iv = hex(8);
        return json(new JSONArray().put(AESEncryptor.encrypt(key, iv, o.toString())).put(iv));
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse page(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String mask(String v, int head) {
        return v == null ? "" : v.substring(0, head) + "****" + v.substring(v.length() - 4);
    }

    private static JSONObject res(int status, String msg, Object... more) {
        JSONObject o = obj(more);
        put(o, "status", status);
        return put(o, "msg", msg);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject put(JSONObject o, String name, Object value) {
        try {
            return o.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void log(String msg) {
        System.out.println("[SdkServer] " + msg);
    }

    /** One pay socket (key = session_id) or QR socket (key = qrcode_uid). */
    private class Sock extends WebSocketListener {
        final boolean qr;
        final String id;
        WebSocket ws;

        Sock(boolean qr, String id) {
            this.qr = qr;
            this.id = id;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (SdkServer.this) {
                ws = webSocket;
                sockets.add(this);
                log((qr ? "QR" : "pay") + " socket open for " + id);
                if (!qr) ws.send(res(0, "连接成功", "ws_id", 1).toString());
                else if (qrcodes.containsKey(id) && qrcodes.get(id).has("session_id")) notifyLogin();
            }
        }

        void notifyLogin() {
            ws.send(res(0, "ok", "event", "login_notify", "user_info", qrcodes.remove(id)).toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (SdkServer.this) {
                try {
                    JSONObject m = new JSONObject(text);
                    String orderId = m.optString("order_id");
                    if ("socket_message_ping".equals(m.optString("A"))) {
                        webSocket.send(res(0, "pong").toString());
                    } else if ("socket_message_callback".equals(m.optString("A")) && orders.containsKey(orderId)) {
                        orders.get(orderId).acked = true;
                        webSocket.send(res(0, "", "data", obj("order_id", orderId)).toString());
                    }
                } catch (JSONException e) {
                    log("bad socket message " + text);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sockets.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(this);
        }
    }
}
