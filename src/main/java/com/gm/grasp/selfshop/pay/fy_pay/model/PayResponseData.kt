/*
 * Parsed FuYou payment reply: order number, trace number and order type.
 */
package com.gm.grasp.selfshop.pay.fy_pay.model

class PayResponseData(
        val reserved_fy_order_no: String = "",
        val reserved_fy_trace_no: String = "",
        val order_type: String = "")
