/*
 * Holds the number of one gift coupon returned by the server.
 */
package com.gm.grasp.selfshop.net.entity

class GiftCoupon {
    var couponNo: String = ""
}
