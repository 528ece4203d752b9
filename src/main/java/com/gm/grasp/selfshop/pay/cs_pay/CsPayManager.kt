/*
 * ChuangShi payment call: it builds the gateway parameters, converts the amount to fen and passes
 * the parsed PayResponseResult or the error message to the listener.
 */
package com.gm.grasp.selfshop.pay.cs_pay

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.net.param.ParamMap
import com.gm.grasp.selfshop.pay.cs_pay.model.PayResponseResult
import com.gm.grasp.selfshop.pay.postToGateway
import com.gm.grasp.selfshop.pay.toFen

/** ChuangShi channel: a scanned-code payment. */
object CsPayManager {

    fun pay(owner: LifecycleOwner, outTradeNo: String, payCode: String, amount: Double,
            listener: PayResultListener<PayResponseResult>) {
        // The gateway receives the order number as "out_trade_no", the scanned code as "auth_code"
        // and the fen amount as "total_fee".
        val params = ParamMap.create().putParam("out_trade_no", outTradeNo).putParam("auth_code", payCode)
                .putParam("total_fee", toFen(amount))
        postToGateway(owner, "chuangshi/micropay", params, PayResponseResult::class.java,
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
