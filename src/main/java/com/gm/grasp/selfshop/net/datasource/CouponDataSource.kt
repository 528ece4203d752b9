/*
 * Wraps the coupon calls of HttpClient.api behind one shared instance. Each method hands
 * HttpClient.request the call, the type the response is parsed into and the caller's observer,
 * which receives the result or the error.
 */
package com.gm.grasp.selfshop.net.datasource

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.net.HttpClient
import com.gm.grasp.selfshop.net.entity.Coupon
import com.gm.grasp.selfshop.net.entity.GiftCoupon
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.net.param.ParamMap
import com.google.gson.reflect.TypeToken

class CouponDataSource private constructor() {

    fun getCoupon(owner: LifecycleOwner, couponNo: String, observer: HttpObserver<Coupon>) {
        HttpClient.request(owner, HttpClient.api.coupon(couponNo), Coupon::class.java, observer)
    }

    /** params: "CouponNo". */
    fun useCoupon(owner: LifecycleOwner, params: ParamMap, observer: HttpObserver<Boolean>) {
        // Boolean::class.javaObjectType is the boxed java.lang.Boolean class. Boolean::class.java
        // would be the primitive boolean class, which cannot stand for a generic T.
        HttpClient.request(owner, HttpClient.api.useCoupon(params), Boolean::class.javaObjectType, observer)
    }

    /** params: one map ("ProjectId", "CouponId") per earned gift coupon. */
    fun getProjectGiftCoupons(owner: LifecycleOwner, params: List<ParamMap>, observer: HttpObserver<List<GiftCoupon>>) {
        // A Class object cannot carry List<GiftCoupon>, so an anonymous TypeToken subclass
        // captures the full generic type for parsing.
        HttpClient.request(owner, HttpClient.api.giftCoupons(params), object : TypeToken<List<GiftCoupon>>() {}.type, observer)
    }

    companion object {
        /**
         * The private constructor makes this the only instance, and getInstance returns it.
         */
        private val instance = CouponDataSource()
        @JvmStatic
        fun getInstance() = instance
    }
}
