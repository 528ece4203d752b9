/*
 * Turns the WeChat face SDK response into OnPayResult. onPaySuccess gets face_code only when
 * return_code is SUCCESS and face_code is non-empty; every other non-null response calls
 * onPayFail.
 */
package com.gm.grasp.selfshop.utils

import com.tencent.wxpayface.IWxPayfaceCallback

class WxFacePayFaceCallback(private val onPayResult: WxFacePay.OnPayResult) : IWxPayfaceCallback() {
    override fun response(info: MutableMap<Any, Any>?) {
        // Null info returns without notifying onPayResult.
        if (info == null) {
            return
        }
        val faceCode = info["face_code"] as String?


        if (info["return_code"] == "SUCCESS")
        {
            if (faceCode != null && faceCode.isNotEmpty()) {
                onPayResult.onPaySuccess(faceCode)
            }else{
                onPayResult.onPayFail("刷脸异常")
            }
            return
        }else{
            onPayResult.onPayFail("刷脸异常")
        }
    }

}
