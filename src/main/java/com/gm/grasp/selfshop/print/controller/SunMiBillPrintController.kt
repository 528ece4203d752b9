package com.gm.grasp.selfshop.print.controller

import com.gm.grasp.selfshop.net.entity.GiftCoupon
import com.gm.grasp.selfshop.print.config.toastOnMain
import com.gm.grasp.selfshop.print.model.BillPrintModel
import com.gm.grasp.selfshop.print.printer.Printer
import com.gm.grasp.selfshop.print.printer.SunMiPrinter
import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener

/** The receipt, laid out as BillPrintController does, on the built-in 80 mm printer of a SUNMI-K2. */
object SunMiBillPrintController {
    fun doPrint(printBillModel: BillPrintModel, giftCouponList: List<GiftCoupon>) {
        SunMiPrinter.createAsync(true, object : PrinterListener {
            override fun onStatusChange(status: Int, message: String?) {
                if (status == -200) toastOnMain("小票打印失败")
            }

            override fun onPrinterCallback(printer: Printer?) {
                try {
                    BillPrintController.doPrint(printBillModel, printer!!, giftCouponList)
                } catch (e: Exception) {
                    e.printStackTrace()
                    toastOnMain("小票打印失败")
                } finally {
                    printer?.close()
                }
            }

            override fun onPrintResult(result: Int, message: String?) {}
        }, false)
    }
}
