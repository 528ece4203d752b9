// Stand-in for the WeChat face-pay device SDK (no registry serves it): answers from its input at once.
package com.tencent.wxpayface;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WxPayFace {
    /** The camera finds no face: the scan ends without a face code. */
    public static boolean noFace;

    private static final WxPayFace INSTANCE = new WxPayFace();

    public static WxPayFace getInstance() {
        return INSTANCE;
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        Map<Object, Object> r = answer("SUCCESS", "");
        r.put("rawdata", UUID.randomUUID().toString().replace("-", ""));
        callback.response(r);
    }

    public void getWxpayfaceCode(Map<String, Object> params, IWxPayfaceCallback callback) {
        Object authinfo = params == null ? null : params.get("authinfo");
        if (authinfo == null || authinfo.toString().isEmpty()) {
            callback.response(answer("PARAM_ERROR", "authinfo missing"));
            return;
        }
        Map<Object, Object> r = answer("SUCCESS", "");
        if (!noFace) {
            r.put("face_code", "FC" + Integer.toHexString(authinfo.toString().hashCode()));
        }
        callback.response(r);
    }

    private static Map<Object, Object> answer(String code, String msg) {
        Map<Object, Object> r = new HashMap<>();
        r.put("return_code", code);
        r.put("return_msg", msg);
        return r;
    }
}
