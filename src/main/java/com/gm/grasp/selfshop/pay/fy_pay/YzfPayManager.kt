/*
 * FuYou payment call: it builds the gateway parameters, including the installment count, and
 * passes the parsed PayResponseData or the error message to the listener.
 */
package com.gm.grasp.selfshop.pay.fy_pay

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.net.param.ParamMap
import com.gm.grasp.selfshop.pay.fy_pay.model.PayResponseData
import com.gm.grasp.selfshop.pay.postToGateway
import com.gm.grasp.selfshop.pay.toFen

/** FuYou channel: a scanned-code payment, with the installment count ("" for none). */
object YzfPayManager {

    fun pay(owner: LifecycleOwner, outTradeNo: String, payCode: String, amount: Double, installments: String,
            listener: PayResultListener<PayResponseData>) {
        // Here the order number goes as "mchnt_order_no" and the fen amount as "order_amt".
        // installments is always sent, even when it is "".
        val params = ParamMap.create().putParam("mchnt_order_no", outTradeNo).putParam("auth_code", payCode)
                .putParam("order_amt", toFen(amount)).putParam("installments", installments)
        postToGateway(owner, "fuyou/micropay", params, PayResponseData::class.java,
                { listener.onSuccess(it) }, { listener.onFailed(it) })
    }

    /**
     * Its onFailed receives only a message, because postToGateway drops error codes.
     */
    abstract class PayResultListener<T> {
        abstract fun onSuccess(result: T)
        abstract fun onFailed(message: String)
    }
}
