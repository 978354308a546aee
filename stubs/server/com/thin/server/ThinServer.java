// Stand-in for the app's own server: JDK HTTP server on 127.0.0.1, ApiEnvelope answers, per-user storage behind the token.
// Core: routing, users/tokens, login/SMS, user info, remote config, uploads, generated images. Areas register their routes.
package com.thin.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import javax.imageio.*;
import javax.imageio.metadata.*;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;

public final class ThinServer {
    public static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"), STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final AtomicInteger IDS = new AtomicInteger(1000);
    private static final SecureRandom RND = new SecureRandom();
    private static volatile String base = "http://127.0.0.1/";

    public interface H { Object go(Req r) throws Exception; }
    public static final class Fail extends RuntimeException { final int code; Object data; Fail(int c, String m) { super(m); code = c; } Fail with(Object d) { data = d; return this; } }
    public static final class Raw { final byte[] bytes; final String type; Raw(byte[] b, String t) { bytes = b; type = t; } }
    private record Route(String method, String[] seg, boolean auth, H h) {}

    public static final class User {
        public final String id;
        public String nickname, avatar = "", mobile, inviteCode; public long vipEt;
        public final Map<String, Object> data = new HashMap<>();
        User(String id) { this.id = id; }
        @SuppressWarnings("unchecked") public <T> T get(String k, Supplier<T> init) { return (T) data.computeIfAbsent(k, x -> init.get()); }
        public List<JsonObject> list(String k) { return get(k, ArrayList::new); }
        public JsonObject obj(String k) { return get(k, JsonObject::new); }
        public boolean vip() { return vipEt > now(); }
    }

    public static final class Req {
        public final String method, path; public final Map<String, String> q = new HashMap<>(), f = new HashMap<>();
        public JsonObject json = new JsonObject(); public byte[] body; public User user; public String token; public String[] wild = new String[0];
        Req(String m, String p) { method = m; path = p; }
        public String s(String k) {
            String v = f.containsKey(k) ? f.get(k) : q.get(k);
            if (v == null && json.has(k) && !json.get(k).isJsonNull()) v = json.get(k).isJsonPrimitive() ? json.get(k).getAsString() : json.get(k).toString();
            return v;
        }
        public String s(String k, String d) { String v = s(k); return v == null || v.isBlank() ? d : v.trim(); }
        public String need(String k) { String v = s(k, null); if (v == null) throw fail(400, "缺少参数 " + k); return v; }
        public double d(String k, double d) { try { return Double.parseDouble(s(k, "" + d)); } catch (NumberFormatException e) { throw fail(400, "参数错误 " + k); } }
        public long l(String k, long d) { return (long) d(k, d); }
        public int i(String k, int d) { return (int) d(k, d); }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>(), byId = new ConcurrentHashMap<>();
    private final Map<String, String> sms = new ConcurrentHashMap<>(), inbox = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, JsonElement> config = new ConcurrentHashMap<>();
    final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    volatile String lastOrder;
    private final Object lock = new Object();
    private HttpServer http;
    private HttpsServer https;
    private static volatile String secureBase = base;

    public ThinServer() {
        open("GET", "app/v1/config/android", r -> { JsonObject o = new JsonObject(); config.forEach(o::add); return o; });
        open("POST", "app/v1/login/guest", r -> login(newUser(true)));
        open("POST", "app/v1/sms/send", this::sendSms);
        open("POST", "app/v1/login/mobile", r -> {
            String m = r.need("mobile"); checkCode(m, r.need("captcha"));
            User u = byId.values().stream().filter(x -> m.equals(x.mobile)).findFirst().orElseGet(() -> { User n = newUser(false); n.mobile = m; return n; });
            return login(u);
        });
        open("POST", "app/v1/login/oneClick", r -> { throw fail(0, "一键登录不可用，请使用手机号登录"); });
        get("app/v1/user/info", r -> o("userinfo", info(r.user, r.token)));
        get("app/v1/user/logout", r -> { tokens.remove(r.token); return o(); });
        post("app/v1/user/changeMobile", r -> {
            String m = r.need("mobile"); checkCode(m, r.need("captcha"));
            if (byId.values().stream().anyMatch(x -> x != r.user && m.equals(x.mobile))) throw fail("该手机号已绑定其他账号");
            r.user.mobile = m; return o("mobile", m);
        });
        get("app/v1/aliyun/token", r -> {
            String ext = r.s("ext", "jpg").replaceAll("[^A-Za-z0-9]", ""), key = "oss/" + r.user.id + "/" + UUID.randomUUID() + "." + ext;
            String sig = sign(key);
            return o("signedUrl", secureBase + key + "?Expires=" + (now() + 1800) + "&Signature=" + sig, "url", secureBase + key);
        });
        open("PUT", "oss/*", r -> {
            String key = r.path, sig = r.q.get("Signature");
            if (sig == null || !sig.equals(sign(key))) throw fail(403, "签名无效");
            files.put(key, r.body); return o("key", key);
        });
        open("GET", "oss/*", r -> { byte[] b = files.get(r.path); if (b == null) throw fail(404, "文件不存在"); return new Raw(b, mime(r.path)); });
        open("GET", "img/*", r -> new Raw(image(r.path), mime(r.path)));
        BodyRoutes.register(this); WaterRoutes.register(this); FoodRoutes.register(this); RecipeRoutes.register(this); ShareRoutes.register(this);
        FastingRoutes.register(this); SportRoutes.register(this); MineRoutes.register(this);
        DiaryRoutes.register(this);
        HomeRoutes.register(this);
    }

    private static ThinServer shared;

    /** One server per JVM on the given port (Robolectric runs tests in several sandboxes). */
    public static synchronized ThinServer shared(int port) throws IOException {
        if (shared == null) shared = new ThinServer().start(port);
        return shared;
    }

    public ThinServer start() throws IOException { return start(0); }
    public ThinServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        startStorage();
        config.putIfAbsent("order_yd", MineRoutes.offer());
        return this;
    }
    public String baseUrl() { return base; }

    /**
     * The storage host (uploads, as the app's object-storage client upgrades them to https) listens with
     * TLS on its own loopback port, with a certificate made here by the JDK's keytool; the JVM is told to
     * trust it (javax.net.ssl.trustStore), as a device would trust the storage host's certificate.
     */
    private void startStorage() throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "thin-server-tls");
        File keys = new File(dir, "server.p12"), trust = new File(dir, "trust.p12"), cert = new File(dir, "server.cer");
        if (!trust.isFile()) {
            dir.mkdirs();
            keytool("-genkeypair", "-alias", "thin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "thinpass");
            keytool("-exportcert", "-alias", "thin", "-keystore", keys.getPath(), "-storepass", "thinpass", "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "thin", "-file", cert.getPath(), "-keystore", trust.getPath(),
                "-storetype", "PKCS12", "-storepass", "thinpass");
        }
        try (InputStream in = new FileInputStream(keys)) {
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(in, "thinpass".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "thinpass".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException("storage host: " + e, e);
        }
        https.createContext("/", this::handle);
        https.setExecutor(http.getExecutor());
        https.start();
        secureBase = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "thinpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void keytool(String... args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        cmd.addAll(List.of(args));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
    public void stop() { if (https != null) https.stop(0); if (http != null) { http.stop(0); ((ExecutorService) http.getExecutor()).shutdownNow(); } }
    public String lastSmsCode(String mobile) { return inbox.get(mobile); }
    public void config(String key, Object value) { if (value == null) config.remove(key); else config.put(key, tree(value)); }
    public User user(String token) { return tokens.get(token); }
    public String createGuest() { return newToken(newUser(true)); }
    public String lastOrderNo() { return lastOrder; }
    public byte[] uploaded(String url) { return files.get(key(url)); }

    public void get(String p, H h) { routes.add(new Route("GET", p.split("/"), true, h)); }
    public void post(String p, H h) { routes.add(new Route("POST", p.split("/"), true, h)); }
    public void open(String m, String p, H h) { routes.add(new Route(m, p.split("/"), false, h)); }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200; Object out;
        try (ex) {
            URI uri = ex.getRequestURI();
            String path = URLDecoder.decode(uri.getRawPath().replaceFirst("^/+", ""), StandardCharsets.UTF_8);
            Req r = new Req(ex.getRequestMethod(), path);
            parse(uri.getRawQuery(), r.q);
            r.body = ex.getRequestBody().readAllBytes();
            String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            if (ct.contains("x-www-form-urlencoded")) parse(new String(r.body, StandardCharsets.UTF_8), r.f);
            else if (ct.contains("json") && r.body.length > 0) { JsonElement j = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)); if (j.isJsonObject()) r.json = j.getAsJsonObject(); }
            Route route = match(r);
            String token = Optional.ofNullable(ex.getRequestHeaders().getFirst("token")).filter(t -> !t.isBlank())
                    .orElse(Optional.ofNullable(ex.getRequestHeaders().getFirst("Authorization")).orElse("").replaceFirst("^Bearer ", ""));
            r.user = tokens.get(r.token = token);
            try {
                if (route == null) { status = 404; throw fail(404, "接口不存在"); }
                if (route.auth && r.user == null) { status = 401; throw fail(401, "登录已失效，请重新登录"); }
                synchronized (lock) { out = route.h.go(r); }
                if (!(out instanceof Raw)) out = o("code", 1, "msg", "ok", "data", out == null ? o() : out);
            } catch (Fail e) {
                if (e.code >= 400 && route != null && !route.seg[0].equals("app")) status = e.code;
                out = o("code", e.code, "msg", e.getMessage(), "data", e.data);
            } catch (Exception e) {
                status = 500; out = o("code", 500, "msg", String.valueOf(e));
            }
            byte[] b = out instanceof Raw raw ? raw.bytes : G.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", out instanceof Raw raw ? raw.type : "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
        }
    }

    private Route match(Req r) {
        String[] p = r.path.split("/");
        for (Route rt : routes) {
            if (!rt.method.equals(r.method)) continue;
            boolean tail = rt.seg[rt.seg.length - 1].equals("*") && rt.seg.length == 2;
            if (!tail && rt.seg.length != p.length) continue;
            List<String> wild = new ArrayList<>(); boolean ok = true;
            for (int i = 0; ok && i < rt.seg.length && i < p.length; i++)
                if (rt.seg[i].equals("*")) wild.add(p[i]); else ok = rt.seg[i].equals(p[i]);
            if (ok && p.length >= rt.seg.length) { r.wild = wild.toArray(new String[0]); return rt; }
        }
        return null;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private User newUser(boolean guest) {
        User u = new User(String.valueOf(nextId()));
        u.nickname = (guest ? "游客" : "用户") + u.id; u.inviteCode = Integer.toString(100000 + Integer.parseInt(u.id) * 7919 % 900000);
        byId.put(u.id, u); return u;
    }
    private JsonObject login(User u) { return o("userinfo", info(u, newToken(u))); }
    private String newToken(User u) { byte[] b = new byte[16]; RND.nextBytes(b); String t = hex(b); tokens.put(t, u); return t; }

    JsonObject info(User u, String token) {
        JsonObject plan = u.obj("plan");
        return o("user_id", u.id, "token", token, "nickname", u.nickname, "avatar", u.avatar, "mobile", u.mobile == null ? "" : u.mobile,
                "vip", u.vip() ? "1" : "0", "vip_et", u.vipEt > 0 ? stamp(u.vipEt) : "", "height", plan.has("height") ? plan.get("height") : null,
                "persist_days", persistDays(u), "custom_recipe_calorie_target", u.obj("recipeTarget").has("value") ? u.obj("recipeTarget").get("value") : null,
                "gender", plan.has("gender") ? plan.get("gender") : null, "menstrual_duration_days", BodyRoutes.period(u).duration);
    }
    static int persistDays(User u) {
        Set<String> days = new HashSet<>(u.get("checkins", HashSet<String>::new));
        for (JsonObject d : u.list("diets")) days.add(day(d.get("date").getAsLong()));
        return days.size();
    }
    private Object sendSms(Req r) {
        String m = r.need("mobile");
        if (!m.matches("1\\d{10}")) throw fail("手机号格式不正确");
        if (r.s("tokenvv", "").isEmpty()) throw fail("请求校验失败");
        String code = String.format("%06d", RND.nextInt(1_000_000));
        sms.put(m, code); inbox.put(m, code);
        return o();
    }
    private void checkCode(String mobile, String code) {
        if (code == null || !code.equals(sms.get(mobile))) throw fail("验证码错误");
        sms.remove(mobile);
    }
    Collection<User> users() { return byId.values(); }
    void revoke(User u) { tokens.values().removeIf(x -> x == u); byId.remove(u.id); }

    private static String sign(String key) { return hex(sha(("thin-oss:" + key).getBytes(StandardCharsets.UTF_8))).substring(0, 24); }
    static String key(String url) { String p = URI.create(url.trim()).getPath(); return p == null ? "" : p.replaceFirst("^/+", ""); }
    byte[] file(String url) { byte[] b = url == null || url.isBlank() ? null : files.get(key(url)); if (b == null) throw fail("图片不存在，请重新上传"); return b; }
    private static String mime(String p) {
        String e = p.substring(p.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return switch (e) { case "png" -> "image/png"; case "gif" -> "image/gif"; case "webp" -> "image/webp"; case "mp4" -> "video/mp4"; case "jpg", "jpeg" -> "image/jpeg"; default -> "application/octet-stream"; };
    }
    static byte[] image(String path) throws IOException {
        int h = Arrays.hashCode(path.getBytes(StandardCharsets.UTF_8)), w = path.contains("/bg/") ? 360 : 128, ht = path.contains("/bg/") ? 640 : 128;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        if (!path.endsWith(".gif")) { ImageIO.write(frame(w, ht, h, 0), "png", bo); return bo.toByteArray(); }
        ImageWriter wr = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(bo)) {
            wr.setOutput(ios); wr.prepareWriteSequence(null);
            for (int i = 0; i < 2; i++) {
                BufferedImage img = frame(w, ht, h, i);
                IIOMetadata md = wr.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
                String fmt = md.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(fmt), gce = child(root, "GraphicControlExtension");
                gce.setAttribute("disposalMethod", "none"); gce.setAttribute("userInputFlag", "FALSE"); gce.setAttribute("transparentColorFlag", "FALSE");
                gce.setAttribute("delayTime", "50"); gce.setAttribute("transparentColorIndex", "0");
                IIOMetadataNode ae = new IIOMetadataNode("ApplicationExtension");
                ae.setAttribute("applicationID", "NETSCAPE"); ae.setAttribute("authenticationCode", "2.0"); ae.setUserObject(new byte[]{1, 0, 0});
                child(root, "ApplicationExtensions").appendChild(ae);
                md.setFromTree(fmt, root);
                wr.writeToSequence(new IIOImage(img, null, md), null);
            }
            wr.endWriteSequence();
        }
        return bo.toByteArray();
    }
    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) if (root.item(i).getNodeName().equals(name)) return (IIOMetadataNode) root.item(i);
        IIOMetadataNode n = new IIOMetadataNode(name); root.appendChild(n); return n;
    }
    private static BufferedImage frame(int w, int h, int seed, int f) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int bg = 0xFFFFFF & seed | 0x404040, fg = ~bg & 0xFFFFFF;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int dx = x - w / 2, dy = y - h / 2 - (f == 1 ? h / 8 : 0), r = Math.min(w, h) / 4;
            img.setRGB(x, y, dx * dx + dy * dy < r * r ? fg : bg);
        }
        return img;
    }

    public static String base() { return base; }
    static String img(String name) { return base + "img/" + name; }
    static int nextId() { return IDS.incrementAndGet(); }
    static Fail fail(String m) { return new Fail(0, m); }
    static Fail fail(int c, String m) { return new Fail(c, m); }
    static JsonElement tree(Object v) { return v instanceof JsonElement j ? j : G.toJsonTree(v); }
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }
    static JsonArray arr(Collection<?> c) { JsonArray a = new JsonArray(); c.forEach(x -> a.add(tree(x))); return a; }
    static JsonObject byId(List<JsonObject> l, Object id) {
        return l.stream().filter(x -> x.has("id") && x.get("id").getAsString().equals(String.valueOf(id))).findFirst().orElseThrow(() -> fail(404, "记录不存在"));
    }
    static double num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; }
    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    static double r1(double v) { return Math.round(v * 10) / 10.0; }
    static long now() { return System.currentTimeMillis() / 1000; }
    static ZoneId zone() { return ZoneId.systemDefault(); }
    static String day(long sec) { return DAY.format(Instant.ofEpochSecond(sec).atZone(zone())); }
    static String today() { return day(now()); }
    static String stamp(long sec) { return STAMP.format(Instant.ofEpochSecond(sec).atZone(zone())); }
    static long dayStart(String d) { return LocalDate.parse(d).atStartOfDay(zone()).toEpochSecond(); }
    static String plusDays(String d, long n) { return LocalDate.parse(d).plusDays(n).toString(); }
    static byte[] sha(byte[] b) { try { return MessageDigest.getInstance("SHA-256").digest(b); } catch (Exception e) { throw new IllegalStateException(e); } }
    static String hex(byte[] b) { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
}
