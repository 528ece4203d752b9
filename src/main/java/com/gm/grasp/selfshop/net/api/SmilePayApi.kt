/*
 * Declares one face-pay call whose path comes from the payment library's constant. Unlike PosApi,
 * it returns the typed entity directly rather than an envelope. The caller supplies the app id,
 * timestamp, random and SDK version headers on every call.
 */
package com.gm.grasp.selfshop.net.api

import com.cuityk.libpay.Constant
import com.gm.grasp.selfshop.net.entity.FacePayEntity
import com.gm.grasp.selfshop.net.entity.PayFaceVerifyEntity
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SmilePayApi {
    @POST(Constant.URL_GET_TOKEN)
    fun facePay(
        @Header("AppId") appId: String,
        @Header("Timestamp") timestamp: String,
        @Header("Random") random: String,
        @Header("SdkVersion") sdkVersion: String,
        @Body entity: FacePayEntity
    ): Call<PayFaceVerifyEntity?>
}
