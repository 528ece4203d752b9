/*
 * Sends scanned-code payments to the channel gateways and reports the outcome through plain
 * callbacks. toFen rounds rather than truncates: 19.99 * 100 is 1998.9999999999998 in a double,
 * which rounds to 1999 fen.
 */
package com.gm.grasp.selfshop.pay

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.net.HttpClient
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.net.param.ParamMap
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** The channel gateways, reached at HttpClient.baseUrl; they answer in the backend envelope. */
internal interface GatewayApi {
    @POST
    fun pay(@Url path: String, @Body params: ParamMap): Call<JsonObject>
}

internal fun <T> postToGateway(owner: LifecycleOwner, path: String, params: ParamMap, cls: Class<T>,
                               onSuccess: (T) -> Unit, onFailed: (String) -> Unit) {
    // The gateway service is built again from HttpClient.retrofit on every payment.
    val call = HttpClient.retrofit.create(GatewayApi::class.java).pay(path, params)
    HttpClient.request(owner, call, cls, object : HttpObserver<T>() {
        override fun onResult(result: T) = onSuccess(result)
        // Only the message reaches the caller; the error code is dropped here.
        override fun onError(errorCode: Int, message: String) = onFailed(message)
    })
}

/** Amount in fen, as the gateways take it. */
internal fun toFen(amount: Double): Long = Math.round(amount * 100)
