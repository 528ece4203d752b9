// Stand-in for the callback of the Zoloz face device SDK (no registry serves it).
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {
    void response(Map<Object, Object> r);
}
