// Stand-in for the libpay SDK (not served): a payment by face (ftoken or face code).
package com.cuityk.libpay.model

class FacePayModel(
        val subject: String,
        val body: String,
        val merchantNo: String,
        val authCode: String,
        val totalAmount: Double,
        val outTradeNo: String,
        val storeName: String?,
        val storeId: String,
        val operatorId: String,
        val terminalId: String,
        val securityCode: String?)
