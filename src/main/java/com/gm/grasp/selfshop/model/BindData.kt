package com.gm.grasp.selfshop.model

/** This POS's binding to a store. payType: 0 libpay, 1 FuYou, 2 ChuangShi. */
data class BindData(
    var id: Long = 0,
    var storeId: Long = 0,
    var storeName: String = "",
    var posCode: String = "",
    var payType: Int = 0,
    var payAccount: String = "",
    var tenantId: Long = 0,
    var tenancyName: String = "",
    var platform: Int = 0,
    var companyVersion: Int = 0
)
