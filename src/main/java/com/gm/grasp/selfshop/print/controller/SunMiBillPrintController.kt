package com.gm.grasp.selfshop.print.controller

import com.gm.grasp.selfshop.net.entity.GiftCoupon
import com.gm.grasp.selfshop.print.config.printingListener
import com.gm.grasp.selfshop.print.model.BillPrintModel
import com.gm.grasp.selfshop.print.printer.SunMiPrinter

/** The receipt, laid out as BillPrintController does, on the built-in 80 mm printer of a SUNMI-K2. */
object SunMiBillPrintController {
    fun doPrint(printBillModel: BillPrintModel, giftCouponList: List<GiftCoupon>) {
        SunMiPrinter.createAsync(true, printingListener("小票打印失败") { printer ->
            BillPrintController.doPrint(printBillModel, printer, giftCouponList)
        }, false)
    }
}
