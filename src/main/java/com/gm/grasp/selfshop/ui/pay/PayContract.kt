/*
 * Declares the pay screen's one presenter call, which stores a paid bill with its pay details and
 * rounding amount; the view adds no methods.
 */
package com.gm.grasp.selfshop.ui.pay

import com.gm.grasp.selfshop.base.BaseView
import com.gm.grasp.selfshop.db.entity.DbScBill
import com.gm.grasp.selfshop.db.entity.DbScBillPayDetail

interface PayContract {

    interface View : BaseView<Presenter>

    interface Presenter {
        fun updateScBill(payDetails: List<DbScBillPayDetail>, bill: DbScBill, moLin: Double): DbScBill
    }
}
