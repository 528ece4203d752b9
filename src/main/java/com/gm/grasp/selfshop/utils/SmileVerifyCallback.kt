/*
 * Turns the face-scan service's response map into a pay result. The ftoken is passed on only with
 * the success code and a non-empty ftoken; anything else, including a null map, fails.
 */
package com.gm.grasp.selfshop.utils

import com.alipay.zoloz.smile2pay.service.ZolozCallback

class SmileVerifyCallback(private val onPayResult: AliSmilePay.OnPayResult) : ZolozCallback {
    override fun response(smileToPayResponse: MutableMap<Any?, Any?>?) {
        val code = smileToPayResponse?.get("code") as String?
        val ftoken = smileToPayResponse?.get("ftoken") as String?
        if (AliSmilePay.CODE_SUCCESS == code && !ftoken.isNullOrEmpty()) {
            onPayResult.onPaySuccess(ftoken)
        } else {
            onPayResult.onPayFail("刷脸失败")
        }
    }
}
