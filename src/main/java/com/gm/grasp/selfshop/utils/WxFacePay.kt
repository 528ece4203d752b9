/*
 * Builds a Retrofit client for the payment backend on first use of the object, choosing the
 * backend by Constant.IS_TEST. It starts a face payment by asking the WxPayFace device for raw
 * data, and the bill number and result listener travel on in the response callback.
 */
package com.gm.grasp.selfshop.utils

import android.util.Log
import com.cuityk.libpay.Constant
import com.tencent.wxpayface.WxPayFace
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Asks the device for rawdata; WxFacePayResponseCallback signs it to the backend, WxFacePayCallback
 * hands the authinfo back to the device for the face code.
 */
object WxFacePay {
    /**
     * The test flag picks either the test domain or the first formal one, which serves both as the
     * Retrofit base URL and as the prefix of getTokenUrl.
     */
    private val baseUrl: String = if (Constant.IS_TEST) Constant.TEST_DOMAIN else Constant.FORMAL_DOMAIN_1
    val getTokenUrl: String = baseUrl + Constant.URL_GET_TOKEN
    val mRetrofit: Retrofit

    init {
        val logInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
            Log.e("HttpRequest: ", it)
        })
        logInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // Every request is logged with its bodies at error level, and connect and read each time
        // out after 20 seconds.
        val client = OkHttpClient.Builder()
            .addInterceptor(logInterceptor)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun wxFacePay(billNumber: String, onPayResult: OnPayResult) {
        WxPayFace.getInstance().getWxpayfaceRawdata(WxFacePayResponseCallback(onPayResult, billNumber))
    }

    interface OnPayResult {
        fun onPaySuccess(faceCode: String)
        fun onPayFail(message: String)
    }
}
