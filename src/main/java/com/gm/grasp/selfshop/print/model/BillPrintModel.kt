/*
 * Mutable data holder for one bill to be printed: header text fields, a total, a member card
 * number, a cash-drawer flag, and product, payment and promotion lines. The three lists are val,
 * so callers fill them in place, and each line keeps its amounts as strings.
 */
package com.gm.grasp.selfshop.print.model

class BillPrintModel {
    var billType = 1 // 小票类型
    var storeName = "" // 店铺名称
    var billNumber = "" // 单据编号
    var posCode = "" // 收银机名称
    var userName = ""  // 用户名
    var date = "" // 单据日期
    val products = arrayListOf<Product>() // 商品列表
    val payDetails = arrayListOf<PayDetail>() // 支付列表
    val promotionDetails = arrayListOf<PromotionDetail>() // 优惠列表
    var totalPrice = 0.0 // 合计金额
    var memberCardNum = "" // 会员卡号
    var openCashBox = false // 是否开钱箱
    var printDate = ""

    class Product {
        var barCode = ""
        var productName = ""
        var standardName = ""
        var qty = ""
        var price = ""
        var total = ""
        var isJoinProject = true
    }

    class PayDetail {
        var name = ""
        var amount = ""
    }

    class PromotionDetail {
        var name = ""
        var amount = ""
    }
}
