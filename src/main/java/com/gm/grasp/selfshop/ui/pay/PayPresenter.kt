/*
 * Stores a paid self-checkout bill. The pay details and product lines are written first; then the
 * bill is marked paid, stamped with time, rounding, shift and user, and saved.
 */
package com.gm.grasp.selfshop.ui.pay

import com.gm.grasp.selfshop.db.DbConnManager
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.DbScBill
import com.gm.grasp.selfshop.db.entity.DbScBillPayDetail
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.utils.getDateTime

class PayPresenter(view: PayContract.View) : PayContract.Presenter {

    /** Saves the pay details, the priced lines and the bill as paid in the current shift. */
    override fun updateScBill(payDetails: List<DbScBillPayDetail>, bill: DbScBill, moLin: Double): DbScBill {
        val session = DbConnManager.getDaoSession()
        session.dbScBillPayDetailDao.insertOrReplaceInTx(payDetails)
        session.dbScProductDao.insertOrReplaceInTx(bill.clientBillOrderDetailList)
        // The first pay detail that has a member user id sets the bill's member; with none,
        // memberId stays as it was.
        payDetails.firstOrNull { it.memberUserId != null }?.let { bill.memberId = it.memberUserId }
        bill.state = 1
        bill.payTime = getDateTime()
        bill.moLin = moLin
        bill.shiftKey = DataManager.clientShiftKey
        bill.userId = DataManager.user.id
        DbHelper.insert(bill)
        // Drops the cached pay detail list, so a later read can load the rows inserted above.
        bill.resetPayDetailList()
        return bill
    }
}
