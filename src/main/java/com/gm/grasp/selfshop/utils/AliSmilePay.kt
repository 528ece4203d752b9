/*
 * Runs face-payment authorization on the Zoloz SDK in three stages. It reads device meta info from
 * Zoloz, sends it signed to the backend facePay endpoint through Retrofit, and then starts Zoloz
 * verification with the zimId and client data the backend returns. A failure at any stage is
 * reported through OnPayResult.onPayFail, and success is left to the callback given to
 * zolozVerify. The OkHttp and Retrofit clients are built once in the object's init and reused for
 * every call. Signing runs on a new thread and the request is enqueued asynchronously, so results
 * may arrive on threads other than the caller's.
 */
package com.gm.grasp.selfshop.utils

import android.util.Log
import com.alipay.zoloz.smile2pay.service.Zoloz
import com.alipay.zoloz.smile2pay.service.ZolozCallback
import com.cuityk.libpay.Constant
import com.cuityk.libpay.getRandom
import com.cuityk.libpay.getSignString
import com.cuityk.libpay.getTimestamp
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.net.api.SmilePayApi
import com.gm.grasp.selfshop.net.entity.FacePayEntity
import com.gm.grasp.selfshop.net.entity.PayFaceVerifyEntity
import com.gm.grasp.selfshop.net.param.ParamMap
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

object AliSmilePay {
    /**
     * Bound to the application context and created when the object is first accessed.
     */
    private val zoloz: Zoloz = Zoloz.getInstance(PosApp.app)
    /**
     * Compared case-insensitively with the "code" entry of the meta-info response.
     */
    var CODE_SUCCESS = "1000"
        private set
    /**
     * Constant.IS_TEST picks the domain used as the Retrofit base URL and as the prefix of
     * getTokenUrl.
     */
    private val baseUrl: String = if (Constant.IS_TEST) Constant.TEST_DOMAIN else Constant.FORMAL_DOMAIN_1
    private var mOkHttpClient: OkHttpClient
    private var mRetrofit: Retrofit
    /**
     * Only the signing input; the request path itself comes from SmilePayApi.
     */
    private val getTokenUrl: String=baseUrl+Constant.URL_GET_TOKEN

    init {
        // With level BODY, full request and response bodies are written to logcat at error level.
        val logInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
            Log.e("HttpRequest: ", it)
        })
        mOkHttpClient = OkHttpClient.Builder().apply {
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
            addInterceptor(logInterceptor)
            connectTimeout(20, TimeUnit.SECONDS)
            readTimeout(20, TimeUnit.SECONDS)
        }.build()
        mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(mOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * The meta-info callback drives everything else: it builds the request, whose callback in turn
     * calls smile.
     */
    fun smilePay(payResult: OnPayResult) {
        zoloz.zolozGetMetaInfo(MerchantInfo.mockInfo(""), object : ZolozCallback {
            override fun response(smileToPayResponse: MutableMap<Any?, Any?>?) {
                // A null response means no meta info; it gets the same message as a bad code.
                if (smileToPayResponse == null) {
                    payResult.onPayFail("设备授权失败")
                    return
                }
                val code=smileToPayResponse["code"] as String?
                val metaInfo = smileToPayResponse["metainfo"] as String?
                if (CODE_SUCCESS.equals(code,true) && metaInfo != null) {
                    // One timestamp and random pair is used both in the signature and in the
                    // request headers, so the two must come from the same call.
                    val timestamp=getTimestamp()
                    val random= getRandom()
                    val api= mRetrofit.create(SmilePayApi::class.java)
                    val cb = object : Callback<PayFaceVerifyEntity?> {
                        override fun onFailure(call: Call<PayFaceVerifyEntity?>, t: Throwable) {
                            payResult.onPayFail("刷脸授权失败")
                            // Network failures are also sent to crash reporting, with the
                            // throwable's text appended.
                            sendCrashReport("刷脸权限Id获取失败"+t.toString())
                        }

                        override fun onResponse(call: Call<PayFaceVerifyEntity?>, response: Response<PayFaceVerifyEntity?>) {
                            // The HTTP call must return a body whose statusCode is 200. An empty
                            // body or any other statusCode fails.
                            if (response.body() !=null && response.body()!!.statusCode == 200) {
                                val zimId: String
                                val protocol: String
                                // zim_result is a JSON string. A missing data, a zim_result that is
                                // not JSON, or an absent zimId or zimInitClientData is a failure.
                                try {
                                    val entity = response.body()!!.data
                                    val zimResult = entity.zim_result
                                    val json = JSONObject(zimResult)
                                    zimId = json.getString("zimId")
                                    protocol = json.getString("zimInitClientData")
                                } catch (e: Exception) {
                                    payResult.onPayFail("刷脸授权失败")
                                    return
                                }
                                // Reached only when both fields were parsed.
                                smile(zimId, protocol, payResult)
                            } else {
                                payResult.onPayFail("刷脸授权失败")
                            }
                        }
                    }

                    val entity = FacePayEntity()
                    entity.business_id = DataManager.getBindData()?.payAccount ?: ""
                    entity.pay_type = "2"
                    // The meta info is URL-encoded before it goes into the body.
                    entity.zim_meta_info = URLEncoder.encode(metaInfo)
                    // Signing happens off the callback thread. The entity's JSON is signed before
                    // signdata is assigned.
                    object : Thread() {
                        override fun run() {
                            val signdata = getSignString(AliSmilePay.getTokenUrl, timestamp, random, JsonUtil.toJson(entity))
                            entity.signdata=signdata
                            api.facePay(Constant.APP_ID,timestamp,random,Constant.SDK_VERSION,entity).enqueue(cb)
                        }
                    }.start()
                } else {
                    payResult.onPayFail("设备授权失败")
                }
            }

        })
    }

    /**
     * Passes the backend's client data under the key zim.init.resp, together with zimId, to
     * zolozVerify.
     */
    private fun smile(zimId:String, protocol:String, onPayResult: OnPayResult) {
        val params = ParamMap.create().apply {
            putParam("zim.init.resp", protocol)
        }
        zoloz.zolozVerify(zimId, params, SmileVerifyCallback(onPayResult))
    }

    /**
     * onPaySuccess receives an ftoken and onPayFail a message. Either may be called on an SDK or
     * network thread.
     */
    interface OnPayResult {
        fun onPaySuccess(ftoken: String)
        fun onPayFail(failMessage:String)
    }
}
