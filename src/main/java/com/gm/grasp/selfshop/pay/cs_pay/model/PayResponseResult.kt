/*
 * Parsed ChuangShi payment reply: trade number and optional trade type.
 */
package com.gm.grasp.selfshop.pay.cs_pay.model

class PayResponseResult(val trade_no: String = "", val trade_type: String? = null)
