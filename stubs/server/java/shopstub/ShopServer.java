// Stand-in for the shop server and the push/statistics servers the app talks to (see the class comment and README).
package shopstub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the servers the app talks to and that can't be had here:
 * <ul>
 * <li>the shop platform's app API, {@code <domain>/list/API/powerapp_info.html} and
 *     {@code .../list/API/app_join.html}, dispatched on {@code type}: get_setting_data (startup
 *     settings), find_delivery, GET_PUSH_BENEFIT_LIST, update_user_info (drawer member info),
 *     update_push_setting (AlarmSyncTask), update_push_agree (ActionLimiter), register_push
 *     (PushRegisterTask), set_referrer (ReferrerLinkTask), get_shop_info (ShopInfoTask),
 *     get_user_name (util.Callbacks);</li>
 * <li>the domain fallback {@code /api/get_domain.html} (bare host of the shop for
 *     {@code id=<admin id>});</li>
 * <li>the shop's BaroTalk image upload {@code /api/barotalk_upload.html} (multipart; the reply
 *     names the stored file);</li>
 * <li>the shop's mobile pages the app reads itself: {@code /m/neoproduct_list.action.html}
 *     (recently viewed products) and {@code /m/product.html} (a product page, which records the
 *     view in the session);</li>
 * <li>the push/statistics server: {@code /api/push_token.html} (token registration),
 *     {@code /api/daily_push_stats2.html} (push opens), {@code /api/basket_info2.html} (basket
 *     and search log), {@code /api/delivery/delivery.html} (the delivery page with its
 *     {@code insertData(data)} function);</li>
 * <li>the app-store details page {@code /store/apps/details?id=<package>} read by jsoup for the
 *     version check;</li>
 * <li>the shop's images, {@code /shopimages/...}: the files of the data folder's shopimages/;</li>
 * <li>a file download, {@code /files/get?name=<file name>}, which names the file in its
 *     Content-Disposition header.</li>
 * </ul>
 * Replies are computed from the request and the data folder (see ShopData); encrypted values are
 * decrypted as util/CryptoUtil encrypts them (see Crypto). What the app sends (tokens, push
 * settings and consent, push opens, benefit registrations, logs, product views) is kept in memory
 * and shows in later replies. Paths are matched whatever host the app meant (the system property
 * {@code powerapp.server} points every host here); repeated slashes count as one.
 */
public final class ShopServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final ShopData data;

    // What the app has sent, kept while the server runs.
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>(); // push token -> device record
    private final Map<String, String> pushAgree = new LinkedHashMap<>();    // member id -> Y/N sent by the app
    private final Map<String, List<String>> benefitRegs = new LinkedHashMap<>(); // push key -> member ids
    private final List<Map<String, String>> referrers = new ArrayList<>();
    private final List<Map<String, String>> pushOpens = new ArrayList<>();
    private final List<Map<String, String>> basketLogs = new ArrayList<>();
    private final Map<String, LinkedList<String>> viewed = new LinkedHashMap<>(); // session -> branduids

    private ShopServer(HttpServer http, ExecutorService pool, ShopData data) {
        this.http = http;
        this.pool = pool;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) answering from dataDir. */
    public static ShopServer start(int port, Path dataDir) throws IOException {
        ShopData data = new ShopData(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        ShopServer server = new ShopServer(http, pool, data);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The basket and search logs received so far, oldest first (a copy). */
    public List<Map<String, String>> basketLogs() {
        synchronized (basketLogs) {
            return new ArrayList<>(basketLogs);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: port (0 = any free one) and the data folder. Prints the address it listens on. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ShopServer server = start(port, dir);
        System.out.println("shopstub listening on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = path(ex.getRequestURI());
            Map<String, String> p = Form.read(ex);
            log(ex.getRequestMethod() + " " + path + " " + p);
            switch (path) {
                case "/list/API/powerapp_info.html":
                case "/list/API/app_join.html":
                    api(ex, p);
                    break;
                case "/api/get_domain.html":
                    domain(ex, p);
                    break;
                case "/api/push_token.html":
                    pushToken(ex, p);
                    break;
                case "/api/daily_push_stats2.html":
                    pushStats(ex, p);
                    break;
                case "/api/basket_info2.html":
                    basketLog(ex, p);
                    break;
                case "/api/barotalk_upload.html":
                    barotalkUpload(ex, p);
                    break;
                case "/api/delivery/delivery.html":
                    deliveryPage(ex, p);
                    break;
                case "/m/neoproduct_list.action.html":
                    productList(ex, p);
                    break;
                case "/m/product.html":
                    productPage(ex, p);
                    break;
                case "/store/apps/details":
                    storePage(ex, p);
                    break;
                case "/files/get":
                    fileDownload(ex, p);
                    break;
                default:
                    if (path.startsWith("/shopimages/")) {
                        image(ex, path);
                    } else {
                        send(ex, 404, "text/plain", "not found: " + path);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- /list/API/*.html, dispatched on type ----

    private void api(HttpExchange ex, Map<String, String> p) throws IOException {
        String type = p.getOrDefault("type", "");
        switch (type) {
            case "get_setting_data": settingData(ex, p); break;
            case "find_delivery": findDelivery(ex, p); break;
            case "GET_PUSH_BENEFIT_LIST": benefitList(ex, p); break;
            case "update_user_info": userInfo(ex, p); break;
            case "update_push_setting": pushSetting(ex, p); break;
            case "update_push_agree": pushAgree(ex, p); break;
            case "register_push": registerPush(ex, p); break;
            case "set_referrer": referrer(ex, p); break;
            case "get_shop_info": shopInfo(ex, p); break;
            case "get_user_name": userName(ex, p); break;
            default: json(ex, fail("unknown type: " + type));
        }
    }

    /** admin_id, user_id (Base64) -> {result, msg, data:{settings}}; an unknown shop gets result false. */
    private void settingData(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!knownAdmin(p)) {
            json(ex, fail("unknown admin_id"));
            return;
        }
        Map<String, Object> settings = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : data.settings.entrySet()) {
            String v = e.getValue();
            settings.put(e.getKey(), v.startsWith("{") || v.startsWith("[") ? new Json.Raw(v) : v);
        }
        Map<String, Object> r = ok("");
        r.put("data", settings);
        json(ex, r);
    }

    /**
     * admin_id, user_id (Base64 of the member id), start_date/end_date (yyyyMMdd), m_key (encrypted
     * "deviceKey|make_delivery"; absent only for the test admin) -> {result, msg, data:[orders]}.
     */
    private void findDelivery(HttpExchange ex, Map<String, String> p) throws IOException {
        List<Object> list = new ArrayList<>();
        String admin = p.getOrDefault("admin_id", "");
        String mKey = p.get("m_key");
        String error = null;
        if (!knownAdmin(p) && !admin.equals(data.shop("test_admin_id"))) {
            error = "unknown admin_id";
        } else if (mKey == null) {
            if (!admin.equals(data.shop("test_admin_id"))) error = "m_key missing";
        } else {
            String plain = Crypto.decrypt(mKey, data.shop("delivery_key"));
            if (plain == null || !plain.endsWith("|make_delivery")) error = "m_key invalid";
        }
        if (error != null) {
            Map<String, Object> r = fail(error);
            r.put("data", list);
            json(ex, r);
            return;
        }
        String user = b64(p.get("user_id"));
        String from = p.getOrDefault("start_date", "00000000");
        String to = p.getOrDefault("end_date", "99999999");
        // deliveries.txt: user_id|days_ago|order_no|product|quantity|status|courier|invoice_no
        for (String[] d : data.deliveries) {
            if (d.length < 8 || !d[0].equals(user)) continue;
            String date = LocalDate.now().minusDays(Long.parseLong(d[1])).format(DateTimeFormatter.BASIC_ISO_DATE);
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("order_date", date);
            o.put("order_no", d[2]);
            o.put("product", d[3]);
            o.put("quantity", d[4]);
            o.put("status", d[5]);
            o.put("courier", d[6]);
            o.put("invoice_no", d[7]);
            list.add(o);
        }
        Map<String, Object> r = ok(list.size() + " orders");
        r.put("data", list);
        json(ex, r);
    }

    /**
     * admin_id, q (encrypted "adminId|deviceId|powerapp"), push_list (push keys, comma separated)
     * -> {result, data:{key:{benefit, title}}}; benefits.txt lists the keys that carry one.
     */
    private void benefitList(HttpExchange ex, Map<String, String> p) throws IOException {
        String q = Crypto.decrypt(p.getOrDefault("q", ""), data.shop("device_key"));
        String[] parts = q == null ? new String[0] : q.split("\\|");
        if (!knownAdmin(p) || parts.length != 3 || !parts[0].equals(data.shop("admin_id")) || !parts[2].equals("powerapp")) {
            Map<String, Object> r = fail(q == null ? "q invalid" : "unknown admin_id");
            r.put("data", new LinkedHashMap<>());
            json(ex, r);
            return;
        }
        Map<String, Object> list = new LinkedHashMap<>();
        for (String key : p.getOrDefault("push_list", "").split(",")) {
            key = key.trim();
            if (key.isEmpty()) continue;
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("benefit", data.benefits.containsKey(key));
            b.put("title", data.benefits.getOrDefault(key, ""));
            list.put(key, b);
        }
        Map<String, Object> r = ok("");
        r.put("data", list);
        json(ex, r);
    }

    /**
     * admin_id, user_id (Base64 of the member id), login_id_key -> the member's push_agree, group
     * and balances from members.txt; user_update "true" for a known member.
     */
    private void userInfo(HttpExchange ex, Map<String, String> p) throws IOException {
        String id = b64(p.get("user_id"));
        // members.txt: id|name|group|reserve|emoney|point|coupon|push_agree
        String[] m = data.members.get(id);
        if (!knownAdmin(p) || m == null || m.length < 8) {
            json(ex, fail(m == null ? "no such member" : "unknown admin_id"));
            return;
        }
        Map<String, Object> r = ok("");
        synchronized (pushAgree) {
            r.put("push_agree", pushAgree.getOrDefault(id, m[7]));
        }
        r.put("user_update", "true");
        r.put("user_group", m[2]);
        r.put("user_reserve", m[3]);
        r.put("user_emoney", m[4]);
        r.put("user_point", m[5]);
        r.put("user_coupon", m[6]);
        json(ex, r);
    }

    /** admin_id -> {result, data:{shop_image, shopname}} from shop.txt and settings.txt. */
    private void shopInfo(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!knownAdmin(p)) {
            json(ex, fail("unknown admin_id"));
            return;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("shop_image", data.shop("shop_image"));
        info.put("shopname", data.settings.getOrDefault("shopname", ""));
        Map<String, Object> r = ok("");
        r.put("data", info);
        json(ex, r);
    }

    /** admin_id, user_id (Base64) -> {result, user_name} of the member in members.txt. */
    private void userName(HttpExchange ex, Map<String, String> p) throws IOException {
        String[] m = data.members.get(b64(p.get("user_id")));
        if (!knownAdmin(p) || m == null) {
            json(ex, fail(m == null ? "no such member" : "unknown admin_id"));
            return;
        }
        Map<String, Object> r = ok("");
        r.put("user_id", m[0]);
        r.put("user_name", m[1]);
        json(ex, r);
    }

    /**
     * Push token registration (push server): shop_id, admin_id, token, device_id, user_id (Base64),
     * push_agree, os -> the device record now stored under the token, and how many devices the
     * shop has.
     */
    private void pushToken(HttpExchange ex, Map<String, String> p) throws IOException {
        String token = p.getOrDefault("token", "");
        if (token.isEmpty()) {
            json(ex, fail("token missing"));
            return;
        }
        String shop = p.getOrDefault("shop_id", "");
        Map<String, String> device;
        boolean known;
        int count = 0;
        synchronized (devices) {
            known = devices.containsKey(token);
            device = devices.computeIfAbsent(token, k -> new LinkedHashMap<>());
            device.put("shop_id", shop);
            device.put("device_id", p.getOrDefault("device_id", ""));
            device.put("user_id", b64(p.get("user_id")));
            device.put("push_agree", p.getOrDefault("push_agree", ""));
            device.put("os", p.getOrDefault("os", ""));
            device.put("time", now());
            device = new LinkedHashMap<>(device);
            for (Map<String, String> d : devices.values()) if (shop.equals(d.get("shop_id"))) count++;
        }
        Map<String, Object> r = ok(known ? "updated" : "registered");
        r.put("token", token);
        r.putAll(device);
        r.put("devices", count);
        json(ex, r);
    }

    /**
     * Push settings of a device: admin_id, user_id (Base64), token, push_agree (Y/N), manager (Y/N),
     * manager_start, manager_end, os -> the record now stored under the token (also one that was
     * never registered) and whether the token was registered.
     */
    private void pushSetting(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!knownAdmin(p)) {
            json(ex, fail("unknown admin_id"));
            return;
        }
        String token = p.getOrDefault("token", "");
        Map<String, String> device;
        boolean registered;
        synchronized (devices) {
            registered = devices.containsKey(token);
            device = devices.computeIfAbsent(token, k -> new LinkedHashMap<>());
            device.put("user_id", b64(p.get("user_id")));
            for (String k : new String[]{"push_agree", "manager", "manager_start", "manager_end", "os"}) {
                device.put(k, p.getOrDefault(k, ""));
            }
            device.put("time", now());
            device = new LinkedHashMap<>(device);
        }
        Map<String, Object> r = ok("");
        r.put("token", token);
        r.putAll(device);
        r.put("registered", String.valueOf(registered));
        json(ex, r);
    }

    /**
     * A member's push consent: admin_id, user_id (Base64), token, push_agree (Y/N), os -> kept for
     * the member (update_user_info answers with it from then on); msg says what was recorded.
     */
    private void pushAgree(HttpExchange ex, Map<String, String> p) throws IOException {
        String id = b64(p.get("user_id"));
        String agree = p.getOrDefault("push_agree", "");
        if (!knownAdmin(p) || !data.members.containsKey(id) || !(agree.equals("Y") || agree.equals("N"))) {
            json(ex, fail(!knownAdmin(p) ? "unknown admin_id" : !data.members.containsKey(id) ? "no such member" : "push_agree must be Y or N"));
            return;
        }
        synchronized (pushAgree) {
            pushAgree.put(id, agree);
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String shop = data.settings.getOrDefault("shopname", "");
        Map<String, Object> r = ok(shop + " 광고성 정보 수신" + (agree.equals("Y") ? "동의" : "거부") + " (" + date + ")");
        r.put("user_id", id);
        r.put("push_agree", agree);
        json(ex, r);
    }

    /**
     * push_key, push_no, user_id (Base64), token, os -> registers the push's benefit for the member
     * once: result false for a key without benefit, a non-member or a second registration.
     */
    private void registerPush(HttpExchange ex, Map<String, String> p) throws IOException {
        String key = p.getOrDefault("push_key", "");
        String id = b64(p.get("user_id"));
        String error = null;
        int count = 0;
        if (!knownAdmin(p)) {
            error = "unknown admin_id";
        } else if (!data.benefits.containsKey(key)) {
            error = "no benefit for push " + key;
        } else if (!data.members.containsKey(id)) {
            error = "no such member";
        } else {
            synchronized (benefitRegs) {
                List<String> ids = benefitRegs.computeIfAbsent(key, k -> new ArrayList<>());
                if (ids.contains(id)) error = "already registered";
                else ids.add(id);
                count = ids.size();
            }
        }
        Map<String, Object> r = error == null ? ok("") : fail(error);
        r.put("push_key", key);
        r.put("push_no", p.getOrDefault("push_no", ""));
        r.put("benefit", data.benefits.getOrDefault(key, ""));
        r.put("registered", count);
        json(ex, r);
    }

    /** referrer, install (Y/N), device_id, os -> stored; the reply counts that referrer's reports. */
    private void referrer(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!knownAdmin(p)) {
            json(ex, fail("unknown admin_id"));
            return;
        }
        String ref = p.getOrDefault("referrer", "");
        int count = 0;
        synchronized (referrers) {
            Map<String, String> e = new LinkedHashMap<>();
            e.put("referrer", ref);
            e.put("install", p.getOrDefault("install", ""));
            e.put("device_id", p.getOrDefault("device_id", ""));
            e.put("os", p.getOrDefault("os", ""));
            e.put("time", now());
            referrers.add(e);
            for (Map<String, String> x : referrers) if (x.get("referrer").equals(ref)) count++;
        }
        Map<String, Object> r = ok("");
        r.put("referrer", ref);
        r.put("count", count);
        json(ex, r);
    }

    /** Domain fallback: id=<admin id> -> the shop's bare host as plain text, empty when unknown. */
    private void domain(HttpExchange ex, Map<String, String> p) throws IOException {
        String id = p.getOrDefault("id", "");
        send(ex, 200, "text/plain", id.equals(data.shop("admin_id")) ? data.shop("domain") : "");
    }

    // ---- push/statistics server ----

    /** shop_id, skey, os, userId, user_id (URL-encoded id) -> the open counts now stored. */
    private void pushStats(HttpExchange ex, Map<String, String> p) throws IOException {
        String shop = p.getOrDefault("shop_id", "");
        String skey = p.getOrDefault("skey", "");
        if (skey.isEmpty()) {
            json(ex, fail("skey missing"));
            return;
        }
        String user = URLDecoder.decode(p.getOrDefault("user_id", ""), StandardCharsets.UTF_8);
        if (user.isEmpty()) user = p.getOrDefault("userId", "");
        int opens = 0, userOpens = 0;
        synchronized (pushOpens) {
            Map<String, String> o = new LinkedHashMap<>();
            o.put("shop_id", shop);
            o.put("skey", skey);
            o.put("os", p.getOrDefault("os", ""));
            o.put("user_id", user);
            o.put("time", now());
            pushOpens.add(o);
            for (Map<String, String> e : pushOpens) {
                if (!e.get("shop_id").equals(shop) || !e.get("skey").equals(skey)) continue;
                opens++;
                if (e.get("user_id").equals(user)) userOpens++;
            }
        }
        Map<String, Object> r = ok("");
        r.put("shop_id", shop);
        r.put("skey", skey);
        r.put("user_id", user);
        r.put("opens", opens);
        r.put("user_opens", userOpens);
        json(ex, r);
    }

    /**
     * shop_id, uuid (encrypted device key or login id), q, type ("Y": URL-encoded UTF-8 search
     * keyword; "N": basket JSON, EUC-KR URL-encoded then Base64-encoded three times), category,
     * domain, shop_name (URL-encoded), gadId -> what was logged and the log count of that uuid.
     */
    private void basketLog(HttpExchange ex, Map<String, String> p) throws IOException {
        String uuid = Crypto.decrypt(p.getOrDefault("uuid", ""), data.shop("basket_key"));
        if (uuid == null) {
            json(ex, fail("uuid invalid"));
            return;
        }
        String type = p.getOrDefault("type", "");
        String q = p.getOrDefault("q", "");
        String text;
        try {
            if (type.equals("N")) {
                Base64.Decoder d = Base64.getMimeDecoder();
                byte[] b = d.decode(d.decode(d.decode(q)));
                Charset euckr = Charset.forName("EUC-KR");
                text = URLDecoder.decode(new String(b, euckr), euckr);
            } else {
                text = URLDecoder.decode(q, StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            json(ex, fail("q invalid"));
            return;
        }
        int count = 0;
        synchronized (basketLogs) {
            Map<String, String> log = new LinkedHashMap<>();
            log.put("shop_id", p.getOrDefault("shop_id", ""));
            log.put("uuid", uuid);
            log.put("type", type);
            log.put("q", text);
            log.put("category", p.getOrDefault("category", ""));
            log.put("domain", p.getOrDefault("domain", ""));
            log.put("shop_name", URLDecoder.decode(p.getOrDefault("shop_name", ""), StandardCharsets.UTF_8));
            log.put("gadId", p.getOrDefault("gadId", ""));
            log.put("time", now());
            basketLogs.add(log);
            for (Map<String, String> l : basketLogs) if (l.get("uuid").equals(uuid)) count++;
        }
        Map<String, Object> r = ok("");
        r.put("type", type);
        r.put("q", text);
        r.put("count", count);
        json(ex, r);
    }

    /** The delivery page: country=kr|en labels, and insertData(data) that lists the orders. */
    private void deliveryPage(HttpExchange ex, Map<String, String> p) throws IOException {
        boolean kr = p.getOrDefault("country", "kr").equals("kr");
        String[] l = kr
                ? new String[]{"배송조회", "주문일", "주문번호", "상품", "상태", "택배사/송장", "조회된 배송이 없습니다."}
                : new String[]{"Delivery", "Date", "Order", "Product", "Status", "Courier/Invoice", "No deliveries."};
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + l[0] + "</title></head><body>"
                + "<h3>" + l[0] + "</h3><table id=\"list\"><thead><tr><th>" + l[1] + "</th><th>" + l[2]
                + "</th><th>" + l[3] + "</th><th>" + l[4] + "</th><th>" + l[5] + "</th></tr></thead><tbody></tbody></table>"
                + "<p id=\"empty\"></p><script>\n"
                + "function insertData(data) {\n"
                + "  var body = document.querySelector('#list tbody');\n"
                + "  body.innerHTML = '';\n"
                + "  var n = data && data.length ? data.length : 0;\n"
                + "  document.getElementById('empty').textContent = n ? '' : " + jsString(l[6]) + ";\n"
                + "  for (var i = 0; i < n; i++) {\n"
                + "    var d = data[i], tr = document.createElement('tr');\n"
                + "    var cells = [d.order_date, d.order_no, d.product + ' x' + d.quantity, d.status, d.courier + ' ' + d.invoice_no];\n"
                + "    for (var j = 0; j < cells.length; j++) {\n"
                + "      var td = document.createElement('td'); td.textContent = cells[j]; tr.appendChild(td);\n"
                + "    }\n"
                + "    body.appendChild(tr);\n"
                + "  }\n"
                + "  return n;\n"
                + "}\n</script></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    // ---- shop mobile pages ----

    /**
     * action_mode=get_view_product_list (design_id, page_type) with the shop's session cookie ->
     * {html: "<ul><li>...</li></ul>"} of the products viewed in that session, newest first.
     */
    private void productList(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"get_view_product_list".equals(p.get("action_mode"))) {
            json(ex, fail("unknown action_mode"));
            return;
        }
        String sid = session(ex);
        List<String> ids;
        synchronized (viewed) {
            ids = new ArrayList<>(viewed.getOrDefault(sid, new LinkedList<>()));
        }
        StringBuilder html = new StringBuilder("<ul class=\"view_product_list\">");
        // products.txt: branduid|name|price|image
        for (String id : ids) {
            String[] pr = data.products.get(id);
            html.append("<li><a href=\"/m/product.html?branduid=").append(id).append("\">")
                    .append("<img src=\"").append(pr[3]).append("\" alt=\"\"></a>")
                    .append("<span class=\"name\">").append(esc(pr[1])).append("</span>")
                    .append("<span class=\"price\">").append(esc(pr[2])).append("</span></li>");
        }
        html.append("</ul>");
        Map<String, Object> r = ok("");
        r.put("count", ids.size());
        r.put("html", html.toString());
        json(ex, r);
    }

    /** branduid -> the product's page; the view is recorded for the session (cookie set if new). */
    private void productPage(HttpExchange ex, Map<String, String> p) throws IOException {
        String id = p.getOrDefault("branduid", "");
        String[] pr = data.products.get(id);
        if (pr == null || pr.length < 4) {
            send(ex, 404, "text/plain", "no such product: " + id);
            return;
        }
        String sid = session(ex);
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Set-Cookie", "shopstub_sid=" + sid + "; Path=/");
        }
        synchronized (viewed) {
            LinkedList<String> list = viewed.computeIfAbsent(sid, k -> new LinkedList<>());
            list.remove(id);
            list.addFirst(id);
            while (list.size() > 10) list.removeLast();
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(pr[1]) + "</title></head><body><img src=\"" + pr[3] + "\" alt=\"\"><h3>" + esc(pr[1])
                + "</h3><p class=\"price\">" + esc(pr[2]) + "</p></body></html>");
    }

    /**
     * BaroTalk image upload (multipart): the file part is named by the fileobj_name field; the reply
     * names the stored file.
     */
    private void barotalkUpload(HttpExchange ex, Map<String, String> p) throws IOException {
        String field = p.getOrDefault("fileobj_name", "");
        String file = p.get(field);
        if (field.isEmpty() || file == null || file.isEmpty()) {
            json(ex, fail("no file"));
            return;
        }
        Map<String, Object> r = ok("");
        r.put("file_name", p.getOrDefault("no", "") + "_" + file);
        r.put("fileobj_name", field);
        json(ex, r);
    }

    /**
     * id=<package> -> the store's details page. Each "Additional information" value stands in two
     * nested span.htlgb elements, as on the store page, so with the rows in page order (Updated,
     * Size, Installs, Current Version, ...) the app's select(".htlgb").get(6) is the version.
     */
    private void storePage(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, String> rows = data.storePage(p.get("id"));
        if (rows == null) {
            send(ex, 404, "text/html", "<html><body>We're sorry, the requested URL was not found on this server.</body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(rows.getOrDefault("Title", p.get("id")))).append("</title></head><body>")
                .append("<h2>Additional Information</h2><div class=\"IxB2fe\">");
        for (Map.Entry<String, String> e : rows.entrySet()) {
            if (e.getKey().equals("Title")) continue;
            html.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(esc(e.getKey())).append("</div>")
                    .append("<span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">")
                    .append(esc(e.getValue())).append("</span></div></span></div>");
        }
        html.append("</div></body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString());
    }

    /** An image file of the data folder's shopimages/, as the shop serves its images. */
    private void image(HttpExchange ex, String path) throws IOException {
        Path file = data.dir.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data.dir.resolve("shopimages")) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found: " + path);
            return;
        }
        send(ex, 200, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
    }

    /** name -> a small file whose Content-Disposition header gives that name. */
    private static void fileDownload(HttpExchange ex, Map<String, String> p) throws IOException {
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + p.getOrDefault("name", "file") + "\"");
        send(ex, 200, "application/octet-stream", "file");
    }

    // ---- helpers ----

    /** The path as sent: a request line "POST //list/API/x.html" (the app's domain ends in "/") is
     *  no authority, so the path is cut from the raw text; repeated slashes count as one. */
    private static String path(URI uri) {
        String raw = uri.getScheme() != null ? uri.getRawPath() : uri.toString().split("[?#]", 2)[0];
        return raw.replaceAll("/{2,}", "/");
    }

    private boolean knownAdmin(Map<String, String> p) {
        return p.getOrDefault("admin_id", "").equals(data.shop("admin_id"));
    }

    /** Decodes the app's Base64 user id (line breaks allowed); "" for none or bad text. */
    private static String b64(String s) {
        if (s == null) return "";
        try {
            return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String c : header.split(";")) {
                c = c.trim();
                if (c.startsWith("shopstub_sid=")) return c.substring("shopstub_sid=".length());
            }
        }
        return null;
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", "true");
        r.put("msg", msg);
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", "false");
        r.put("msg", msg);
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder();
        Json.quote(s, sb);
        return sb.toString();
    }

    private static void json(HttpExchange ex, Map<String, Object> body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(body));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void log(String line) {
        System.err.println("[shopstub] " + line);
    }
}
