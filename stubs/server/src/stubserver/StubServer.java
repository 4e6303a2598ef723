// Stand-in for the app's backend, Qiniu storage (form upload, fetch-by-URL, files by key),
// WeChat OAuth (access_token, userinfo) and Amap reverse geocoding, written for this project
// from the app's callers. Plain JDK HttpServer plus Gson; everything is kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs on 127.0.0.1 only. Routes: every NetApi path under /api/photographer/, storage upload at
 * POST /, files at GET /files/{key}, fetch at POST /fetch/{from}/to/{to}, WeChat at /sns/...,
 * Amap at /v3/geocode/regeo. Test hooks are the public methods here and in {@link Backend}.
 */
public final class StubServer extends Backend {
    static final class Stored {
        final byte[] data; final String mime, hash;
        Stored(byte[] data, String mime, String hash) { this.data = data; this.mime = mime; this.hash = hash; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String accessKey, secretKey;
    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>(); // access_token -> openid
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving, with storage keys stub-ak / stub-sk. */
    public StubServer(int port) throws IOException { this(port, "stub-ak", "stub-sk"); }

    /** As above, with the storage access/secret key pair used to check upload tokens. */
    public StubServer(int port, String accessKey, String secretKey) throws IOException {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        registerRoutes();
        putFile(DEFAULT_WATERMARK_KEY, defaultWatermark(), "image/png");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The key under which the app's watermark screens (default_wm_key) fetch the default watermark. */
    public static final String DEFAULT_WATERMARK_KEY = "FnyyDBAdETfd2f0AZT8zb-kZPbNP";

    /** A placeholder default watermark made here: the word on a dark rounded bar, transparent around it. */
    static byte[] defaultWatermark() throws IOException {
        BufferedImage img = new BufferedImage(240, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x33, 0x33, 0x33));
        g.fillRoundRect(10, 15, 220, 50, 20, 20);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        FontMetrics fm = g.getFontMetrics();
        g.drawString("WATERMARK", (240 - fm.stringWidth("WATERMARK")) / 2, 40 + (fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    public static StubServer start(int port) {
        try { return new StubServer(port); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public static StubServer start(int port, String accessKey, String secretKey) {
        try { return new StubServer(port, accessKey, secretKey); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** While true, every request fails with HTTP 503, as a server that is down would (for tests of the app's error paths). */
    public volatile boolean down;

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:port" */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("[stubserver] listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (down) { json(ex, 503, Map.of("error", "down")); return; }
            Req r = new Req(ex);
            path = r.path;
            if (path.startsWith(API)) api(r);
            else if (path.equals("/") && r.method.equals("POST")) upload(r);
            else if (path.startsWith("/files/") && (r.method.equals("GET") || r.method.equals("HEAD"))) file(r);
            else if (path.startsWith("/fetch/") && r.method.equals("POST")) fetch(r);
            else if (path.equals("/sns/oauth2/access_token")) wxToken(r);
            else if (path.equals("/sns/userinfo")) wxUserinfo(r);
            else if (path.equals("/v3/geocode/regeo")) regeo(r);
            else json(ex, 404, Map.of("error", "no such route: " + path));
        } catch (Req.ApiError e) {
            if (path.startsWith(API)) json(ex, 200, envelope(e.code, e.getMessage(), null));
            else json(ex, 400, Map.of("error", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, path.startsWith(API) ? envelope(500, "internal error: " + e, null) : Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static M envelope(int code, String msg, Object data) {
        return new M().with("code", code).with("msg", msg).with("data", data);
    }

    private void api(Req r) throws Exception {
        Def d = routes.get(r.path);
        if (d == null) { json(r.ex, 404, envelope(404, "no such api: " + r.path, null)); return; }
        if (!d.verb.equals(r.method)) { json(r.ex, 405, envelope(405, "method not allowed, use " + d.verb, null)); return; }
        Object data;
        synchronized (lock) {
            M user = d.auth ? userByToken(r.p("token")) : null;
            data = out(d.route.handle(r, user));
        }
        json(r.ex, 200, envelope(0, "ok", data == null ? new M() : data));
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    // ---------------------------------------------------------------- storage (Qiniu stand-in)

    static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    static byte[] unb64(String s) { return Base64.getUrlDecoder().decode(s.trim().replace('+', '-').replace('/', '_')); }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** An upload token "<ak>:<sign>:<encodedPolicy>" for scope "bucket" or "bucket:key", valid until deadline (epoch s). */
    public String makeUploadToken(String scope, long deadlineSeconds) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", deadlineSeconds);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return accessKey + ":" + sign(encoded) + ":" + encoded;
    }

    /** The content hash used for "hash" (and the default key): the storage service's etag of the bytes. */
    public static String etag(byte[] d) {
        try {
            int block = 4 << 20;
            byte[] digest;
            byte prefix;
            if (d.length <= block) {
                prefix = 0x16;
                digest = MessageDigest.getInstance("SHA-1").digest(d);
            } else {
                prefix = (byte) 0x96;
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 0; i < d.length; i += block) {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    md.update(d, i, Math.min(block, d.length - i));
                    all.write(md.digest());
                }
                digest = MessageDigest.getInstance("SHA-1").digest(all.toByteArray());
            }
            byte[] out = new byte[21];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, 20);
            return b64(out);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Stores bytes under key (null key = hash); returns the hash. */
    public String putFile(String key, byte[] data, String mimeType) {
        String hash = etag(data);
        files.put(key == null ? hash : key, new Stored(data, mimeType == null ? guessMime(data, key) : mimeType, hash));
        return hash;
    }

    /** Stored bytes for key, or null. */
    public byte[] fileBytes(String key) { Stored s = files.get(key); return s == null ? null : s.data; }

    /** URL this server serves the key at. */
    public String fileUrl(String key) { return baseUrl() + "/files/" + enc(key); }

    static String guessMime(byte[] data, String name) {
        String m = null;
        try { m = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data)); } catch (IOException ignored) { }
        if (m == null && name != null) m = URLConnection.guessContentTypeFromName(name);
        return m == null ? "application/octet-stream" : m;
    }

    private void upload(Req r) throws IOException {
        Req.Part file = r.parts.get("file");
        String token = r.p("token"), key = r.p("key");
        if (token == null) { json(r.ex, 401, Map.of("error", "token not specified")); return; }
        String[] t = token.split(":");
        JsonObject policy;
        try {
            if (t.length != 3 || !t[0].equals(accessKey) || !t[1].equals(sign(t[2]))) throw new IllegalArgumentException();
            policy = JsonParser.parseString(new String(unb64(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            json(r.ex, 401, Map.of("error", "bad token")); return;
        }
        if (policy.has("deadline") && policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            json(r.ex, 401, Map.of("error", "expired token")); return;
        }
        if (file == null) { json(r.ex, 400, Map.of("error", "file is required")); return; }
        String scope = policy.has("scope") ? policy.get("scope").getAsString() : "";
        String hash = etag(file.data);
        if (key == null) key = hash;
        // The bucket part of the scope is never checked, so any bucket name is accepted and all
        // buckets share this one key space. The real service refuses a bucket that the account
        // does not own.
        if (scope.contains(":") && !scope.substring(scope.indexOf(':') + 1).equals(key)) {
            json(r.ex, 403, Map.of("error", "key doesn't match with scope")); return;
        }
        String mime = file.contentType == null || file.contentType.equals("application/octet-stream")
                ? guessMime(file.data, file.filename) : file.contentType;
        files.put(key, new Stored(file.data, mime, hash));
        json(r.ex, 200, new M().with("key", key).with("hash", hash));
    }

    private void file(Req r) throws IOException {
        Stored s = files.get(Req.dec(r.path.substring("/files/".length())));
        if (s == null) json(r.ex, 404, Map.of("error", "no such file or directory"));
        else send(r.ex, 200, s.mime, s.data);
    }

    private void fetch(Req r) throws IOException {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        // Only the "QBox <accessKey>:" prefix of the Authorization header is checked, and the
        // signature after it is never verified. The real storage service rejects a management
        // request whose signature does not match.
        if (auth == null || !auth.startsWith("QBox " + accessKey + ":")) { json(r.ex, 401, Map.of("error", "bad token")); return; }
        String[] seg = r.path.split("/"); // "", fetch, from, to, too
        if (seg.length != 5 || !seg[3].equals("to")) { json(r.ex, 400, Map.of("error", "invalid fetch path")); return; }
        String src, dest;
        try {
            src = new String(unb64(Req.dec(seg[2])), StandardCharsets.UTF_8);
            dest = new String(unb64(Req.dec(seg[4])), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { json(r.ex, 400, Map.of("error", "invalid base64 in fetch path")); return; }
        byte[] data;
        String mime;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
            c.setConnectTimeout(10_000);
            c.setReadTimeout(20_000);
            c.setInstanceFollowRedirects(true);
            if (c.getResponseCode() != 200) { json(r.ex, 478, Map.of("error", "fetch source returned HTTP " + c.getResponseCode())); return; }
            try (InputStream in = c.getInputStream()) { data = in.readAllBytes(); }
            mime = c.getContentType();
        } catch (Exception e) {
            json(r.ex, 478, Map.of("error", "fetch failed: " + e)); return;
        }
        if (mime == null || mime.isEmpty() || mime.startsWith("application/octet-stream")) mime = guessMime(data, src);
        mime = mime.split(";")[0].trim();
        String hash = etag(data);
        // As with uploads, the bucket before the colon in the destination is dropped. Only the key
        // part selects where the fetched bytes are stored.
        String key = dest.contains(":") ? dest.substring(dest.indexOf(':') + 1) : hash;
        files.put(key, new Stored(data, mime, hash));
        json(r.ex, 200, new M().with("fsize", data.length).with("hash", hash).with("key", key).with("mimeType", mime));
    }

    // ---------------------------------------------------------------- WeChat OAuth stand-in

    private static String digest(String s) {
        try { return b64(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))).substring(0, 26); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    private void wxToken(Req r) throws IOException {
        String code = r.p("code");
        if (r.p("appid") == null || r.p("appid").isEmpty()) { json(r.ex, 200, Map.of("errcode", 41002, "errmsg", "appid missing")); return; }
        if (r.p("secret") == null || r.p("secret").isEmpty()) { json(r.ex, 200, Map.of("errcode", 41004, "errmsg", "appsecret missing")); return; }
        if (code == null || code.isEmpty()) { json(r.ex, 200, Map.of("errcode", 41008, "errmsg", "missing code")); return; }
        // Any non-empty appid, secret and code are accepted, and a code can be reused. The openid
        // comes from the code alone, so the same code always yields the same user. Real WeChat
        // checks appid and secret against a registered app and accepts each code only once.
        String openid = "o" + digest("openid:" + code), token = code(64, "0123456789abcdefghijklmnopqrstuvwxyz");
        // Tokens stay valid until the server stops: the 7200-second expires_in is reported but
        // never enforced. The refresh_token is not recorded, and no refresh route is served.
        wxTokens.put(token, openid);
        json(r.ex, 200, new M().with("access_token", token).with("expires_in", 7200)
                .with("refresh_token", code(64, "0123456789abcdefghijklmnopqrstuvwxyz")).with("openid", openid)
                .with("scope", "snsapi_userinfo").with("unionid", "u" + digest("unionid:" + openid)));
    }

    private void wxUserinfo(Req r) throws IOException {
        String token = r.p("access_token"), openid = wxTokens.get(token == null ? "" : token);
        if (openid == null) { json(r.ex, 200, Map.of("errcode", 40001, "errmsg", "invalid credential")); return; }
        if (!openid.equals(r.p("openid"))) { json(r.ex, 200, Map.of("errcode", 40003, "errmsg", "invalid openid")); return; }
        String key = "wx-head-" + openid + ".png";
        if (!files.containsKey(key)) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = openid.hashCode() & 0xffffff;
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? rgb : 0xffffff);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            putFile(key, png.toByteArray(), "image/png");
        }
        // Apart from openid and unionid, the profile fields are fixed values. headimgurl points at
        // a checkerboard image that this server generates and stores under a key derived from the
        // openid.
        json(r.ex, 200, new M().with("openid", openid).with("nickname", "WeChatUser-" + openid.substring(openid.length() - 4))
                .with("sex", 1).with("province", "Guangdong").with("city", "Shenzhen").with("country", "CN")
                .with("headimgurl", r.base() + "/files/" + enc(key)).with("privilege", new ArrayList<String>())
                .with("unionid", "u" + digest("unionid:" + openid)));
    }

    // ---------------------------------------------------------------- Amap reverse geocoding stand-in

    private static final Object[][] PLACES = {
            {113.93, 22.53, "广东省", "深圳市", "南山区", "440305", "0755"},
            {116.48, 39.99, "北京市", null, "朝阳区", "110105", "010"},
            {120.13, 30.26, "浙江省", "杭州市", "西湖区", "330106", "0571"},
            {125.29, 43.83, "吉林省", "长春市", "朝阳区", "220104", "0431"},
    };

    private void regeo(Req r) throws IOException {
        // Any non-empty key is accepted. Amap answers INVALID_USER_KEY for a key it has not
        // issued.
        if (r.p("key") == null || r.p("key").isEmpty()) {
            json(r.ex, 200, Map.of("status", "0", "info", "INVALID_USER_KEY", "infocode", "10001")); return;
        }
        double lng, lat;
        try {
            String[] ll = r.p("location").split(",");
            lng = Double.parseDouble(ll[0].trim());
            lat = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            json(r.ex, 200, Map.of("status", "0", "info", "INVALID_PARAMS", "infocode", "20000")); return;
        }
        // The answer is always the nearest of the four PLACES by squared degree distance, however
        // far the point lies from it. For example, 121.47,31.23 scores 1.34²+0.97²≈2.74 against
        // Hangzhou, the lowest, so it is reported as Hangzhou's Xihu district. Only province,
        // city, district and codes are returned, while Amap resolves the real address and adds
        // fields such as township and streetNumber.
        Object[] best = PLACES[0];
        double bd = Double.MAX_VALUE;
        for (Object[] p : PLACES) {
            double dx = (Double) p[0] - lng, dy = (Double) p[1] - lat, d = dx * dx + dy * dy;
            if (d < bd) { bd = d; best = p; }
        }
        String city = (String) best[3];
        M comp = new M().with("country", "中国").with("province", best[2]).with("city", city == null ? new ArrayList<>() : city)
                .with("district", best[4]).with("adcode", best[5]).with("citycode", best[6]);
        String formatted = best[2] + (city == null ? "" : city) + best[4];
        json(r.ex, 200, new M().with("status", "1").with("info", "OK").with("infocode", "10000")
                .with("regeocode", new M().with("formatted_address", formatted).with("addressComponent", comp)));
    }
}
