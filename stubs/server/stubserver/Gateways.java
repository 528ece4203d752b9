// Stub server part standing in for the pay gateways (libpay, FuYou, ChuangShi; not reachable here): checks each
// payment, records it in data()["trades"] and answers with a new trade number, or refuses it.
package stubserver;

import static stubserver.StubServer.hmac;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Gateways {
    private static final List<String> INSTALLMENTS = Arrays.asList("", "3", "6", "12");
    private static long counter;

    public static void register(StubServer s) {
        s.route("libpay/pay", q -> libpay(s, q, false));
        s.route("libpay/facepay", q -> libpay(s, q, true));
        s.route("fuyou/micropay", q -> {
            String installments = str(q.body, "installments");
            if (!INSTALLMENTS.contains(installments)) return StubServer.fail(4102, "分期期数无效");
            JsonObject t = trade(s, str(q.body, "mchnt_order_no"), str(q.body, "auth_code"),
                    q.body.get("order_amt").getAsLong() / 100.0, installments, null);
            if (t == null) return refusal();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("reserved_fy_order_no", str(t, "trade_no"));
            r.put("reserved_fy_trace_no", String.format("%012d", counter));
            r.put("order_type", str(t, "pay_type"));
            return StubServer.ok(r);
        });
        s.route("chuangshi/micropay", q -> {
            JsonObject t = trade(s, str(q.body, "out_trade_no"), str(q.body, "auth_code"),
                    q.body.get("total_fee").getAsLong() / 100.0, "", null);
            if (t == null) return refusal();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("trade_no", str(t, "trade_no"));
            r.put("trade_type", str(t, "pay_type"));
            return StubServer.ok(r);
        });
    }

    /** libpay requests are signed: HMAC over url, timestamp, random and body (see getSignString). */
    private static Object libpay(StubServer s, StubServer.Request q, boolean face) throws Exception {
        String url = "http://" + q.header("Host") + q.path;
        if (!hmac(url + "\n" + q.header("timestamp") + "\n" + q.header("random") + "\n" + q.rawBody).equals(q.header("sign"))) {
            return StubServer.fail(4101, "签名错误");
        }
        String facePayType = !face ? null : q.body.has("securityCode") ? "ALIPAY" : "WECHAT";
        JsonObject t = trade(s, str(q.body, "outTradeNo"), str(q.body, "authCode"), q.body.get("totalAmount").getAsDouble(),
                str(q.body, "installments"), facePayType);
        return t == null ? refusal() : StubServer.ok(t);
    }

    /**
     * A scanned code must be 16-24 digits (WeChat codes start with 1), a face token just present; the amount
     * must be positive. Returns the recorded trade, or null for a refusal.
     */
    private static JsonObject trade(StubServer s, String outTradeNo, String code, double amount, String installments,
                                    String facePayType) {
        boolean valid = facePayType == null ? code.matches("\\d{16,24}") : !code.isEmpty();
        if (!valid || !(amount > 0)) return null;
        JsonObject t = new JsonObject();
        t.addProperty("out_trade_no", outTradeNo);
        t.addProperty("trade_no", String.format("T%d%06d", System.currentTimeMillis(), ++counter));
        t.addProperty("pay_type", facePayType != null ? facePayType : code.startsWith("1") ? "WECHAT" : "ALIPAY");
        t.addProperty("amount", amount);
        t.addProperty("installments", installments);
        if (!s.data().has("trades")) s.data().add("trades", new JsonArray());
        s.data().getAsJsonArray("trades").add(t);
        return t;
    }

    private static Object refusal() {
        return StubServer.fail(4100, "支付失败: 付款码无效或金额错误");
    }
}
