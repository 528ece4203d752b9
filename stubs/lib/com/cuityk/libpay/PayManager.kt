// Stand-in for the libpay SDK (not served): sends signed payments to the libpay gateway of the stub server.
package com.cuityk.libpay

import android.os.Handler
import android.os.Looper
import com.cuityk.libpay.model.BillPayModel
import com.cuityk.libpay.model.FacePayModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class PayManager private constructor() {
    private val client = OkHttpClient()
    private val gson = Gson()
    private val main = Handler(Looper.getMainLooper())

    fun pay(model: BillPayModel, callback: PayCallback) = post("libpay/pay", gson.toJson(model), callback)

    fun facePay(model: FacePayModel, callback: PayCallback) = post("libpay/facepay", gson.toJson(model), callback)

    private fun post(path: String, body: String, callback: PayCallback) {
        val url = (if (Constant.IS_TEST) Constant.TEST_DOMAIN else Constant.FORMAL_DOMAIN_1) + path
        val timestamp = getTimestamp()
        val random = getRandom()
        val request = Request.Builder().url(url)
                .header("appId", Constant.APP_ID)
                .header("timestamp", timestamp)
                .header("random", random)
                .header("sdkVersion", Constant.SDK_VERSION)
                .header("sign", getSignString(url, timestamp, random, body))
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body))
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.onFail(-1, e.message ?: "网络异常") }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    gson.fromJson(response.body()!!.string(), JsonObject::class.java)
                } catch (e: Exception) {
                    null
                }
                main.post {
                    if (json?.get("success")?.asBoolean == true) {
                        val result = json.getAsJsonObject("result")
                        callback.onSuccess(result.get("out_trade_no").asString, result.get("trade_no").asString)
                    } else {
                        val error = json?.getAsJsonObject("error")
                        callback.onFail(error?.get("code")?.asInt ?: response.code(), error?.get("message")?.asString ?: "支付失败")
                    }
                }
            }
        })
    }

    companion object {
        val instance = PayManager()
    }
}
