/*
 * Settings for two receipt kinds, downloaded by BasicDataSource; each defaults to disabled with
 * empty text.
 */
package com.gm.grasp.selfshop.model

class ReceiptTemplateConfigData(
    var memberPayReceiptConfig: ReceiptConfig = ReceiptConfig(),
    var memberRechargeReceiptConfig: ReceiptConfig = ReceiptConfig()
)

class ReceiptConfig(
    var isEnable: Boolean = false,
    var title: String = "",
    var footer: String = ""
)
