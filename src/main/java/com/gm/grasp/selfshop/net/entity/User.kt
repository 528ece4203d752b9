/*
 * Signed-in user record with POS client credentials, discount limits and permissions.
 */
package com.gm.grasp.selfshop.net.entity

class User {
    var id: Long = 0
    var name: String = ""
    var userName: String = ""
    var posClientSalt: String = ""
    var posClientPassword: String = ""
    var productMinDiscountPercent: Double = 0.0
    var billMaxDiscountTotal: Double = 0.0
    var permission: String = ""
    var allPosRight: Boolean = false
}
