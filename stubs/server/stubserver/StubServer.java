// Stub server: stands in for the app's backend and (through Gateways and FacePayStep) the payment
// gateways, which cannot be had here. JDK HttpServer on 127.0.0.1, data from stubs/server/data.json.
package stubserver;

import com.cuityk.libpay.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    public static final int PORT = 8686;
    private static final String DATA_FILE = "stubs/server/data.json";
    private static StubServer shared;

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private JsonObject data;
    private long counter;

    public interface Route {
        Object handle(Request req) throws Exception;
    }

    public static final class Request {
        public String method, path, rawBody;
        public JsonObject body;
        public Map<String, String> query = new HashMap<>();
        private Headers headers;

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    public static synchronized StubServer shared() {
        if (shared == null) shared = new StubServer(PORT);
        return shared;
    }

    /** Start by hand: optional argument the port (default 8686). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new StubServer(port);
        System.out.println("StubServer on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    public StubServer(int port) {
        reset();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        registerBackend();
        Gateways.register(this);
        FacePayStep.register(this);
        server.start();
    }

    public synchronized void reset() {
        try (Reader r = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized JsonObject data() {
        return data;
    }

    public void route(String path, Route r) {
        routes.put(trim(path), r);
    }

    public static Map<String, Object> ok(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("result", result);
        return m;
    }

    public static Map<String, Object> fail(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("error", error);
        return m;
    }

    /** A field of a JSON body as text ("" when absent). */
    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** HMAC-SHA256 hex with the app secret, as the libpay signing helpers compute it. */
    static String hmac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Constant.APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String trim(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private void serve(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.headers = ex.getRequestHeaders();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) req.query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        req.rawBody = read(ex.getRequestBody());
        try {
            JsonElement e = gson.fromJson(req.rawBody, JsonElement.class);
            if (e != null && e.isJsonObject()) req.body = e.getAsJsonObject();
        } catch (RuntimeException notJson) {
            // form or text body: the route reads rawBody
        }
        Route route = routes.get(trim(req.path));
        int status = 200;
        Object out;
        if (route == null) {
            status = 404;
            out = fail(404, "no route " + req.path);
        } else {
            try {
                synchronized (this) {
                    out = route.handle(req);
                }
            } catch (Exception e) {
                status = 500;
                out = fail(500, String.valueOf(e));
            }
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    private JsonObject basic() {
        return data.getAsJsonObject("basic");
    }

    private static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Answers [result] only to a bind this server knows, else "server rebuilt" (4001). */
    private Object forBind(Request q, JsonElement result) {
        for (JsonElement b : list("binds")) {
            if (str(b.getAsJsonObject().getAsJsonObject("data"), "id").equals(q.query.get("bindId"))) return ok(result);
        }
        return fail(4001, "服务器已重建，请重新绑定");
    }

    private Object withCoupon(String couponNo, Function<JsonObject, Object> then) {
        JsonObject c = find(list("coupons"), "couponNo", couponNo);
        if (c == null) return fail(2001, "优惠券不存在");
        if (c.has("used") && c.get("used").getAsBoolean()) return fail(2002, "优惠券已使用");
        return then.apply(c);
    }

    private void registerBackend() {
        route("api/ping", q -> ok(true));
        route("api/servertime", q -> ok(System.currentTimeMillis()));
        route("api/bind", q -> {
            for (JsonElement e : list("binds")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "storeCode").equals(str(q.body, "storeCode")) && str(b, "posCode").equals(str(q.body, "posCode"))
                        && str(b, "password").equals(str(q.body, "password"))) return ok(b.get("data"));
            }
            return fail(1001, "门店编号、POS编号或密码错误");
        });
        for (String name : basic().keySet()) {
            route("api/basic/" + name, q -> forBind(q, basic().get(name)));
        }
        route("api/receipttemplate", q -> forBind(q, data.get("receiptTemplate")));
        route("api/authenticate", q -> {
            JsonObject u = find(basic().getAsJsonArray("users"), "userName", str(q.body, "userName"));
            if (u == null || !sha256(str(u, "posClientSalt") + str(q.body, "password")).equals(str(u, "posClientPassword"))) {
                return fail(1002, "用户名或密码错误");
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("token", UUID.randomUUID().toString());
            r.put("needUpdate", false);
            return ok(r);
        });
        route("api/member", q -> {
            JsonObject m = find(list("members"), "code", q.query.get("code"));
            return m == null ? fail(3001, "会员不存在") : ok(m);
        });
        route("api/member/pay", q -> {
            for (JsonElement e : list("members")) {
                JsonObject m = e.getAsJsonObject();
                if (!str(m.getAsJsonObject("memberUser"), "id").equals(str(q.body, "MemberUserId"))) continue;
                BigDecimal amount = q.body.get("Amount").getAsBigDecimal();
                BigDecimal balance = m.get("balance").getAsBigDecimal();
                if (balance.compareTo(amount) < 0) return fail(3002, "会员余额不足");
                m.addProperty("balance", balance.subtract(amount));
                Map<String, Object> person = new LinkedHashMap<>();
                person.put("personName", str(m, "personName"));
                person.put("memberUser", m.get("memberUser"));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("memberPayId", ++counter);
                r.put("memberPerson", person);
                return ok(r);
            }
            return fail(3001, "会员不存在");
        });
        route("api/coupon", q -> withCoupon(q.query.get("couponNo"), StubServer::ok));
        route("api/coupon/use", q -> withCoupon(str(q.body, "CouponNo"), c -> {
            c.addProperty("used", true);
            return ok(true);
        }));
        // Each earned gift coupon is a new coupon (of the project's coupon) under a new number.
        route("api/coupon/gift", q -> {
            List<JsonObject> kinds = new ArrayList<>();
            for (JsonElement e : gson.fromJson(q.rawBody, JsonArray.class)) {
                JsonObject ask = e.getAsJsonObject();
                JsonObject p = find(basic().getAsJsonArray("giftcouponprojects"), "id", str(ask, "ProjectId"));
                JsonObject kind = find(list("coupons"), "id", str(ask, "CouponId"));
                if (p == null || kind == null || !str(p, "couponId").equals(str(ask, "CouponId"))) return fail(2003, "赠券活动不存在");
                kinds.add(kind);
            }
            List<Object> issued = new ArrayList<>();
            for (JsonObject kind : kinds) {
                JsonObject c = kind.deepCopy();
                c.addProperty("couponNo", "GC" + (++counter));
                c.addProperty("used", false);
                list("coupons").add(c);
                issued.add(c);
            }
            return ok(issued);
        });
    }
}
