// Stand-in for the callback of the WeChat face-pay device SDK (no registry serves it).
package com.tencent.wxpayface;

import java.util.Map;

public abstract class IWxPayfaceCallback {
    public abstract void response(Map<Object, Object> info);
}
