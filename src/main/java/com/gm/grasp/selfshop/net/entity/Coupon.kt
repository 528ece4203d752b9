/*
 * Serializable coupon model, so a Coupon can travel in an Intent extra. It includes the id lists
 * that limit which goods the coupon covers.
 */
package com.gm.grasp.selfshop.net.entity

import java.io.Serializable

class Coupon : Serializable {
    var id: Long = 0
    var name: String = ""
    var couponNo: String = ""
    /** 3 = goods exchange coupon, else a cash coupon worth [amount]. */
    var couponType: Int = 0
    var amount: Double = 0.0
    var couponBrandIds: List<String> = ArrayList()
    var couponProductCategoryIds: List<String> = ArrayList()
    var couponProductStandardIds: List<String> = ArrayList()
    /**
     * Holds the goods-exchange settings, which are read only when couponType is 3.
     */
    var couponMaster4GoodsExchange = CouponMaster4GoodsExchange()

    fun isSetBrand() = couponBrandIds.isNotEmpty()
    fun isSetProductCategory() = couponProductCategoryIds.isNotEmpty()
    /**
     * True only when the brand, category and standard id lists are all empty. One non-empty list
     * is enough to make it false.
     */
    fun isAllProduct() = !isSetBrand() && !isSetProductCategory() && couponProductStandardIds.isEmpty()
}

class CouponMaster4GoodsExchange : Serializable {
    /** 1 = the cheapest line, else the dearest. */
    var deductionOption: Int = 1
    var maxDiscountAmount: Double = 0.0
}
