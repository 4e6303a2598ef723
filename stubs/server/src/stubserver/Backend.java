// Stand-in for the app's own backend (every api/photographer/... route in network/NetApi.java),
// written for this project from the app's callers and models. All state is in memory.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app backend's state and routes. Entities are JSON-shaped maps keyed by the app's field
 * names; keys starting with "_" are internal and never sent. Every route runs under one lock.
 */
public abstract class Backend {
    /** A JSON object under construction. */
    static final class M extends LinkedHashMap<String, Object> {
        M with(String k, Object v) { put(k, v); return this; }
        String s(String k) { Object v = get(k); return v == null ? null : String.valueOf(v); }
        @SuppressWarnings("unchecked") <T> T o(String k) { return (T) get(k); }
    }

    interface Route { Object handle(Req r, M user) throws Exception; }

    static final class Def {
        final String verb; final boolean auth; final Route route;
        Def(String verb, boolean auth, Route route) { this.verb = verb; this.auth = auth; this.route = route; }
    }

    static final String API = "/api/photographer/";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    final Map<String, Def> routes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);
    final Object lock = new Object();

    final Map<String, M> users = new LinkedHashMap<>();          // username -> user
    final Map<String, M> tokens = new HashMap<>();               // token -> user
    final Map<String, String[]> smsCodes = new HashMap<>();      // phone -> {code, expiry millis}
    final Map<String, M> tasks = new LinkedHashMap<>(), photos = new HashMap<>(), packages = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>(), events = new LinkedHashMap<>(), news = new LinkedHashMap<>(),
            watermarks = new LinkedHashMap<>(), works = new LinkedHashMap<>(), cards = new LinkedHashMap<>();
    final List<M> messages = new ArrayList<>(), reviewLogs = new ArrayList<>();
    final Map<String, String[]> qrScans = new HashMap<>();       // qr id -> {shootTaskId, userId}
    M appVersion = new M().with("android_current_version", 0).with("android_current_version_name", "")
            .with("apk_url", "").with("update_description", "");

    /** Region rows, area_id -> {name, level, parent id}, read from the app's bundled database source. */
    static final Map<String, String[]> AREAS = new HashMap<>();
    static {
        try {
            Matcher m = Pattern.compile("\\('(\\d+)', '([^']*)', (\\d), '(\\d*)'\\)")
                    .matcher(Files.readString(Paths.get("src/main/db/calvonex.sql")));
            while (m.find()) AREAS.put(m.group(1), new String[]{m.group(2), m.group(3), m.group(4)});
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static String[] area(String id) { return AREAS.getOrDefault(id == null ? "" : id, new String[]{"", "0", ""}); }

    /** Fills address1_name..address3_name from the area ids in address1..address3. */
    static void areaNames(M m) { for (int i = 1; i <= 3; i++) m.put("address" + i + "_name", area(m.s("address" + i))[0]); }

    String id() { return String.valueOf(ids.incrementAndGet()); }
    static String now() { return ISO.format(Instant.now()); }
    static String iso(long ms) { return ISO.format(Instant.ofEpochMilli(ms)); }
    static ZoneId zone() { return ZoneId.systemDefault(); }
    static Req.ApiError err(int code, String msg) { return new Req.ApiError(code, msg); }
    static Req.ApiError notFound(String what) { return err(404, what + " not found"); }

    String code(int len, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    /** Copy without internal "_" keys, recursing into nested maps and lists. */
    @SuppressWarnings("unchecked")
    static Object out(Object o) {
        if (o instanceof Map) {
            M c = new M();
            ((Map<String, Object>) o).forEach((k, v) -> { if (!k.startsWith("_")) c.put(k, out(v)); });
            return c;
        }
        if (o instanceof List) {
            List<Object> c = new ArrayList<>();
            for (Object x : (List<Object>) o) c.add(out(x));
            return c;
        }
        if (o instanceof Set) return out(new ArrayList<>((Set<Object>) o));
        return o;
    }

    /** Millis from a client time: epoch millis, ISO instant or "yyyy-MM-dd[ HH:mm[:ss]]" local. */
    static long time(String s, String field) {
        s = s.trim();
        try {
            if (s.matches("-?\\d+(\\.0+)?")) return (long) Double.parseDouble(s);
            if (s.endsWith("Z")) return Instant.parse(s).toEpochMilli();
            if (s.length() == 10) return LocalDate.parse(s).atStartOfDay(zone()).toInstant().toEpochMilli();
            String t = s.replace('T', ' ');
            if (t.length() == 16) t += ":00";
            return LocalDateTime.parse(t, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(zone()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw Req.bad(field);
        }
    }

    /** {listKey: page of items, count: total}; currentPage is 1-based, pageSize<=0 means all. */
    static M page(Req r, List<?> all, String listKey) {
        int size = r.i("pageSize", 20), pg = Math.max(1, r.i("currentPage", 1));
        List<Object> items = new ArrayList<>();
        int from = size <= 0 ? 0 : (pg - 1) * size, to = size <= 0 ? all.size() : Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) items.add(out(all.get(i)));
        return new M().with(listKey, items).with("count", all.size());
    }

    static <T> List<T> filter(Iterable<T> src, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : src) if (p.test(t)) out.add(t);
        return out;
    }

    static <T> List<T> newestFirst(List<T> l) { java.util.Collections.reverse(l); return l; }

    void get(String path, Route r) { routes.put(API + path, new Def("GET", true, r)); }
    void post(String path, Route r) { routes.put(API + path, new Def("POST", true, r)); }
    void postOpen(String path, Route r) { routes.put(API + path, new Def("POST", false, r)); }

    static String uid(M u) { return u.s("sys_user_id"); }

    M userByToken(String token) {
        M u = token == null ? null : tokens.get(token);
        if (u == null) throw err(401, "token invalid");
        return u;
    }

    M userById(String id) {
        for (M u : users.values()) if (uid(u).equals(id)) return u;
        return null;
    }

    M userOf(String username) {
        M u = users.get(username);
        if (u == null) throw notFound("user " + username);
        return u;
    }

    void checkSms(String phone, String code) {
        String[] c = smsCodes.get(phone);
        if (code == null || code.isEmpty()) throw err(400, "missing field: verificationCode");
        if (c == null || !c[0].equals(code)) throw err(1002, "verification code is wrong");
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) throw err(1002, "verification code has expired");
        smsCodes.remove(phone);
    }

    M userJson(M u, String token) {
        M j = (M) out(u);
        j.put("token", token);
        return j;
    }

    // ---------------------------------------------------------------- shooting tasks

    M task(String id, M user) {
        M t = id == null ? null : tasks.get(id);
        if (t == null) throw notFound("shooting task");
        if (user != null && !t.<Set<String>>o("_members").contains(user.s("sys_user_id")))
            throw err(403, "no permission for this shooting task");
        return t;
    }

    M newTask(M owner, String name, long plan, String type) {
        String id = id(), now = now(), uid = owner.s("sys_user_id");
        String inv;
        do { inv = code(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"); } while (taskByInvitation(inv) != null);
        M t = new M();
        for (String k : new String[]{"task_description", "address1", "address2", "address3", "address4", "address1_name",
                "address2_name", "address3_name", "password", "cover_photo_key", "watermark_photo_key", "review_password",
                "shoot_activity_id", "customer_name", "customer_id", "contact_person", "contact_mobile", "live_code",
                "face_group_id", "task_keywords", "shooting_style", "photo_live_url", "remark", "partner_id", "order_id"})
            t.put(k, "");
        for (String k : new String[]{"is_hot", "visit_count", "photographer_amount", "classify_flag", "watermark_x",
                "watermark_y", "watermark_height", "watermark_photo_width", "is_apply_to_home_page", "cust_choice_count",
                "download_count", "share_count", "qa_choice_count"})
            t.put(k, 0);
        for (String k : new String[]{"watermark_width", "watermark_photo_height", "plan_duration", "sale_price", "settle_price"})
            t.put(k, 0f);
        t.with("shoot_task_id", id).with("task_name", name).with("task_type", type).with("type", type)
                .with("status", "WAIT_SHOOT").with("sale_model", "FREE").with("sale_model_name", saleModelName("FREE"))
                .with("settle_model", "BUYOUT").with("settle_model_name", "BUYOUT").with("reward_amount", "0")
                .with("plan_shoot_time", iso(plan)).with("shoot_time", 0L).with("invitation_code", inv)
                .with("create_by", uid).with("create_time", now).with("update_by", uid).with("update_time", now)
                .with("from_db", null).with("watermark", null);
        t.put("_plan", plan);
        t.put("_members", new LinkedHashSet<>(List.of(uid)));
        t.put("_photos", new ArrayList<M>());
        t.put("_seq", 0);
        tasks.put(id, t);
        return t;
    }

    static String saleModelName(String m) { return "PER_IMAGE".equals(m) ? "按张售卖" : "FREE".equals(m) ? "免费" : m; }

    M taskByInvitation(String code) {
        for (M t : tasks.values()) if (t.s("invitation_code").equalsIgnoreCase(code)) return t;
        return null;
    }

    M taskView(M t, M user) {
        M v = (M) out(t);
        List<M> ps = t.o("_photos");
        v.put("origin_photo_count", filter(ps, p -> !flag(p, "_hidden") && !flag(p, "_deleted")).size());
        v.put("hide_photo_count", filter(ps, p -> flag(p, "_hidden") && !flag(p, "_deleted")).size());
        v.put("deleted_photo_count", filter(ps, p -> flag(p, "_deleted")).size());
        v.put("is_joined", t.<Set<String>>o("_members").contains(user.s("sys_user_id")) && !"WAIT_ACCEPT".equals(t.s("status")) ? 1 : 0);
        return v;
    }

    List<M> tasksOf(M user) {
        String uid = user.s("sys_user_id");
        return newestFirst(filter(tasks.values(), t -> t.<Set<String>>o("_members").contains(uid)));
    }

    static boolean flag(M m, String k) { return Boolean.TRUE.equals(m.get(k)); }

    void touch(M t, M user) { t.put("update_time", now()); t.put("update_by", user.s("sys_user_id")); }

    M photo(M t, M p, String base) {
        M v = (M) out(p);
        String key = p.s("photo_key"), url = base + "/files/" + StubServer.enc(key);
        v.put("status", flag(p, "_deleted") ? "DELETED" : flag(p, "_hidden") ? "HIDDEN" : "NORMAL");
        v.put("thumbnail", url + "?imageView2/2/w/300/h/300");
        v.put("large", url + "?imageView2/2/w/1080");
        return v;
    }

    M taskPhotos(Req r, M t, Predicate<M> which) {
        List<M> views = new ArrayList<>();
        for (M p : newestFirst(filter(t.<List<M>>o("_photos"), which::test))) views.add(photo(t, p, r.base()));
        return page(r, views, "photos");
    }

    /** Applies a change to the task photos named by ids or keys; unknown ones fail the call. */
    M photoBatch(Req r, M user, String listField, boolean byKey, String flagKey, boolean value) {
        M t = task(r.req("shootTaskId"), user);
        List<String> names = r.list(listField);
        if (names.isEmpty()) throw err(400, "missing field: " + listField);
        List<M> hits = new ArrayList<>();
        for (String n : names) {
            M hit = null;
            for (M p : t.<List<M>>o("_photos")) if (n.equals(byKey ? p.s("photo_key") : p.s("photo_id"))) hit = p;
            if (hit == null) throw notFound("photo " + n);
            hits.add(hit);
        }
        for (M p : hits) { p.put(flagKey, value); p.put("update_time", now()); }
        touch(t, user);
        return new M();
    }

    M order(String id, M user) {
        M o = id == null ? null : orders.get(id);
        if (o == null || !o.s("_owner").equals(user.s("sys_user_id"))) throw notFound("order");
        return o;
    }

    M pkg(String id, M user) {
        M p = id == null ? null : packages.get(id);
        if (p == null || !p.s("_owner").equals(user.s("sys_user_id"))) throw notFound("package");
        return p;
    }

    void fillPackage(Req r, M p) {
        p.put("name", r.req("name"));
        p.put("category", r.opt("category"));
        p.put("duration", r.i("duration", 0));
        p.put("origin_photo_count", r.i("originPhotoCount", 0));
        p.put("refine_photo_count", r.i("refinePhotoCount", 0));
        p.put("is_need_clothing", r.i("isNeedClothing", 0));
        p.put("is_need_makeup", r.i("isNeedMakeup", 0));
        p.put("remarks", r.opt("remarks"));
        List<M> ps = new ArrayList<>();
        int seq = 0;
        for (String k : r.list("photoKeys")) ps.add(new M().with("photo_id", id()).with("photo_key", k).with("seq", ++seq));
        p.put("photos", ps);
        p.put("update_time", now());
    }

    void fillWatermark(Req r, M w) {
        w.put("x", r.f("x", 0)); w.put("y", r.f("y", 0));
        w.put("width", r.f("width", 0)); w.put("height", r.f("height", 0));
        w.put("photo_width", r.f("photoWidth", 0)); w.put("photo_height", r.f("photoHeight", 0));
        w.put("opacity", r.f("opacity", 1));
    }

    // ---------------------------------------------------------------- routes

    void registerRoutes() {
        postOpen("mine/sendSMSVerificationCode", (r, u) -> {
            String phone = r.req("mobile");
            if (!phone.matches("\\+?\\d{5,20}")) throw err(1008, "invalid mobile number");
            String c = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(phone, new String[]{c, String.valueOf(System.currentTimeMillis() + 10 * 60_000)});
            System.out.println("[stubserver] SMS code for " + phone + " (" + r.p("type") + "): " + c);
            return new M();
        });
        postOpen("mine/register", (r, u) -> {
            String username = r.req("username"), password = r.req("password");
            boolean wx = "true".equalsIgnoreCase(r.p("isFromWeChat"));
            String unionId = r.opt("unionId");
            M old = users.get(username);
            if (old != null) {
                if (wx && !unionId.isEmpty() && unionId.equals(old.s("_unionId"))) return new M(); // repeat WeChat sign-up
                throw err(1003, "user already exists");
            }
            if (wx && unionId.isEmpty()) throw err(400, "missing field: unionId");
            if (!wx) checkSms(username, r.p("verificationCode"));
            String uid = id(), now = now();
            String inv;
            do { inv = code(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"); } while (userByInvitation(inv) != null);
            M nu = new M().with("sys_user_id", uid).with("username", username).with("mobile_number", wx ? "" : username)
                    .with("nick_name", "").with("first_name", "").with("last_name", "").with("sex", "")
                    .with("role", "PHOTOGRAPHER").with("status", "ACTIVE").with("partner_id", "")
                    .with("icon_photo_key", "").with("icon_photo_url", "").with("personality_signature", "")
                    .with("serve_areas", new ArrayList<M>()).with("invitation_code", inv)
                    .with("create_time", now).with("update_time", now).with("updated_by", uid)
                    .with("auth_status", "AUTHENTICATED");
            nu.put("_password", password);
            nu.put("_unionId", unionId);
            users.put(username, nu);
            return new M();
        });
        postOpen("mine/signIn", (r, u) -> {
            String username = r.p("username"), password = r.p("password"), unionId = r.p("unionId");
            M found = username == null ? null : users.get(username);
            if (found == null && unionId != null && !unionId.isEmpty())
                for (M x : users.values()) if (unionId.equals(x.s("_unionId"))) found = x;
            boolean ok = found != null && ((password != null && password.equals(found.s("_password")))
                    || (unionId != null && !unionId.isEmpty() && unionId.equals(found.s("_unionId"))));
            if (!ok) throw err(1001, "wrong username or password");
            String token = code(32, "0123456789abcdef");
            tokens.put(token, found);
            return userJson(found, token);
        });
        postOpen("mine/forgetPassword", (r, u) -> {
            M x = users.get(r.req("username"));
            String pw = r.req("newPassword");
            if (x == null) throw err(1004, "user does not exist");
            checkSms(x.s("username"), r.p("verificationCode"));
            x.put("_password", pw);
            x.put("update_time", now());
            return new M();
        });
        get("mine/getUserInfo", (r, u) -> userJson(u, r.p("token")));
        post("mine/updatePhotographerInfo", (r, u) -> {
            if (r.p("iconPhotoKey") != null) {
                u.put("icon_photo_key", r.p("iconPhotoKey"));
                u.put("icon_photo_url", r.p("iconPhotoKey").isEmpty() ? "" : r.base() + "/files/" + StubServer.enc(r.p("iconPhotoKey")));
            }
            if (r.p("nickName") != null) u.put("nick_name", r.p("nickName"));
            if (r.p("personalitySignature") != null) u.put("personality_signature", r.p("personalitySignature"));
            if (r.p("phone") != null) u.put("mobile_number", r.p("phone"));
            if (r.has("serveAreaIds")) {
                List<M> areas = new ArrayList<>();
                for (String a : r.list("serveAreaIds")) {
                    String[] row = area(a);
                    areas.add(new M().with("area_id", a).with("area_name", row[0]).with("area_level", Integer.parseInt(row[1]))
                            .with("parent_area_id", row[2]));
                }
                u.put("serve_areas", areas);
            }
            u.put("update_time", now());
            return new M();
        });
        post("mine/submitRegisterInvitationCode", (r, u) -> {
            M from = userByInvitation(r.req("invitationCode"));
            if (from == null || from == u) throw err(1005, "invalid invitation code");
            if (u.get("_invitedBy") != null) throw err(1005, "invitation code already submitted");
            u.put("_invitedBy", from.s("sys_user_id"));
            return new M();
        });
        get("home/getUserBaseInfo", (r, u) -> {
            String uid = uid(u);
            long used = 0;
            for (M t : tasks.values()) if (t.s("create_by").equals(uid))
                for (M p : t.<List<M>>o("_photos")) used += ((Number) p.get("file_size")).longValue();
            M b = new M();
            for (String k : new String[]{"sys_user_id", "username", "first_name", "nick_name", "mobile_number",
                    "icon_photo_key", "invitation_code", "auth_status", "personality_signature", "serve_areas"})
                b.put(k, out(u.get(k)));
            b.put("used_space", used);
            b.put("total_space", 10L * 1024 * 1024 * 1024);
            b.put("used_live_count", filter(tasks.values(), t -> t.s("create_by").equals(uid)).size());
            b.put("total_live_count", 100);
            b.put("used_group_order", filter(orders.values(), o -> o.s("_owner").equals(uid) && "group".equals(o.s("type"))).size());
            b.put("total_group_order", 100);
            b.put("works_count", String.valueOf(filter(works.values(), w -> w.s("create_by").equals(uid)).size()));
            return b;
        });
        get("mine/getAppVersion", (r, u) -> appVersion);
        post("mine/feedbackMessage", (r, u) -> {
            messages.add(new M().with("message_id", id()).with("photographer_id", uid(u)).with("type", "USER")
                    .with("content", r.req("message")).with("photo_keys", r.list("photoKeys")).with("create_time", now()));
            return new M();
        });
        get("mine/getSysUserMessages", (r, u) ->
                page(r, newestFirst(filter(messages, m -> m.s("photographer_id").equals(uid(u)))), "messages"));
        get("news/getNews", (r, u) -> {
            List<M> mine = newestFirst(filter(news.values(), n -> n.s("photographer_id").equals(uid(u))));
            return page(r, mine, "news").with("read_count", filter(mine, n -> ((Integer) n.get("is_read")) == 1).size());
        });
        post("news/setNewsIsRead", (r, u) -> {
            M n = news.get(r.req("noticeId"));
            if (n == null || !n.s("photographer_id").equals(uid(u))) throw notFound("notice");
            n.put("is_read", 1);
            n.put("status", "READ");
            return new M();
        });

        // shooting tasks
        post("home/createShootingTask", (r, u) -> {
            String planS = r.p("planShootTime");
            M t = newTask(u, r.req("taskName"), planS == null || planS.isEmpty() ? System.currentTimeMillis() : time(planS, "planShootTime"), "SHOOTING_TASK");
            String sm = r.p("saleModel") == null || r.p("saleModel").isEmpty() ? "FREE" : r.p("saleModel");
            t.put("sale_model", sm);
            t.put("sale_model_name", saleModelName(sm));
            t.put("sale_price", r.f("salePrice", 0));
            for (String k : new String[]{"address1", "address2", "address3", "address4", "password"})
                t.put(k, r.opt(k));
            areaNames(t);
            t.put("task_description", r.opt("taskDescription"));
            return new M().with("shoot_task_id", t.s("shoot_task_id"));
        });
        post("home/joinTaskByInvitationCode", (r, u) -> {
            M t = taskByInvitation(r.req("invitationCode"));
            if (t == null) throw err(1005, "invalid invitation code");
            if (t.s("create_by").equals(uid(u))) throw err(1005, "cannot join your own shooting task");
            t.<Set<String>>o("_members").add(uid(u));
            return new M().with("shoot_task_id", t.s("shoot_task_id"));
        });
        get("home/queryShootingTasks", (r, u) -> {
            List<M> mine = tasksOf(u);
            if (r.p("startTime") != null || r.p("endTime") != null) {
                long s = LocalDate.ofInstant(Instant.ofEpochMilli(r.l("startTime", 0)), zone()).atStartOfDay(zone()).toInstant().toEpochMilli();
                long e = LocalDate.ofInstant(Instant.ofEpochMilli(r.l("endTime", Long.MAX_VALUE / 4)), zone()).plusDays(1)
                        .atStartOfDay(zone()).toInstant().toEpochMilli();
                mine = filter(mine, t -> (Long) t.get("_plan") >= s && (Long) t.get("_plan") < e);
                mine.sort(Comparator.comparingLong(t -> (Long) t.get("_plan")));
            }
            List<M> views = new ArrayList<>();
            for (M t : mine) views.add(taskView(t, u));
            return page(r, views, "tasks");
        });
        get("home/getPendingShootingTasks", (r, u) -> {
            List<M> views = new ArrayList<>();
            for (M t : tasksOf(u)) if ("WAIT_ACCEPT".equals(t.s("status"))) views.add(taskView(t, u));
            return page(r, views, "tasks");
        });
        get("home/queryShootingTaskDaysByMonth", (r, u) -> {
            int y = Integer.parseInt(r.req("year")), mo = Integer.parseInt(r.req("month"));
            Set<String> days = new TreeSet<>();
            for (M t : tasksOf(u)) {
                LocalDate d = LocalDate.ofInstant(Instant.ofEpochMilli((Long) t.get("_plan")), zone());
                if (d.getYear() == y && d.getMonthValue() == mo) days.add(DAY.format(d));
            }
            return new M().with("dateList", new ArrayList<>(days));
        });
        get("home/getShootingTaskById", (r, u) -> taskView(task(r.req("taskId"), null), u));
        post("home/editShootingTask", (r, u) -> {
            M t = task(r.req("taskId"), u);
            if (r.p("taskName") != null) t.put("task_name", r.req("taskName"));
            for (String k : new String[]{"address1", "address2", "address3"}) if (r.p(k) != null) t.put(k, r.p(k));
            areaNames(t);
            if (r.p("saleModel") != null) { t.put("sale_model", r.p("saleModel")); t.put("sale_model_name", saleModelName(r.p("saleModel"))); }
            if (r.p("salePrice") != null) t.put("sale_price", r.f("salePrice", 0));
            if (r.p("planShootTime") != null) {
                long plan = time(r.p("planShootTime"), "planShootTime");
                t.put("_plan", plan);
                t.put("plan_shoot_time", iso(plan));
            }
            touch(t, u);
            return new M();
        });
        post("home/editShootingTaskCoverPhoto", (r, u) -> {
            M t = task(r.req("taskId"), u);
            t.put("cover_photo_key", r.req("coverPhotoKey"));
            touch(t, u);
            return new M();
        });
        post("home/editShootingTaskWatermark", (r, u) -> {
            M t = task(r.req("taskId"), u);
            M w = t.get("watermark") == null ? new M().with("watermark_id", id()).with("create_by", uid(u))
                    .with("create_time", now()) : t.o("watermark");
            fillWatermark(r, w);
            w.put("key", r.req("photoKey"));
            w.put("shoot_task_id", t.s("shoot_task_id"));
            w.put("update_by", uid(u));
            w.put("update_time", now());
            t.put("watermark", w);
            t.put("watermark_photo_key", w.s("key"));
            t.put("watermark_x", Math.round(r.f("x", 0)));
            t.put("watermark_y", Math.round(r.f("y", 0)));
            t.put("watermark_width", r.f("width", 0));
            t.put("watermark_height", Math.round(r.f("height", 0)));
            t.put("watermark_photo_width", Math.round(r.f("photoWidth", 0)));
            t.put("watermark_photo_height", r.f("photoHeight", 0));
            touch(t, u);
            return new M();
        });
        post("home/startShootingTask", (r, u) -> {
            M t = task(r.req("taskId"), u);
            if (!"WAIT_SHOOT".equals(t.s("status"))) throw err(1006, "shooting task cannot be started in status " + t.s("status"));
            t.put("status", "SHOOTING");
            t.put("shoot_time", System.currentTimeMillis());
            M o = orders.get(t.s("order_id"));
            if (o != null) o.put("status", "WAIT_SELECT");
            touch(t, u);
            return new M();
        });
        post("home/endShootingTask", (r, u) -> {
            M t = task(r.req("taskId"), u);
            if (!"SHOOTING".equals(t.s("status")) && !"WAIT_SHOOT".equals(t.s("status")))
                throw err(1006, "shooting task cannot be ended in status " + t.s("status"));
            t.put("status", "ENDED");
            touch(t, u);
            return new M();
        });
        post("home/deleteShootingTask", (r, u) -> {
            M t = task(r.req("taskId"), u);
            if (!t.s("create_by").equals(uid(u))) throw err(403, "only the creator can delete this shooting task");
            for (M p : t.<List<M>>o("_photos")) photos.remove(p.s("photo_id"));
            tasks.remove(t.s("shoot_task_id"));
            return new M();
        });
        post("home/acceptShootingTask", (r, u) -> {
            M t = task(r.req("taskId"), u);
            if (!"WAIT_ACCEPT".equals(t.s("status"))) throw err(1006, "shooting task is not waiting for acceptance");
            t.put("status", "WAIT_SHOOT");
            M o = orders.get(t.s("order_id"));
            if (o != null) o.put("status", "WAIT_SHOOT");
            touch(t, u);
            return new M();
        });
        post("home/setShootingTaskReviewPassword", (r, u) -> {
            M t = task(r.req("taskId"), u);
            String pw = r.req("password");
            t.put("review_password", pw);
            reviewLogs.add(new M().with("review_log_id", id()).with("shoot_task_id", t.s("shoot_task_id")).with("password", pw)
                    .with("create_by", uid(u)).with("create_time", now()));
            return new M();
        });
        get("home/getReviewPhotoLogByTaskId", (r, u) -> {
            String tid = task(r.req("taskId"), u).s("shoot_task_id");
            return newestFirst(filter(reviewLogs, l -> l.s("shoot_task_id").equals(tid)));
        });
        post("home/addPhoto2ShootingTask", (r, u) -> {
            M t = task(r.req("taskId"), u);
            String key = r.req("key");
            for (M p : t.<List<M>>o("_photos")) if (key.equals(p.s("photo_key"))) return photo(t, p, r.base());
            int seq = (Integer) t.get("_seq") + 1;
            t.put("_seq", seq);
            long shot = r.l("shootTime", 0);
            M p = new M().with("photo_id", id()).with("photo_key", key).with("photo_hash", r.opt("hash"))
                    .with("file_name", r.p("name") == null ? key : r.p("name")).with("file_size", r.i("size", 0))
                    .with("photo_width", r.i("width", 0)).with("photo_height", r.i("height", 0))
                    .with("camera", r.opt("camera")).with("lens", r.opt("lens"))
                    .with("shoot_time", shot > 0 ? iso(shot) : "").with("upload_time", now()).with("update_time", now())
                    .with("seq", seq).with("visit_count", 0).with("download_count", 0)
                    .with("photographer_id", uid(u)).with("shoot_task_id", t.s("shoot_task_id")).with("from_db", null);
            t.<List<M>>o("_photos").add(p);
            photos.put(p.s("photo_id"), p);
            if (t.s("cover_photo_key").isEmpty()) t.put("cover_photo_key", key);
            return photo(t, p, r.base());
        });
        get("home/getShootingTaskPhotos", (r, u) -> taskPhotos(r, task(r.req("taskId"), null), p -> !flag(p, "_hidden") && !flag(p, "_deleted")));
        get("home/getShootingTaskHidePhotos", (r, u) -> taskPhotos(r, task(r.req("shootTaskId"), u), p -> flag(p, "_hidden") && !flag(p, "_deleted")));
        get("home/getShootingTaskDeletedPhotos", (r, u) -> taskPhotos(r, task(r.req("shootTaskId"), u), p -> flag(p, "_deleted")));
        post("home/batchHideShootingTaskPhotos", (r, u) -> photoBatch(r, u, "hidePhotoIds", false, "_hidden", true));
        post("home/batchHideShootingTaskPhotosByKey", (r, u) -> photoBatch(r, u, "hidePhotoKeys", true, "_hidden", true));
        post("home/cancelShootingTaskHidePhotos", (r, u) -> photoBatch(r, u, "hidePhotoIds", false, "_hidden", false));
        post("home/cancelShootingTaskHidePhotosByKey", (r, u) -> photoBatch(r, u, "hidePhotoKeys", true, "_hidden", false));
        post("home/batchDeleteShootingTaskPhotos", (r, u) -> photoBatch(r, u, "deletePhotoIds", false, "_deleted", true));
        post("home/batchDeleteShootingTaskPhotosByKey", (r, u) -> photoBatch(r, u, "deletePhotoKeys", true, "_deleted", true));
        post("home/recoveryShootingTaskDeletePhotos", (r, u) -> photoBatch(r, u, "recoveryPhotoIds", false, "_deleted", false));
        post("home/recoveryShootingTaskDeletePhotosByKey", (r, u) -> photoBatch(r, u, "recoveryPhotoKeys", true, "_deleted", false));
        post("home/releaseShootingCard", (r, u) -> {
            M t = task(r.req("shootTaskId"), u);
            long s = r.l("startCardNumber", -1), e = r.l("endCardNumber", -1);
            if (s < 0 || e < s) throw err(1009, "invalid card number range");
            for (M c : cards.values())
                if (c.s("shoot_task_id").equals(t.s("shoot_task_id")) && "RELEASED".equals(c.s("status"))
                        && s <= (Long) c.get("end_number") && e >= (Long) c.get("start_number"))
                    throw err(1009, "card numbers already released");
            String id = id();
            cards.put(id, new M().with("log_id", id).with("shoot_task_id", t.s("shoot_task_id")).with("released_by", uid(u))
                    .with("release_time", now()).with("start_number", s).with("end_number", e)
                    .with("count", r.l("count", e - s + 1)).with("status", "RELEASED"));
            return new M().with("log_id", id);
        });
        get("home/getReleaseShootingCardRecords", (r, u) -> {
            String tid = task(r.req("shootTaskId"), u).s("shoot_task_id");
            return out(newestFirst(filter(cards.values(), c -> c.s("shoot_task_id").equals(tid) && "RELEASED".equals(c.s("status")))));
        });
        post("home/revocationShootingCard", (r, u) -> {
            M c = cards.get(r.req("logId"));
            if (c == null) throw notFound("card record");
            task(c.s("shoot_task_id"), u);
            if (!"RELEASED".equals(c.s("status"))) throw err(1009, "card record already revoked");
            c.put("status", "REVOKED");
            return new M();
        });
        post("home/scanUploadShootingTaskPhotoQrCode", (r, u) -> {
            M t = task(r.req("shootTaskId"), u);
            qrScans.put(r.req("id"), new String[]{t.s("shoot_task_id"), uid(u)});
            return new M();
        });

        // packages (series) and orders
        get("home/queryPackages", (r, u) ->
                page(r, newestFirst(filter(packages.values(), p -> p.s("_owner").equals(uid(u)))), "packages"));
        get("home/queryPackageById", (r, u) -> out(pkg(r.req("packageId"), u)));
        post("home/createPackage", (r, u) -> {
            M p = new M().with("package_id", id()).with("create_time", now());
            p.put("_owner", uid(u));
            fillPackage(r, p);
            packages.put(p.s("package_id"), p);
            return new M().with("package_id", p.s("package_id"));
        });
        post("home/editPackage", (r, u) -> { fillPackage(r, pkg(r.req("packageId"), u)); return new M(); });
        post("home/deletePackage", (r, u) -> { packages.remove(pkg(r.req("packageId"), u).s("package_id")); return new M(); });
        post("home/createGroupOrder", (r, u) -> {
            M p = pkg(r.req("packageId"), u);
            long start = time(r.req("shootStartTime"), "shootStartTime"), end = time(r.req("shootEndTime"), "shootEndTime");
            long deadline = time(r.req("deadline"), "deadline");
            int people = r.i("peopleNumber", 0);
            if (people <= 0) throw err(400, "missing field: peopleNumber");
            if (end < start) throw err(1010, "shoot end time is before start time");
            float price = r.f("unitPrice", 0);
            M t = newTask(u, r.req("name"), start, "GROUP_ORDER");
            M o = newOrder(u, "group", r.req("name"), start, end, t);
            for (String k : new String[]{"address1", "address2", "address3", "address4"}) {
                o.put(k, r.opt(k));
                t.put(k, o.get(k));
            }
            areaNames(o);
            areaNames(t);
            o.with("people_number", people).with("unit_price", price).with("total_amount", price * people)
                    .with("deadline", iso(deadline)).with("status", "PENDING_RELEASED").with("remarks", p.get("remarks"))
                    .with("series", out(p)).with("package_id", p.s("package_id"));
            return new M().with("group_order_id", o.s("order_id")).with("shoot_task_id", t.s("shoot_task_id"));
        });
        post("home/releaseGroupShootOrder", (r, u) -> {
            M o = order(r.req("groupOrderId"), u);
            if (!"PENDING_RELEASED".equals(o.s("status"))) throw err(1006, "order cannot be released in status " + o.s("status"));
            o.put("status", "PENDING");
            return new M();
        });
        post("home/closeGroupShootOrder", (r, u) -> {
            M o = order(r.req("groupOrderId"), u);
            if ("CLOSED".equals(o.s("status")) || "ENDED".equals(o.s("status")))
                throw err(1006, "order cannot be closed in status " + o.s("status"));
            o.put("status", "CLOSED");
            return new M();
        });
        get("home/getGroupShootOrders", (r, u) -> page(r, ordersOf(u, "group"), "orders"));
        get("home/getAppointmentShootOrders", (r, u) -> page(r, ordersOf(u, "appointment"), "orders"));
        get("home/getOrderDetailById", (r, u) -> out(order(r.req("orderId"), u)));

        // events
        get("news/getShootingActivityById", (r, u) -> {
            M e = events.get(r.req("shootActivityId"));
            if (e == null) throw notFound("shooting activity");
            M v = (M) out(e);
            v.put("shoot_task_id", "");
            for (M t : tasksOf(u)) if (e.s("shoot_activity_id").equals(t.s("shoot_activity_id"))) v.put("shoot_task_id", t.s("shoot_task_id"));
            return v;
        });
        post("home/createShootingTaskByShootActivityId", (r, u) -> {
            M e = events.get(r.req("shootActivityId"));
            if (e == null) throw notFound("shooting activity");
            for (M t : tasksOf(u))
                if (e.s("shoot_activity_id").equals(t.s("shoot_activity_id"))) return new M().with("shoot_task_id", t.s("shoot_task_id"));
            M t = newTask(u, e.s("name"), (Long) e.get("_start"), "ACTIVITY");
            t.with("shoot_activity_id", e.s("shoot_activity_id")).with("contact_person", r.req("name"))
                    .with("contact_mobile", r.req("phoneNumber")).with("address3_name", e.get("address3_name"))
                    .with("address4", e.get("address4")).with("task_description", e.get("description"));
            return new M().with("shoot_task_id", t.s("shoot_task_id"));
        });

        // watermarks
        get("mine/getWatermarks", (r, u) -> out(filter(watermarks.values(), w -> w.s("photographer_id").equals(uid(u)))));
        post("mine/addWatermark", (r, u) -> {
            M w = new M().with("watermark_id", id()).with("photographer_id", uid(u)).with("create_time", now());
            fillWatermark(r, w);
            w.put("key", r.req("key"));
            setDefault(u, w, r.i("isDefault", 0));
            watermarks.put(w.s("watermark_id"), w);
            return new M().with("watermark_id", w.s("watermark_id"));
        });
        post("mine/editWatermark", (r, u) -> {
            M w = watermark(r.req("watermarkId"), u);
            fillWatermark(r, w);
            if (r.p("key") != null && !r.p("key").isEmpty()) w.put("key", r.p("key"));
            setDefault(u, w, r.i("isDefault", (Integer) w.get("is_default")));
            return new M();
        });
        post("mine/deleteWatermark", (r, u) -> { watermarks.remove(watermark(r.req("watermarkId"), u).s("watermark_id")); return new M(); });

        // works
        get("home/getWorks", (r, u) -> page(r, newestFirst(filter(works.values(), w -> w.s("create_by").equals(uid(u)))), "works"));
        get("home/getWorksById", (r, u) -> {
            M w = works.get(r.req("worksId"));
            if (w == null || (!w.s("create_by").equals(uid(u)) && (Integer) w.get("is_private") == 1)) throw notFound("works");
            return out(w);
        });
        post("home/createWorks", (r, u) -> {
            List<M> contents = new ArrayList<>();
            if (r.json != null && r.json.has("works") && r.json.get("works").isJsonArray())
                for (com.google.gson.JsonElement e : r.json.getAsJsonArray("works")) {
                    com.google.gson.JsonObject o = e.getAsJsonObject();
                    contents.add(new M().with("seq", o.has("seq") ? o.get("seq").getAsInt() : contents.size() + 1)
                            .with("photo_key", o.has("photoKey") ? o.get("photoKey").getAsString() : "")
                            .with("photo_hash", o.has("photoHash") && !o.get("photoHash").isJsonNull() ? o.get("photoHash").getAsString() : "")
                            .with("content", o.has("content") && !o.get("content").isJsonNull() ? o.get("content").getAsString() : null));
                }
            if (contents.isEmpty()) throw err(400, "missing field: works");
            M w = new M().with("work_id", id()).with("create_by", uid(u)).with("create_time", now())
                    .with("status", "PUBLISHED").with("title", r.req("title"))
                    .with("category", r.opt("category"))
                    .with("description", r.opt("description"))
                    .with("cover_photo_key", r.p("coverPhotoKey") == null ? contents.get(0).s("photo_key") : r.p("coverPhotoKey"))
                    .with("visit_count", 0).with("is_private", r.i("isPrivate", 0)).with("contents", contents);
            works.put(w.s("work_id"), w);
            return new M().with("work_id", w.s("work_id"));
        });
    }

    M userByInvitation(String code) {
        for (M u : users.values()) if (u.s("invitation_code").equalsIgnoreCase(code)) return u;
        return null;
    }

    List<M> ordersOf(M u, String type) {
        return newestFirst(filter(orders.values(), o -> o.s("_owner").equals(uid(u)) && type.equals(o.s("type"))));
    }

    M newOrder(M owner, String type, String name, long start, long end, M task) {
        M o = new M().with("order_id", id()).with("type", type).with("name", name)
                .with("address1", "").with("address2", "").with("address3", "").with("address4", "")
                .with("address1_name", "").with("address2_name", "").with("address3_name", "")
                .with("shoot_start_time", iso(start)).with("shoot_end_time", iso(end)).with("deadline", iso(start))
                .with("people_number", 1).with("unit_price", 0f).with("total_amount", 0f).with("paid_amount", 0f)
                .with("remarks", "").with("status", "PENDING").with("shoot_task_id", task.s("shoot_task_id"))
                .with("series", null).with("users", new ArrayList<M>()).with("create_time", now());
        o.put("_owner", owner.s("sys_user_id"));
        task.put("order_id", o.s("order_id"));
        orders.put(o.s("order_id"), o);
        return o;
    }

    M watermark(String id, M u) {
        M w = watermarks.get(id);
        if (w == null || !w.s("photographer_id").equals(uid(u))) throw notFound("watermark");
        return w;
    }

    void setDefault(M u, M w, int isDefault) {
        if (isDefault == 1)
            for (M o : watermarks.values()) if (o.s("photographer_id").equals(uid(u))) o.put("is_default", 0);
        w.put("is_default", isDefault == 1 ? 1 : 0);
    }

    // ---------------------------------------------------------------- test hooks (platform-side data)

    /** The last SMS code issued for this phone (still unused), or null. */
    public String lastSmsCode(String phone) {
        synchronized (lock) { String[] c = smsCodes.get(phone); return c == null ? null : c[0]; }
    }

    /** Adds a notice for the user; type is one of GETTING_STARTED, NEW_TASK, ... Returns notice_id. */
    public String addNews(String username, String type, String refId, String title, String content) {
        synchronized (lock) {
            M u = userOf(username);
            String id = id();
            news.put(id, new M().with("notice_id", id).with("photographer_id", uid(u)).with("type", type)
                    .with("ref_id", refId == null ? "" : refId).with("title", title).with("content", content)
                    .with("create_time", now()).with("notice_url", "").with("status", "UNREAD").with("is_read", 0));
            return id;
        }
    }

    /** Adds a platform reply to the user's feedback thread (type SYSTEM). Returns message_id. */
    public String addFeedbackReply(String username, String content) {
        synchronized (lock) {
            M u = userOf(username);
            String id = id();
            messages.add(new M().with("message_id", id).with("photographer_id", uid(u)).with("type", "SYSTEM")
                    .with("content", content).with("photo_keys", new ArrayList<String>()).with("create_time", now()));
            return id;
        }
    }

    /** Messages (feedback and replies) of the user, oldest first, as JSON-shaped maps. */
    public List<Map<String, Object>> feedbackMessages(String username) {
        synchronized (lock) {
            String uid = userOf(username).s("sys_user_id");
            List<Map<String, Object>> l = new ArrayList<>();
            for (M m : messages) if (m.s("photographer_id").equals(uid)) l.add(new LinkedHashMap<>(m));
            return l;
        }
    }

    /** Adds a shooting activity (event). Returns shoot_activity_id. */
    public String addEvent(String name, String description, long startMillis, long endMillis,
                           String address3Name, String address4, String coverPhotoKey) {
        synchronized (lock) {
            String id = id();
            M e = new M().with("shoot_activity_id", id).with("name", name).with("description", description)
                    .with("start_time", iso(startMillis)).with("end_time", iso(endMillis))
                    .with("address3_name", address3Name == null ? "" : address3Name).with("address4", address4 == null ? "" : address4)
                    .with("cover_photo_key", coverPhotoKey == null ? "" : coverPhotoKey).with("topics", "").with("object", "")
                    .with("prize_description", "").with("claim", "").with("prizes", new ArrayList<String>());
            e.put("_start", startMillis);
            events.put(id, e);
            return id;
        }
    }

    /** Sets the text fields topics, object, prize_description, claim and the prizes list of an event. */
    public void setEventDetails(String eventId, String topics, String object, String prizeDescription, String claim, List<String> prizes) {
        synchronized (lock) {
            M e = events.get(eventId);
            if (e == null) throw new IllegalArgumentException("no event " + eventId);
            e.with("topics", topics).with("object", object).with("prize_description", prizeDescription).with("claim", claim)
                    .with("prizes", new ArrayList<>(prizes));
        }
    }

    /**
     * Adds an appointment order from a customer to the photographer, with its shooting task in
     * status WAIT_ACCEPT (listed by getPendingShootingTasks until acceptShootingTask). address holds
     * the area ids address1..address3 and the street address4; the customer's order also carries
     * the number of photographers, the hours, the settle model (BUYOUT, BY_CHOICE_AMOUNT,
     * BY_SALE_AMOUNT) and its price. Returns order_id.
     */
    public String addAppointmentOrder(String username, String name, String customerName, String customerMobile,
                                      long shootStartMillis, long shootEndMillis, String[] address, float totalAmount,
                                      int photographers, float hours, String settleModel, float settlePrice) {
        synchronized (lock) {
            M u = userOf(username);
            M t = newTask(u, name, shootStartMillis, "APPOINTMENT_ORDER");
            t.with("status", "WAIT_ACCEPT").with("customer_name", customerName).with("contact_person", customerName)
                    .with("contact_mobile", customerMobile).with("photographer_amount", photographers).with("plan_duration", hours)
                    .with("settle_model", settleModel).with("settle_model_name", settleModel).with("settle_price", settlePrice);
            M o = newOrder(u, "appointment", name, shootStartMillis, shootEndMillis, t);
            for (int i = 0; i < 4; i++) {
                o.put("address" + (i + 1), address[i]);
                t.put("address" + (i + 1), address[i]);
            }
            areaNames(o);
            areaNames(t);
            o.with("total_amount", totalAmount).with("paid_amount", totalAmount).with("unit_price", totalAmount);
            o.<List<M>>o("users").add(customer(customerName, customerMobile));
            return o.s("order_id");
        }
    }

    /** A customer joins (and pays for) a group order; when full it moves to WAIT_SHOOT. */
    public void joinGroupOrder(String orderId, String nickName, String mobile) {
        synchronized (lock) {
            M o = orders.get(orderId);
            if (o == null || !"group".equals(o.s("type"))) throw new IllegalArgumentException("no group order " + orderId);
            List<M> us = o.o("users");
            us.add(customer(nickName, mobile));
            o.put("paid_amount", ((Number) o.get("unit_price")).floatValue() * us.size());
            if (us.size() >= (Integer) o.get("people_number")) o.put("status", "WAIT_SHOOT");
        }
    }

    M customer(String nick, String mobile) {
        return new M().with("sys_user_id", id()).with("username", mobile).with("nick_name", nick).with("mobile_number", mobile)
                .with("icon_photo_key", "").with("role", "CUSTOMER");
    }

    /** Sets any order's status (PENDING_RELEASED, PENDING, WAIT_SHOOT, WAIT_SELECT, ENDED, CLOSED). */
    public void setOrderStatus(String orderId, String status) {
        synchronized (lock) {
            M o = orders.get(orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            o.put("status", status);
        }
    }

    /** What getAppVersion returns (CheckUpdateBean). Until set: version 0 and empty strings. */
    public void setAppVersion(int versionCode, String versionName, String apkUrl, String description) {
        synchronized (lock) {
            appVersion = new M().with("android_current_version", versionCode).with("android_current_version_name", versionName)
                    .with("apk_url", apkUrl).with("update_description", description);
        }
    }

    /** Sets UserBaseInfo.auth_status of a user (default "AUTHENTICATED"). */
    public void setAuthStatus(String username, String status) {
        synchronized (lock) { userOf(username).put("auth_status", status); }
    }

    /** The shooting task id bound by scanUploadShootingTaskPhotoQrCode for this QR id, or null. */
    public String scannedQrCodeTask(String qrId) {
        synchronized (lock) { String[] s = qrScans.get(qrId); return s == null ? null : s[0]; }
    }

    /** sys_user_id of a registered user, or null. */
    public String userId(String username) {
        synchronized (lock) { M u = users.get(username); return u == null ? null : uid(u); }
    }
}
