/*
 * MarketServer: a stand-in for the "market" Android app's HTTP back end (the real one is not
 * available). It was written from shared/server-api.md and the client code that document cites,
 * and it keeps everything (users, products, comments, orders, messages, uploaded files) in memory
 * while it runs; nothing survives a restart. Only the JDK is used (com.sun.net.httpserver).
 *
 * Run:      java stubs/server/MarketServer.java [port]
 * Settings: port = first argument, else -Dmarket.port, else env MARKET_PORT, else 8090;
 *           -Dmarket.versionCode (default 2) and -Dmarket.versionName for version_info.php;
 *           -Dmarket.log=true prints one line per request.
 * Paths are served both as /market/... and //market/... (repeated slashes are collapsed; because the
 * JDK HttpServer refuses request lines starting with "//", the public port is a tiny relay, see main).
 * Uploaded files go to a temp folder and are served back at http://<Host header>/uploads/<name>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MarketServer {

    // ---- error codes: the client only interprets 1011; any other non-zero code is just "failed" ----
    static final int E_PARAM = 1000, E_NO_USER = 1001, E_PASSWORD = 1002, E_PHONE_TAKEN = 1003,
            E_NO_PRODUCT = 1004, E_NO_ORDER = 1005, E_NO_BANK = 1011, E_NOT_FOUND = 1404;

    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    /** A response that is not the JSON envelope (html, files, check_phone's top-level answer). */
    record Raw(int status, String type, byte[] body) {}

    record Upload(String filename, String type, byte[] data) {}

    static class Req {
        String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        String id(String k) { return s(k).trim(); }
        boolean has(String k) { return p.containsKey(k); }
        int i(String k, int def) { return toInt(p.get(k), def); }
        double d(String k) { try { return Double.parseDouble(id(k)); } catch (Exception e) { return 0; } }
        String need(String k) {
            String v = id(k);
            if (v.isEmpty()) throw new ApiError(E_PARAM, "missing parameter " + k);
            return v;
        }
        /** the first non-empty of several names (the client uses three names for an order id) */
        String any(String... ks) { for (String k : ks) if (!id(k).isEmpty()) return id(k); return ""; }
    }

    // ---- state (guarded by LOCK) ----
    static class User {
        String id, phone, password, nickname = "", headpic = "", intro = "", birthday = "", coordinate = "",
                bankName = "", bankAccount = "", name = "", logo = "", shopAddress = "";
        int gender;
        double shopLat, shopLong;
    }

    static class Product {
        String id, userId, typeId = "0", typeParentId = "0", name = "", desc = "", currency = "", spec = "",
                address = "", video = "", videoThumb = "";
        int price, originalPrice, status, degree, freeShipping, postage, updateDay, updateHour, viewCount, edited;
        long time, editTime;
        double lat, lon;
        boolean deleted;
        final List<String> photos = new ArrayList<>();
        final LinkedHashSet<String> favorites = new LinkedHashSet<>(), intentions = new LinkedHashSet<>();
    }

    static class Comment { String id, productId, userId, content; long time; }

    static class Experience { String id, productId, userId, score, content; long time; List<String> images; }

    static class Contact { String id, userId, name, phone, address; }

    static class Order {
        String id, productId, buyerId, contactId, reason = "", logistics = "";
        int tradeType, status, totalPrice, isPay, exped;
        long time;
        Map<String, Object> bank;
    }

    static class Msg {
        String id, sendId, acceptId, productId, content, session;
        int type, contentType;
        long time;
        final Set<String> readBy = new HashSet<>(), hiddenFor = new HashSet<>();
    }

    final Object lock = new Object();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Experience> experiences = new ArrayList<>();
    final Map<String, Contact> contacts = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final LinkedHashSet<String> follows = new LinkedHashSet<>(); // "followerId>followedId", oldest first
    final Map<String, Integer> counters = new HashMap<>();
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final int port;
    final Path uploadDir;
    final boolean log = Boolean.getBoolean("market.log");
    String base; // "http://<Host>" of the request being handled (set under the lock)

    /**
     * Ids have a fixed width (10001, 10002, ...) so that the session ids the client builds by
     * concatenation (product id + user id + type) can't be ambiguous.
     */
    String next(String kind) { return String.valueOf(10000 + counters.merge(kind, 1, Integer::sum)); }

    static long now() { return System.currentTimeMillis() / 1000; }

    MarketServer(int port) throws IOException {
        this.port = port;
        uploadDir = Files.createTempDirectory("market-uploads-");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> s = Files.list(uploadDir)) {
                s.forEach(f -> f.toFile().delete());
                uploadDir.toFile().delete();
            } catch (IOException ignored) { }
        }));
        // user
        routes.put("/market/user/check_phone.php", this::checkPhone);
        routes.put("/market/user/register.php", this::register);
        routes.put("/market/user/login.php", this::login);
        routes.put("/market/user/user_info.php", r -> userInfo(user(r.need("user_id"))));
        routes.put("/market/user/user_modify.php", this::userModify);
        routes.put("/market/user/change_logo.php", this::changeLogo);
        routes.put("/market/user/attention.php", r -> follow(r, true));
        routes.put("/market/user/attention_cancel.php", r -> follow(r, false));
        routes.put("/market/user/attention_list.php", this::attentionList);
        routes.put("/market/user/attention_info.php", this::attentionInfo);
        routes.put("/market/user/near_shop.php", this::nearShop);
        routes.put("/market/user/contact_add.php", this::contactAdd);
        routes.put("/market/user/contact_list.php", r -> contacts.values().stream()
                .filter(c -> c.userId.equals(r.id("user_id"))).map(this::contactJson).collect(Collectors.toList()));
        // product
        routes.put("/market/product/product_list.php", this::productList);
        routes.put("/market/product/publish_product.php", r -> saveProduct(r, false));
        routes.put("/market/product/product_modify.php", r -> saveProduct(r, true));
        routes.put("/market/product/upload_video.php", this::uploadVideo);
        routes.put("/market/product/product_status.php", this::productStatus);
        routes.put("/market/product/product_delete.php", r -> {
            product(r.need("product_id")).deleted = true;
            return obj("id", r.id("product_id"));
        });
        routes.put("/market/product/product_collect.php", r -> mark(r, true, true));
        routes.put("/market/product/favorite_delete.php", r -> mark(r, true, false));
        routes.put("/market/product/product_intention.php", r -> mark(r, false, true));
        routes.put("/market/product/product_view.php", r -> {
            Product p = product(r.need("product_id"));
            return obj("id", p.id, "viewCount", ++p.viewCount);
        });
        routes.put("/market/product/product_comments.php", this::productComments);
        routes.put("/market/product/product_comment.php", this::productComment);
        routes.put("/market/product/exp_list.php", this::expList);
        routes.put("/market/product/product_experience.php", this::productExperience);
        // order
        routes.put("/market/order/order_add.php", this::orderAdd);
        routes.put("/market/order/order_info.php", r -> orderJson(order(r), r.id("user_id")));
        routes.put("/market/order/order_list.php", this::orderList);
        routes.put("/market/order/order_change_status.php", this::orderChangeStatus);
        // message
        routes.put("/market/message/message_defer.php", this::messageDefer);
        routes.put("/market/message/message_list.php", this::messageList);
        routes.put("/market/message/message_chat.php", this::messageChat);
        routes.put("/market/message/message_read.php", r -> forSessions(r, m -> m.readBy.add(r.id("user_id"))));
        routes.put("/market/message/message_delete.php", r -> forSessions(r, m -> m.hiddenFor.add(r.id("user_id"))));
        routes.put("/market/message/message_check.php", this::messageCheck);
        // version, static pages, categories
        routes.put("/market/version/version_info.php", r -> obj(
                "versionCode", Integer.getInteger("market.versionCode", 2),
                "versionName", System.getProperty("market.versionName", "1." + Integer.getInteger("market.versionCode", 2) + ".0"),
                "url", base + "/market/version/market.apk"));
        routes.put("/market/version/market.apk", r -> new Raw(200, "application/vnd.android.package-archive",
                "PK\u0003\u0004 market stand-in apk placeholder\n".getBytes(StandardCharsets.ISO_8859_1)));
        routes.put("/market/protocol.html", r -> page("en", "User agreement", "By using market you agree to trade honestly."));
        routes.put("/market/protocol_cn.html", r -> page("zh-CN", "用户协议", "使用本应用即表示您同意诚信交易。"));
        routes.put("/market/protocol_tw.html", r -> page("zh-TW", "用戶協議", "使用本應用即表示您同意誠信交易。"));
        routes.put("/category", this::category);
    }

    // =============================== user ===============================

    static String phone(String s) { return s.replaceAll("[\\s+]", ""); } // a raw '+' arrives as a space

    User byPhone(String ph) { return users.values().stream().filter(u -> u.phone.equals(ph)).findFirst().orElse(null); }

    User user(String id) {
        User u = users.get(id);
        if (u == null) throw new ApiError(E_NO_USER, "no such user " + id);
        return u;
    }

    Object checkPhone(Req r) {
        String ph = phone(r.s("phone_number"));
        if (ph.isEmpty()) throw new ApiError(E_PARAM, "missing parameter phone_number");
        int code = byPhone(ph) != null ? 1 : 0;
        return json(200, obj("result", 0, "response_code", code, "data", obj("response_code", code)));
    }

    Object register(Req r) {
        String ph = phone(r.s("phone_number")), pw = r.s("password");
        if (ph.isEmpty() || pw.isEmpty()) throw new ApiError(E_PARAM, "phone_number and password are required");
        if (byPhone(ph) != null) throw new ApiError(E_PHONE_TAKEN, "phone number already registered");
        User u = new User();
        u.id = next("user");
        u.phone = ph;
        u.password = pw;
        users.put(u.id, u);
        return obj("id", u.id);
    }

    Object login(Req r) {
        User u = byPhone(phone(r.s("phone_number")));
        if (u == null) throw new ApiError(E_NO_USER, "phone number not registered");
        if (!u.password.equals(r.s("password"))) throw new ApiError(E_PASSWORD, "wrong password");
        Map<String, Object> m = userInfo(u);
        m.put("phone", u.phone);
        return m;
    }

    Map<String, Object> userInfo(User u) {
        Map<String, Object> m = userJson(u.id, null);
        m.putAll(obj("gender", u.gender, "birthday", u.birthday, "intro", u.intro, "coordinate", u.coordinate,
                "bankAccount", u.bankAccount, "bankName", u.bankName, "name", u.name,
                "shopLocation", loc(u.shopLat, u.shopLong, u.shopAddress), "logo", u.logo));
        return m;
    }

    Object userModify(Req r) {
        User u = user(r.need("user_id"));
        if (r.has("nickname")) u.nickname = r.s("nickname");
        if (r.has("gender")) u.gender = r.i("gender", u.gender);
        if (r.has("birthday")) u.birthday = r.s("birthday");
        if (r.has("intro")) u.intro = r.s("intro");
        if (r.has("coordinate")) u.coordinate = r.s("coordinate");
        if (r.has("bank_name")) u.bankName = r.s("bank_name");
        if (r.has("name")) u.name = r.s("name");
        if (r.has("bank_account")) u.bankAccount = r.s("bank_account");
        if (r.has("shop_lat")) u.shopLat = r.d("shop_lat");
        if (r.has("shop_long")) u.shopLong = r.d("shop_long");
        if (r.has("shop_address")) u.shopAddress = r.s("shop_address");
        if (r.files.containsKey("headpic")) u.headpic = save(r.files.get("headpic"));
        else if (!r.id("headpic").isEmpty()) u.headpic = r.id("headpic"); // "" = avatar unchanged
        return obj("headpic", u.headpic);
    }

    Object changeLogo(Req r) {
        User u = user(r.need("user_id"));
        Upload f = r.files.get("logo");
        if (f == null) throw new ApiError(E_PARAM, "missing file part logo");
        u.logo = save(f);
        return obj("logo", u.logo);
    }

    Object follow(Req r, boolean on) {
        String me = r.need("user_id"), other = r.need("beau_id");
        if (on && !me.equals(other)) follows.add(me + ">" + other);
        if (!on) follows.remove(me + ">" + other);
        return obj("user_id", me, "beau_id", other, "follow", follows.contains(me + ">" + other) ? 0 : 1);
    }

    /** differ=1: the users user_id follows; anything else (the client sends 0 or 2): user_id's fans. */
    Object attentionList(Req r) {
        String uid = r.need("user_id");
        boolean following = r.i("differ", 0) == 1;
        List<Object> out = new ArrayList<>();
        for (String f : follows) {
            String[] ab = f.split(">");
            if (following && ab[0].equals(uid)) out.add(0, userJson(ab[1], uid));
            if (!following && ab[1].equals(uid)) out.add(0, userJson(ab[0], uid));
        }
        return out;
    }

    Object attentionInfo(Req r) {
        String uid = r.need("user_id");
        long active = follows.stream().filter(f -> f.startsWith(uid + ">")).count();
        long passive = follows.stream().filter(f -> f.endsWith(">" + uid)).count();
        long product = products.values().stream().filter(p -> !p.deleted && p.userId.equals(uid)).count();
        return obj("active", active, "passive", passive, "product", product);
    }

    Object nearShop(Req r) {
        double lat = r.d("latitude"), lon = r.d("longitude");
        return users.values().stream().filter(u -> u.shopLat != 0 || u.shopLong != 0)
                .sorted(Comparator.comparingDouble(u -> dist(lat, lon, u.shopLat, u.shopLong)))
                .map(u -> {
                    Map<String, Object> m = userJson(u.id, null);
                    m.put("shopLocation", loc(u.shopLat, u.shopLong, u.shopAddress));
                    m.put("distance", Math.round(dist(lat, lon, u.shopLat, u.shopLong) * 1000) / 1000.0);
                    return m;
                }).collect(Collectors.toList());
    }

    Object contactAdd(Req r) {
        Contact c = new Contact();
        c.userId = r.need("user_id");
        c.name = r.s("name");
        c.phone = r.s("phone");
        c.address = r.s("address");
        c.id = next("contact");
        contacts.put(c.id, c);
        return obj("id", c.id);
    }

    // =============================== product ===============================

    /** an existing, not deleted product (for actions); orders and messages render deleted ones too */
    Product product(String id) {
        Product p = products.get(id);
        if (p == null || p.deleted) throw new ApiError(E_NO_PRODUCT, "no such product " + id);
        return p;
    }

    Object productList(Req r) {
        String uid = r.id("user_id"), type = r.id("type_id");
        String kw = r.s("key_words").trim().toLowerCase(Locale.ROOT);
        int mode = r.i("data_mode", 1), op = r.i("operate_mode", 1);
        int offset = Math.max(0, r.i("own_count", 0)), count = r.i("count", 10);
        double lat = r.d("latitude"), lon = r.d("longitude");
        Stream<Product> s = products.values().stream().filter(p -> !p.deleted).filter(switch (mode) {
            case 2 -> p -> p.userId.equals(uid) && p.status != 1;   // my published, not sold
            case 3 -> p -> p.userId.equals(uid) && p.status == 1;   // my sold
            case 4 -> p -> p.favorites.contains(uid);               // my favourites
            case 5 -> p -> p.userId.equals(uid);                    // one user's products
            default -> p -> p.status == 0;                          // the feed: on sale
        });
        if (!type.isEmpty() && !type.equals("0")) s = s.filter(p -> type.equals(p.typeId) || type.equals(p.typeParentId));
        if (!kw.isEmpty()) s = s.filter(p -> (p.name + "\n" + p.desc).toLowerCase(Locale.ROOT).contains(kw));
        Comparator<Product> newest = Comparator.comparingLong((Product p) -> Long.parseLong(p.id)).reversed();
        Comparator<Product> order = switch (op) {
            case 3 -> Comparator.comparingInt((Product p) -> p.price).thenComparing(newest);
            case 4 -> Comparator.comparingInt((Product p) -> -p.price).thenComparing(newest);
            case 5 -> lat == 0 && lon == 0 ? newest : Comparator.comparingDouble(
                    (Product p) -> p.lat == 0 && p.lon == 0 ? Double.MAX_VALUE : dist(lat, lon, p.lat, p.lon)).thenComparing(newest);
            default -> newest; // 1 default, 2 newest, 6 (what ProductListFragment sends) and anything else
        };
        return s.sorted(order).skip(offset).limit(count <= 0 ? 10 : count)
                .map(p -> productJson(p, uid)).collect(Collectors.toList());
    }

    /** publish_product.php (form or multipart photo_1..n) and product_modify.php */
    Object saveProduct(Req r, boolean modify) {
        Product p;
        if (modify) {
            p = product(r.need("product_id"));
            p.edited = 1;
            p.editTime = now();
        } else {
            p = new Product();
            p.userId = r.need("user_id");
            p.id = next("product");
            p.time = now();
        }
        if (r.has("type_id")) p.typeId = r.id("type_id");
        if (r.has("type_parent_id")) p.typeParentId = r.id("type_parent_id");
        if (r.has("name")) p.name = r.s("name");
        if (r.has("desc")) p.desc = r.s("desc");
        if (r.has("price")) p.price = r.i("price", 0);
        if (r.has("original_price")) p.originalPrice = r.i("original_price", 0);
        if (r.has("latitude")) p.lat = r.d("latitude");
        if (r.has("longitude")) p.lon = r.d("longitude");
        if (r.has("address")) p.address = r.s("address");
        if (r.has("currency")) p.currency = r.s("currency");
        if (r.has("degree")) p.degree = r.i("degree", 0);
        if (r.has("update_day")) p.updateDay = r.i("update_day", 0);
        if (r.has("update_hour")) p.updateHour = r.i("update_hour", 0);
        if (r.has("free_shipping")) p.freeShipping = r.i("free_shipping", 0);
        if (r.has("postage")) p.postage = r.i("postage", 0);
        if (r.has("specifications")) p.spec = r.s("specifications");
        for (String drop : r.s("drop_photos").split(",")) {
            String d = drop.trim();
            if (!d.isEmpty()) p.photos.removeIf(u -> u.equals(d) || lastSegment(u).equals(lastSegment(d)));
        }
        if (modify && r.id("drop_video").equals("0")) {
            p.video = p.videoThumb = "";
        } else if (!r.id("video").isEmpty()) { // "" means "no (new) video"
            p.video = r.id("video");
            p.videoThumb = r.id("video_thumb");
        }
        r.files.entrySet().stream().filter(e -> e.getKey().matches("photo_?\\d+"))
                .sorted(Comparator.comparingInt(e -> toInt(e.getKey().replaceAll("\\D", ""), 0)))
                .forEach(e -> p.photos.add(save(e.getValue())));
        if (!modify && r.id("set_loc").equals("1") && users.containsKey(p.userId)) { // remember as default location
            User u = users.get(p.userId);
            u.coordinate = p.address.isEmpty() ? u.coordinate : p.address;
        }
        products.put(p.id, p);
        return productJson(p, p.userId);
    }

    Object uploadVideo(Req r) {
        Upload v = r.files.get("video"), t = r.files.get("video_thumb");
        if (v == null) throw new ApiError(E_PARAM, "missing file part video");
        return obj("videoPath", save(v), "thumbPath", t == null ? "" : save(t));
    }

    /** operate_mode 1 on sale, 2 sold, 3 paused = Product.status + 1 */
    Object productStatus(Req r) {
        Product p = product(r.need("product_id"));
        int op = r.i("operate_mode", 0);
        if (op < 1 || op > 3) throw new ApiError(E_PARAM, "operate_mode must be 1, 2 or 3");
        p.status = op - 1;
        return obj("id", p.id, "status", p.status);
    }

    /** favourite (product_collect / favorite_delete) or intention ("I want to buy") */
    Object mark(Req r, boolean favourite, boolean on) {
        Product p = product(r.need("product_id"));
        String uid = r.need("user_id");
        Set<String> set = favourite ? p.favorites : p.intentions;
        if (on) set.add(uid); else set.remove(uid);
        return favourite ? obj("favoriteStatus", on ? 1 : 0, "favoriteCount", set.size())
                : obj("intentionCount", set.size());
    }

    List<Comment> commentsOf(String productId) { // newest first
        List<Comment> l = comments.stream().filter(c -> c.productId.equals(productId)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    Object productComments(Req r) {
        return page(commentsOf(r.need("product_id")), r, 20).stream()
                .map(c -> commentJson(c, r.id("user_id"))).collect(Collectors.toList());
    }

    /** stores the comment plus a type-2 message to accept_id (the product owner) */
    Object productComment(Req r) {
        Product p = product(r.need("product_id"));
        String uid = r.need("user_id");
        if (r.s("content").trim().isEmpty()) throw new ApiError(E_PARAM, "empty comment");
        Comment c = new Comment();
        c.id = next("comment");
        c.productId = p.id;
        c.userId = uid;
        c.content = r.s("content");
        c.time = now();
        comments.add(c);
        String accept = r.id("accept_id").isEmpty() ? p.userId : r.id("accept_id");
        String session = r.id("session").isEmpty() ? p.id + uid + "2" : r.id("session");
        Msg m = addMessage(uid, accept, p.id, 2, 1, c.content, session);
        return obj("id", c.id, "message_id", m.id, "time", c.time);
    }

    Object expList(Req r) {
        String pid = r.need("product_id");
        List<Experience> l = experiences.stream().filter(e -> e.productId.equals(pid)).collect(Collectors.toList());
        Collections.reverse(l);
        return page(l, r, 20).stream().map(e -> obj("id", e.id, "user", userJson(e.userId, null), "time", e.time,
                "score", e.score, "content", e.content, "images", e.images)).collect(Collectors.toList());
    }

    Object productExperience(Req r) {
        Experience e = new Experience();
        e.userId = r.need("user_id");
        e.productId = r.need("product_id");
        e.id = next("experience");
        e.score = r.id("score");
        e.content = r.s("content");
        e.time = now();
        e.images = r.files.entrySet().stream().filter(f -> f.getKey().matches("photo_?\\d+"))
                .sorted(Comparator.comparingInt(f -> toInt(f.getKey().replaceAll("\\D", ""), 0)))
                .map(f -> save(f.getValue())).collect(Collectors.toList());
        experiences.add(e);
        Order o = orders.get(r.any("order_num", "order_number", "order_id"));
        if (o != null) o.exped = 1;
        return obj("id", e.id);
    }

    // =============================== order ===============================

    Order order(Req r) {
        Order o = orders.get(r.any("order_id", "order_number", "order_num"));
        if (o == null) throw new ApiError(E_NO_ORDER, "no such order");
        return o;
    }

    Object orderAdd(Req r) {
        Product p = product(r.need("product_id"));
        Order o = new Order();
        o.buyerId = r.need("user_id");
        o.productId = p.id;
        o.contactId = r.id("contact_id");
        o.tradeType = r.i("trade_type", 0);
        o.totalPrice = r.i("total_price", p.price + p.postage);
        User seller = users.getOrDefault(p.userId, new User());
        if (o.tradeType == 1 && seller.bankAccount.isEmpty()) throw new ApiError(E_NO_BANK, "seller has no bank info");
        o.bank = obj("bankName", seller.bankName, "accountName", seller.name, "accountNumber", seller.bankAccount);
        o.id = next("order");
        o.time = now();
        orders.put(o.id, o);
        return obj("id", o.id, "time", o.time, "status", o.status, "bank", o.bank);
    }

    /** appertain 1: user_id is the buyer, 2: the seller; status: one value or a comma list */
    Object orderList(Req r) {
        String uid = r.need("user_id");
        int appertain = r.i("appertain", 1);
        Set<Integer> st = Arrays.stream(r.s("status").split(",")).map(String::trim).filter(x -> !x.isEmpty())
                .map(x -> toInt(x, -1)).collect(Collectors.toSet());
        List<Object> out = new ArrayList<>();
        for (Order o : orders.values()) {
            Product p = products.get(o.productId);
            boolean mine = appertain == 2 ? p != null && p.userId.equals(uid)
                    : appertain == 1 ? o.buyerId.equals(uid) : o.buyerId.equals(uid) || (p != null && p.userId.equals(uid));
            if (mine && (st.isEmpty() || st.contains(o.status))) out.add(0, orderJson(o, uid));
        }
        return out;
    }

    Object orderChangeStatus(Req r) {
        Order o = order(r);
        if (r.has("reason")) o.reason = r.s("reason");
        if (r.has("logistics")) o.logistics = r.s("logistics");
        if (r.has("is_pay")) o.isPay = r.i("is_pay", o.isPay);
        if (!r.id("status").isEmpty()) o.status = r.i("status", o.status);
        if (o.status == 1) o.isPay = 1; // "1 pay"; the client sends its stale is_pay along with it
        return obj("id", o.id, "status", o.status);
    }

    // =============================== message ===============================

    Msg addMessage(String send, String accept, String productId, int type, int contentType, String content, String session) {
        Msg m = new Msg();
        m.id = next("message");
        m.sendId = send;
        m.acceptId = accept;
        m.productId = productId;
        m.type = type;
        m.contentType = contentType;
        m.content = content;
        m.session = session;
        m.time = now();
        m.readBy.add(send);
        messages.add(m);
        return m;
    }

    Object messageDefer(Req r) {
        Product p = product(r.need("product_id"));
        String send = r.need("send_id"), accept = r.need("accept_id");
        int type = r.i("type", 1);
        String session = r.id("session");
        if (session.isEmpty()) session = p.id + (p.userId.equals(send) ? accept : send) + type;
        return obj("id", addMessage(send, accept, p.id, type, r.i("content_type", 1), r.s("content"), session).id);
    }

    /** the session id as Message.getMessageSessionId() builds it on the client */
    String clientSession(Msg m) {
        Product p = products.get(m.productId);
        String owner = p == null ? "" : p.userId;
        return m.productId + (owner.equals(m.sendId) ? m.acceptId : m.sendId) + m.type;
    }

    /**
     * Who a message is for: accept_id, plus the user a session is about (session = product id + user id + type):
     * product_comment.php always sends accept_id = the product owner, even for a reply to another commenter.
     */
    Set<String> recipients(Msg m) {
        Set<String> s = new HashSet<>();
        s.add(m.acceptId);
        String t = String.valueOf(m.type);
        if (m.session.startsWith(m.productId) && m.session.endsWith(t) && m.session.length() > m.productId.length() + t.length())
            s.add(m.session.substring(m.productId.length(), m.session.length() - t.length()));
        s.remove(m.sendId);
        return s;
    }

    boolean involves(Msg m, String uid) { return m.sendId.equals(uid) || recipients(m).contains(uid); }

    boolean unread(Msg m, String uid) { return recipients(m).contains(uid) && !m.readBy.contains(uid); }

    boolean visible(Msg m, String uid) { return !m.hiddenFor.contains(uid) && (uid.isEmpty() || involves(m, uid)); }

    /** one SessionMessage (latest message + unread count) per session that involves user_id, newest first */
    Object messageList(Req r) {
        String uid = r.need("user_id");
        Map<String, List<Msg>> bySession = new LinkedHashMap<>();
        for (Msg m : messages) if (visible(m, uid)) bySession.computeIfAbsent(m.session, k -> new ArrayList<>()).add(m);
        return bySession.values().stream().sorted(Comparator.comparingLong((List<Msg> l) -> Long.parseLong(l.get(l.size() - 1).id)).reversed())
                .map(l -> {
                    Map<String, Object> j = msgJson(l.get(l.size() - 1), uid);
                    j.put("unread", l.stream().filter(m -> unread(m, uid)).count());
                    return j;
                }).collect(Collectors.toList());
    }

    /** a page of one session, counted from the newest (own_count = how many the client has), oldest first */
    Object messageChat(Req r) {
        String uid = r.id("user_id"), session = r.need("session");
        List<Msg> l = messages.stream().filter(m -> visible(m, uid) && (m.session.equals(session) || clientSession(m).equals(session)))
                .collect(Collectors.toList());
        Collections.reverse(l);
        List<Msg> pageOf = new ArrayList<>(page(l, r, 20));
        Collections.reverse(pageOf);
        List<Object> out = pageOf.stream().map(m -> msgJson(m, uid)).collect(Collectors.toList());
        if (!uid.isEmpty()) l.forEach(m -> m.readBy.add(uid)); // the user has now seen the conversation
        return out;
    }

    /**
     * message_read / message_delete: "session" may be the server's Message.session or the client-built
     * getMessageSessionId(); every stored session it matches (for user_id) is marked read / hidden for user_id.
     */
    Object forSessions(Req r, java.util.function.Consumer<Msg> action) {
        String uid = r.need("user_id"), session = r.need("session");
        Set<String> sessions = messages.stream().filter(m -> involves(m, uid)
                && (m.session.equals(session) || clientSession(m).equals(session))).map(m -> m.session).collect(Collectors.toSet());
        List<Msg> hit = messages.stream().filter(m -> sessions.contains(m.session) && involves(m, uid)).collect(Collectors.toList());
        hit.forEach(action);
        return obj("session", session, "count", hit.size());
    }

    /** message_check.php has no caller; answered with the user's unread messages, oldest first */
    Object messageCheck(Req r) {
        String uid = r.need("user_id");
        return messages.stream().filter(m -> !m.hiddenFor.contains(uid) && unread(m, uid))
                .map(m -> msgJson(m, uid)).collect(Collectors.toList());
    }

    // =============================== misc ===============================

    /** /category has no caller; shape taken from Category.convertToContentValue: data {parent_id, items} */
    Object category(Req r) {
        String pid = r.id("parent_id").isEmpty() ? "0" : r.id("parent_id");
        Set<String> ids = new TreeSet<>();
        for (Product p : products.values())
            if (!p.deleted) {
                if (pid.equals("0")) ids.add(p.typeParentId);
                else if (pid.equals(p.typeParentId)) ids.add(p.typeId);
            }
        return obj("parent_id", pid, "items", ids.stream().map(i -> obj("id", i, "name", i)).collect(Collectors.toList()));
    }

    static Raw page(String lang, String title, String text) {
        String html = "<!DOCTYPE html>\n<html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1><p>" + text
                + "</p><p>(market server stand-in)</p></body></html>\n";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static <T> List<T> page(List<T> l, Req r, int defCount) {
        int from = Math.min(l.size(), Math.max(0, r.i("own_count", 0)));
        int count = r.i("count", defCount);
        return l.subList(from, Math.min(l.size(), from + (count <= 0 ? defCount : count)));
    }

    // =============================== JSON views ===============================

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> loc(double lat, double lon, String address) {
        return obj("latitude", lat, "longitude", lon, "address", address);
    }

    /** User; follow is 0 when viewer follows this user (the client reads 0 as "already following") */
    Map<String, Object> userJson(String id, String viewer) {
        User u = users.get(id);
        if (u == null) return obj("id", id == null ? "" : id, "headpic", "", "nickname", "", "signature", "", "follow", 1);
        return obj("id", u.id, "headpic", u.headpic, "nickname", u.nickname, "signature", u.intro,
                "follow", viewer != null && follows.contains(viewer + ">" + u.id) ? 0 : 1);
    }

    List<Object> usersJson(Collection<String> ids, String viewer) {
        List<Object> l = new ArrayList<>();
        for (String id : ids) l.add(0, userJson(id, viewer)); // newest first
        return l;
    }

    Map<String, Object> commentJson(Comment c, String viewer) {
        return obj("id", c.id, "user", userJson(c.userId, viewer), "content", c.content, "time", c.time);
    }

    Map<String, Object> contactJson(Contact c) {
        return obj("id", c.id, "name", c.name, "phone", c.phone, "address", c.address);
    }

    Map<String, Object> productJson(Product p, String viewer) {
        List<Comment> cs = commentsOf(p.id);
        return obj("id", p.id, "time", p.time, "price", p.price, "originalPrice", p.originalPrice,
                "photos", p.photos,
                "comments", cs.subList(0, Math.min(3, cs.size())).stream().map(c -> commentJson(c, viewer)).collect(Collectors.toList()),
                "location", loc(p.lat, p.lon, p.address), "desc", p.desc, "viewCount", p.viewCount, "status", p.status,
                "user", userJson(p.userId, viewer), "loveCount", p.favorites.size(), "name", p.name,
                "category", obj("id", p.typeId, "parentId", p.typeParentId),
                "favoriteStatus", viewer != null && p.favorites.contains(viewer) ? 1 : 0,
                "favoriteCount", p.favorites.size(), "commentCount", cs.size(), "currency", p.currency, "degree", p.degree,
                "intentions", usersJson(p.intentions, viewer), "favorites", usersJson(p.favorites, viewer),
                "intentionCount", p.intentions.size(), "edited", p.edited, "editTime", p.editTime,
                "freeShipping", p.freeShipping, "postage", p.postage, "specifications", p.spec,
                "video", obj("video", absUrl(p.video), "videoThumb", absUrl(p.videoThumb)),
                "updateDay", p.updateDay, "updateHour", p.updateHour);
    }

    Map<String, Object> orderJson(Order o, String viewer) {
        Product p = products.get(o.productId);
        Contact c = contacts.get(o.contactId);
        if (c == null) { c = new Contact(); c.id = o.contactId; c.name = c.phone = c.address = ""; }
        return obj("id", o.id, "tradeType", o.tradeType, "buyer", userJson(o.buyerId, viewer),
                "product", p == null ? null : productJson(p, viewer), "status", o.status, "time", o.time,
                "totalPrice", o.totalPrice, "bank", o.bank, "contacts", contactJson(c), "isPay", o.isPay,
                "reason", o.reason, "logistics", o.logistics, "exped", o.exped);
    }

    /** Message; status 1 = unread by viewer */
    Map<String, Object> msgJson(Msg m, String viewer) {
        Product p = products.get(m.productId);
        return obj("id", m.id, "send", userJson(m.sendId, viewer), "accept", userJson(m.acceptId, viewer),
                "contentType", m.contentType, "content", m.content, "time", m.time,
                "product", p == null ? null : productJson(p, viewer), "type", m.type, "session", m.session,
                "status", unread(m, viewer) ? 1 : 2);
    }

    String absUrl(String s) {
        if (s.isEmpty() || s.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) return s;
        return base + (s.startsWith("/") ? "" : "/") + s;
    }

    static String toJson(Object v) { StringBuilder sb = new StringBuilder(); writeJson(sb, v); return sb.toString(); }

    static void writeJson(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof String s) writeString(sb, s);
        else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            sb.append(Double.isFinite(d) ? (d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d)) : "0");
        } else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object o : c) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else writeString(sb, v.toString());
    }

    static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    static Raw json(int status, Object body) {
        return new Raw(status, "application/json; charset=utf-8", toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // =============================== HTTP plumbing ===============================

    static int toInt(String s, int def) {
        if (s == null) return def;
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) {
            try { return (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e2) { return def; }
        }
    }

    static double dist(double lat1, double lon1, double lat2, double lon2) { // km, haversine
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String lastSegment(String url) {
        String s = url.replaceAll("[?#].*$", "");
        return s.substring(s.lastIndexOf('/') + 1);
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** a=1&b=2& (trailing '&' from NetApi.bindleUrl, unencoded values and bad escapes are all tolerated) */
    static void parseQuery(String q, Map<String, String> into) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            if (!k.isEmpty()) into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=(?:\"([^\"]*)\"|([^;\\s]*))");
    static final Pattern FILENAME = Pattern.compile("(?i)filename=(?:\"([^\"]*)\"|([^;\\s]*))");

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** multipart/form-data: PostFileRequest's (text parts without Content-Type, files after) or any standard one */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            while (start < body.length && (body[start] == '\r' || body[start] == '\n' || body[start] == ' ')) start++;
            int next = indexOf(body, nextDelim, start);
            int end = next < 0 ? body.length : next;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), sepLen = 4;
            if (sep < 0 || sep > end) { sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); sepLen = 2; }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, Math.min(sep + sepLen, end), end); // an empty last part may lack its CRLF
                String disposition = "", type = null;
                for (String line : headers.split("\r?\n")) {
                    String l = line.toLowerCase(Locale.ROOT);
                    if (l.startsWith("content-disposition:")) disposition = line.substring(20);
                    if (l.startsWith("content-type:")) type = line.substring(13).trim();
                }
                Matcher n = NAME.matcher(disposition), f = FILENAME.matcher(disposition);
                if (n.find()) {
                    String name = n.group(1) != null ? n.group(1) : n.group(2);
                    if (f.find()) {
                        String fn = f.group(1) != null ? f.group(1) : f.group(2);
                        if (!fn.isEmpty() || content.length > 0) r.files.put(name, new Upload(fn, type, content));
                    } else r.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next < 0 ? -1 : next + 2;
        }
    }

    static final Map<String, String> TYPES = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
            "gif", "image/gif", "webp", "image/webp", "bmp", "image/bmp", "mp4", "video/mp4", "3gp", "video/3gpp",
            "apk", "application/vnd.android.package-archive");

    /** saves an upload in the temp folder and returns the absolute URL it is served at */
    String save(Upload u) {
        String ext = "";
        String fn = u.filename() == null ? "" : u.filename();
        if (fn.contains(".")) ext = fn.substring(fn.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!ext.matches("[a-z0-9]{1,8}") && u.type() != null)
            ext = TYPES.entrySet().stream().filter(e -> u.type().toLowerCase(Locale.ROOT).startsWith(e.getValue()))
                    .map(Map.Entry::getKey).findFirst().orElse("");
        if (!ext.matches("[a-z0-9]{1,8}")) ext = "bin";
        String name = "f" + next("file") + "." + ext;
        try {
            Files.write(uploadDir.resolve(name), u.data());
        } catch (IOException e) {
            throw new ApiError(E_PARAM, "could not store upload: " + e);
        }
        return base + "/uploads/" + name;
    }

    Raw serveUpload(String path) throws IOException {
        String name = path.substring("/uploads/".length());
        Path f = uploadDir.resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !Files.isRegularFile(f))
            return json(404, obj("result", 1, "error_code", E_NOT_FOUND));
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = TYPES.getOrDefault(ext, Optional.ofNullable(URLConnection.guessContentTypeFromName(name)).orElse("application/octet-stream"));
        return new Raw(200, type, Files.readAllBytes(f));
    }

    void handle(HttpExchange ex) throws IOException {
        Raw out;
        String path = "?";
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String raw = uri.getRawPath() == null ? "" : uri.getRawPath();
            // "//market/x.php" parses as authority "market" + path "/x.php": put the authority back
            if (uri.getScheme() == null && uri.getRawAuthority() != null) raw = "/" + uri.getRawAuthority() + raw;
            r.path = path = ("/" + raw).replaceAll("/{2,}", "/");
            parseQuery(uri.getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            Matcher b = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(ct);
            if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find())
                parseMultipart(body, b.group(1) != null ? b.group(1) : b.group(2), r);
            else if (body.length > 0 && !ct.toLowerCase(Locale.ROOT).contains("json"))
                parseQuery(new String(body, StandardCharsets.UTF_8).trim(), r.p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String reqBase = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port : host.trim());
            if (r.path.startsWith("/uploads/")) out = serveUpload(r.path);
            else {
                Function<Req, Object> fn = routes.get(r.path);
                if (fn == null) out = json(404, obj("result", 1, "error_code", E_NOT_FOUND, "message", "no such endpoint " + r.path));
                else {
                    Object data;
                    synchronized (lock) {
                        base = reqBase;
                        data = fn.apply(r);
                    }
                    out = data instanceof Raw raw2 ? raw2 : json(200, obj("result", 0, "data", data));
                }
            }
        } catch (ApiError e) {
            out = json(200, obj("result", 1, "error_code", e.code, "message", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            out = json(500, obj("result", 1, "error_code", E_PARAM, "message", String.valueOf(e)));
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + path + " " + out.status());
        ex.getResponseHeaders().set("Content-Type", out.type());
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(out.status(), head || out.body().length == 0 ? -1 : out.body().length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(out.body()); }
        ex.close();
    }

    // ---- the public port: a small TCP front in front of the JDK HttpServer ----
    // The JDK's HttpServer (17.0.21, like newer JDKs) answers any request-target that starts with "//"
    // with 400 before a handler sees it, but the app calls http://host//market/... . So the public port
    // is a relay that collapses repeated slashes in the request line (and %-escapes bytes that are
    // illegal in a URI, e.g. raw spaces), asks for "Connection: close", and pipes the rest through.

    static String fixTarget(String t) {
        int q = t.indexOf('?');
        if (t.startsWith("/")) t = t.substring(0, q < 0 ? t.length() : q).replaceAll("/{2,}", "/") + (q < 0 ? "" : t.substring(q));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i); // ISO-8859-1, so one char per byte
            boolean badPct = c == '%' && !(i + 2 < t.length() && isHex(t.charAt(i + 1)) && isHex(t.charAt(i + 2)));
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0 || badPct) sb.append(String.format("%%%02X", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    static void relay(Socket c, int backendPort, java.util.concurrent.ExecutorService pool) {
        try (c; Socket b = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
            InputStream in = c.getInputStream();
            byte[] buf = new byte[64 * 1024];
            int n = 0, end = -1;
            byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            while (end < 0) {
                int k = n == buf.length ? -1 : in.read(buf, n, buf.length - n);
                if (k < 0) return;
                end = indexOf(Arrays.copyOf(buf, n + k), crlf2, Math.max(0, n - 3));
                n += k;
            }
            String[] lines = new String(buf, 0, end, StandardCharsets.ISO_8859_1).split("\r\n");
            String rl = lines[0];
            int a = rl.indexOf(' '), z = rl.lastIndexOf(' '); // a raw space in the target: version is the last word
            if (a > 0 && z > a) rl = rl.substring(0, a + 1) + fixTarget(rl.substring(a + 1, z)) + rl.substring(z);
            StringBuilder head = new StringBuilder(rl).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                String l = lines[i].toLowerCase(Locale.ROOT);
                if (!l.startsWith("connection:") && !l.startsWith("keep-alive:")) head.append(lines[i]).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream bo = b.getOutputStream();
            bo.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            bo.write(buf, end + 4, n - end - 4);
            bo.flush();
            pool.execute(() -> { try { in.transferTo(bo); } catch (IOException ignored) { } });
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) { }
    }

    static int pickPort(String[] args) {
        String v = args.length > 0 ? args[0] : System.getProperty("market.port", System.getenv("MARKET_PORT"));
        return v == null || v.isBlank() ? 8090 : Integer.parseInt(v.trim());
    }

    public static void main(String[] args) throws IOException {
        ServerSocket front = new ServerSocket(pickPort(args)); // all interfaces; tests use 127.0.0.1
        MarketServer s = new MarketServer(front.getLocalPort());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "relay");
            t.setDaemon(true);
            return t;
        });
        System.out.println("market server stand-in listening on port " + front.getLocalPort());
        System.out.flush();
        while (true) {
            Socket c = front.accept();
            pool.execute(() -> relay(c, http.getAddress().getPort(), pool));
        }
    }
}
