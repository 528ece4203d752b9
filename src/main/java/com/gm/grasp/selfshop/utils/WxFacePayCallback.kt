/*
 * Moves the face payment from the backend to the device. onResponse builds the FACEPAY request for
 * getWxpayfaceCode and passes the listener on to WxFacePayFaceCallback, while onFailure ends the
 * payment and files a crash report.
 */
package com.gm.grasp.selfshop.utils

import com.gm.grasp.selfshop.net.entity.PayFaceVerifyEntity
import com.gm.grasp.selfshop.net.param.ParamMap
import com.tencent.wxpayface.WxPayFace
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The backend's answer: its authinfo goes to the device's face-code call, anything else fails.
 */
class WxFacePayCallback(private val onPayResult: WxFacePay.OnPayResult) : Callback<PayFaceVerifyEntity?> {
    override fun onFailure(call: Call<PayFaceVerifyEntity?>, t: Throwable) {
        onPayResult.onPayFail("刷脸授权失败")
        sendCrashReport("微信刷脸授权失败$t")
    }

    override fun onResponse(call: Call<PayFaceVerifyEntity?>, response: Response<PayFaceVerifyEntity?>) {
        val body = response.body()
        // Requires a body, a statusCode of 200 inside it and a non-empty authinfo; an HTTP success
        // with any other statusCode still fails.
        if (body != null && body.statusCode == 200 && body.data.authinfo.isNotEmpty()) {
            val params = ParamMap.create().apply {
                putParam("face_authtype", "FACEPAY")
                putParam("authinfo", body.data.authinfo)
                putParam("ask_face_permit", "1")
            }
            WxPayFace.getInstance().getWxpayfaceCode(params, WxFacePayFaceCallback(onPayResult))
        } else {
            onPayResult.onPayFail("刷脸授权失败")
        }
    }
}
