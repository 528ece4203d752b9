// Stub server part standing in for the face-pay backend's token step (not reachable here): checks
// the signed request and answers zim_result (Alipay, pay_type 2) or authinfo (WeChat, pay_type 1).
package stubserver;

import static stubserver.StubServer.hmac;
import static stubserver.StubServer.str;

import com.cuityk.libpay.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FacePayStep {
    private static final String[] ALIPAY_FIELDS = {"business_id", "zim_meta_info"};
    private static final String[] WECHAT_FIELDS = {"business_id", "rawdata", "out_trade_no", "store_id", "store_name", "device_id"};
    private static long zimCounter;

    public static void register(StubServer s) {
        s.route(Constant.URL_GET_TOKEN, FacePayStep::token);
    }

    private static Object token(StubServer.Request q) throws Exception {
        JsonObject body = q.body == null ? null : q.body.deepCopy();
        String timestamp = q.header("Timestamp"), random = q.header("Random");
        JsonElement sign = body == null ? null : body.remove("signdata");
        if (q.header("AppId") == null || timestamp == null || random == null || sign == null) return refuse(401, "签名缺失");
        String url = "http://" + q.header("Host") + q.path;
        if (!hmac(url + "\n" + timestamp + "\n" + random + "\n" + new Gson().toJson(body)).equalsIgnoreCase(sign.getAsString())) {
            return refuse(401, "签名错误");
        }
        String payType = str(body, "pay_type");
        String[] fields = "2".equals(payType) ? ALIPAY_FIELDS : "1".equals(payType) ? WECHAT_FIELDS : null;
        if (fields == null) return refuse(400, "pay_type 错误");
        for (String f : fields) {
            if (str(body, f).isEmpty()) return refuse(400, "缺少 " + f);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (fields == ALIPAY_FIELDS) {
            String zimId = "zim" + (++zimCounter);
            JsonObject zim = new JsonObject();
            zim.addProperty("zimId", zimId);
            zim.addProperty("zimInitClientData", hmac(zimId + "\n" + str(body, "business_id") + "\n" + str(body, "zim_meta_info")));
            data.put("zim_result", zim.toString());
        } else {
            data.put("authinfo", hmac(str(body, "business_id") + "\n" + str(body, "out_trade_no") + "\n" + str(body, "rawdata")));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("statusCode", 200);
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> refuse(int statusCode, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("statusCode", statusCode);
        r.put("message", message);
        return r;
    }
}
