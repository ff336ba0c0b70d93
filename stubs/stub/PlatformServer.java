// Stand-in for the SDK's platform server: accounts, orders and notices kept in memory, on 127.0.0.1.
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

public class PlatformServer {
    private static class Account {
        String uid, name, password, token = UUID.randomUUID().toString();
        int type;
    }

    private final int port;
    private final String appId, appKey;
    private HttpServer server;
    private final Map<String, Account> byName = new HashMap<>(), byUid = new HashMap<>(), byDevice = new HashMap<>();
    private final List<Map<String, String>> news = new ArrayList<>(), orders = new ArrayList<>();
    private Map<String, String> bulletin;
    private Map<String, Object> upgrade;
    private int payStatus = 1, nextUid = 10000, nextOrder = 1;
    private boolean paid;

    public PlatformServer(int port, String appId, String appKey) {
        this.port = port;
        this.appId = appId;
        this.appKey = appKey;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }
    public void stop() { server.stop(0); }
    public synchronized void setPayStatus(int status) { payStatus = status; }
    public synchronized void setBulletin(String title, String content) { bulletin = item(title, content); }
    public synchronized void addNews(String title, String content) { news.add(item(title, content)); }
    public synchronized void setPaid(boolean paid) { this.paid = paid; }

    public synchronized void setUpgrade(int versionCode, String url, String text) {
        upgrade = new LinkedHashMap<>();
        upgrade.put("versionCode", versionCode);
        upgrade.put("url", url);
        upgrade.put("text", text);
    }

    private static Map<String, String> item(String title, String content) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("content", content);
        return m;
    }

    private static Map<String, Object> answer(int ret, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    // The sign rule: md5(sorted "k=v" joined by "&" + key), lower-case hex of UTF-8.
    static String sign(Map<String, String> p, String key, Collection<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : new TreeSet<>(keys)) {
            sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(p.getOrDefault(k, ""));
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((sb + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        Map<String, Object> a;
        synchronized (this) {
            a = route(ex.getRequestURI().getPath().replaceFirst("^/", ""), p);
        }
        byte[] out = new Gson().toJson(a).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p) {
        // Every path checks appid first, paystatus included. Only paystatus skips the sign check,
        // and upgrade signs just appid and ts, so its versionCode is not covered by the sign.
        if (!appId.equals(p.get("appid"))) return answer(1001, "unknown appid", null);
        if (!path.equals("paystatus")) {
            Set<String> keys = new HashSet<>(path.equals("upgrade") ? List.of("appid", "ts") : p.keySet());
            keys.remove("sign");
            if (!sign(p, appKey, keys).equals(p.get("sign"))) return answer(1002, "sign error", null);
        }
        Account acc;
        switch (path) {
            case "paystatus":
                return answer(0, "ok", Map.of("status", payStatus));
            case "bulletin":
                return bulletin == null ? answer(1, "no bulletin", null) : answer(0, "ok", bulletin);
            case "news":
                return answer(0, "ok", news);
            case "upgrade":
                int have;
                try {
                    have = Integer.parseInt(p.get("versionCode"));
                } catch (NumberFormatException e) {
                    have = 0;
                }
                // An update is offered only when the stored versionCode is strictly greater. A
                // missing or unparsable versionCode counts as 0, so with 5 stored, "abc" gets the
                // update and "5" gets code 26.
                return upgrade != null && (int) upgrade.get("versionCode") > have ? answer(0, "ok", upgrade)
                        : answer(26, "already latest", null);
            case "userinfo":
                if (!byName.containsKey(p.get("username"))) return answer(3, "unknown user", null);
                Map<String, String> info = new LinkedHashMap<>();
                // This stub keeps none of these fields, so every known user gets four empty
                // strings.
                for (String k : List.of("realname", "birthday", "mobile", "idcard")) info.put(k, "");
                return answer(0, "ok", info);
            case "login":
                acc = byName.get(p.get("username"));
                if (acc == null || acc.password == null || !acc.password.equals(p.get("password"))) {
                    return answer(2, "wrong user name or password", null);
                }
                return answer(0, "ok", loginBean(acc));
            case "register":
                if (byName.containsKey(p.get("username"))) return answer(4, "user name taken", null);
                acc = newAccount(p.getOrDefault("username", ""), 1);
                acc.password = p.get("password");
                return answer(0, "ok", loginBean(acc));
            case "devicelogin":
                String device = p.get("deviceid");
                if (device == null || device.isEmpty()) return answer(5, "empty deviceid", null);
                // The same device id always returns the same tourist account. Its password stays
                // null, so the login path can never match it.
                acc = byDevice.computeIfAbsent(device, d -> newAccount(null, 2));
                return answer(0, "ok", loginBean(acc));
            case "pay":
                acc = byUid.get(p.get("uid"));
                if (acc == null || !acc.token.equals(p.get("token"))) return answer(3, "unknown user", null);
                // The order is stored and numbered before the paid check, so an unpaid attempt
                // still adds an order and uses up an id.
                Map<String, String> order = new HashMap<>(p);
                order.put("orderId", "O" + nextOrder++);
                orders.add(order);
                if (!paid) return answer(6, "order not paid", null);
                double money;
                try {
                    money = Double.parseDouble(p.get("price"));
                } catch (RuntimeException e) {
                    money = 0;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("orderId", order.get("orderId"));
                r.put("money", money);
                r.put("goodsName", p.get("productName"));
                r.put("exchange", 1.0);
                r.put("payChannel", 1);
                r.put("tips", "0");
                r.put("msg", "pay success");
                return answer(0, "ok", r);
            default:
                return answer(404, "unknown path", null);
        }
    }

    private Account newAccount(String name, int type) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = name != null ? name : "tourist" + a.uid;
        a.type = type;
        byName.put(a.name, a);
        byUid.put(a.uid, a);
        return a;
    }

    private static Map<String, Object> loginBean(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid);
        m.put("userName", a.name);
        m.put("token", a.token);
        m.put("loginType", a.type);
        // These flags are always false in this stub, whatever the account.
        m.put("verified", false);
        m.put("secured", false);
        m.put("needActivation", false);
        return m;
    }

    // args: port appId appKey [--bulletin T C] [--news T C]... [--upgrade CODE URL TEXT] [--paystatus N]
    public static void main(String[] args) throws Exception {
        PlatformServer s = new PlatformServer(Integer.parseInt(args[0]), args[1], args[2]);
        for (int i = 3; i < args.length; i++) {
            switch (args[i]) {
                case "--bulletin": s.setBulletin(args[++i], args[++i]); break;
                case "--news": s.addNews(args[++i], args[++i]); break;
                case "--upgrade": s.setUpgrade(Integer.parseInt(args[++i]), args[++i], args[++i]); break;
                case "--paystatus": s.setPayStatus(Integer.parseInt(args[++i])); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        s.start();
        System.out.println(s.url());
        Thread.currentThread().join();
    }
}
