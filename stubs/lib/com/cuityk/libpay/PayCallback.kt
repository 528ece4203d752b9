// Stand-in for the libpay SDK (not served): the answer of a payment.
package com.cuityk.libpay

abstract class PayCallback {
    abstract fun onSuccess(outTradeNo: String, tradeNo: String)
    abstract fun onFail(errorCode: Int, message: String)
}
