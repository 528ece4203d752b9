// Stand-in for the Zoloz face device SDK (no registry serves it): answers from its input at once.
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class Zoloz {
    /** The device is not authorized: no meta info. */
    public static boolean notAuthorized;
    /** The customer leaves the face scan. */
    public static boolean userCancels;

    private static final Zoloz INSTANCE = new Zoloz();

    public static Zoloz getInstance(Context context) {
        return INSTANCE;
    }

    public void zolozGetMetaInfo(Map<String, Object> merchantInfo, ZolozCallback callback) {
        Map<Object, Object> r = new HashMap<>();
        if (notAuthorized) {
            r.put("code", "1001");
        } else {
            Map<String, Object> meta = new HashMap<>(merchantInfo);
            meta.put("deviceModel", Build.MANUFACTURER + "-" + Build.MODEL);
            r.put("code", "1000");
            r.put("metainfo", new Gson().toJson(meta));
        }
        callback.response(r);
    }

    public void zolozVerify(String zimId, Map<String, Object> params, ZolozCallback callback) {
        Object clientData = params == null ? null : params.get("zim.init.resp");
        Map<Object, Object> r = new HashMap<>();
        if (userCancels) {
            r.put("code", "1003");
        } else if (zimId == null || zimId.isEmpty() || clientData == null) {
            r.put("code", "1002");
        } else {
            r.put("code", "1000");
            r.put("ftoken", "FT" + Integer.toHexString((zimId + "\n" + clientData).hashCode()));
        }
        callback.response(r);
    }
}
