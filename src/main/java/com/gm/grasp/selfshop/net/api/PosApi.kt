/*
 * Declares the backend endpoints as Retrofit calls. Each returns the raw JSON envelope, which
 * HttpClient.request unpacks into a typed result, so the caller chooses the result type rather
 * than this interface.
 */
package com.gm.grasp.selfshop.net.api

import com.gm.grasp.selfshop.net.param.ParamMap
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PosApi {
    @POST("api/bind")
    fun bind(@Body params: ParamMap): Call<JsonObject>

    @GET("api/ping")
    fun ping(): Call<JsonObject>

    /**
     * name becomes a path segment; for example, "users" requests api/basic/users with the bindId
     * query.
     */
    @GET("api/basic/{name}")
    fun basicList(@Path("name") name: String, @Query("bindId") bindId: Long): Call<JsonObject>

    @GET("api/receipttemplate")
    fun receiptTemplate(@Query("bindId") bindId: Long): Call<JsonObject>

    @GET("api/servertime")
    fun serverTime(): Call<JsonObject>

    @POST("api/authenticate")
    fun authenticate(@Body params: ParamMap): Call<JsonObject>

    @GET("api/member")
    fun member(@Query("code") code: String): Call<JsonObject>

    @POST("api/member/pay")
    fun memberPay(@Body params: ParamMap): Call<JsonObject>

    @GET("api/coupon")
    fun coupon(@Query("couponNo") couponNo: String): Call<JsonObject>

    @POST("api/coupon/use")
    fun useCoupon(@Body params: ParamMap): Call<JsonObject>

    /**
     * Sends a JSON array of parameter maps in one request.
     */
    @POST("api/coupon/gift")
    fun giftCoupons(@Body params: List<ParamMap>): Call<JsonObject>
}
