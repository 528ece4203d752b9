package com.gm.grasp.selfshop.print.controller

import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.net.entity.GiftCoupon
import com.gm.grasp.selfshop.print.config.toastOnMain
import com.gm.grasp.selfshop.print.model.BillPrintModel
import com.gm.grasp.selfshop.print.printer.Printer
import com.gm.grasp.selfshop.print.printer.SunMiPrinter
import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener

/** The receipt on the built-in 80 mm printer of a SUNMI-K2, with the store and POS of the model. */
object SunMiBillPrintController {
    private val CMD_OPEN_CASH_BOX = byteArrayOf(0x10, 0x14, 0x00, 0x00, 0x00)

    fun doPrint(printBillModel: BillPrintModel, giftCouponList: List<GiftCoupon>) {
        SunMiPrinter.createAsync(true, object : PrinterListener {
            override fun onStatusChange(status: Int, message: String?) {
                if (status == -200) toastOnMain("小票打印失败")
            }

            override fun onPrinterCallback(printer: Printer?) {
                try {
                    print(printBillModel, printer!!, giftCouponList)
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

    private fun print(m: BillPrintModel, p: Printer, giftCouponList: List<GiftCoupon>) {
        val label = DbHelper.getSettingByName("IsPrintNotPromotionalLabel")?.value == 1
        p.reset()
        p.setTextSize(2)
        p.setTextStyle(2)
        p.printCenterLine(m.storeName)
        p.setTextSize(1)
        p.setTextStyle(1)
        p.printLineFeed()
        p.printCenterLine(if (m.billType == 1) "(销售小票)" else "(退货小票)")
        val lines = arrayListOf<Any?>(
            null, "订单编号：" + m.billNumber, " POS机号：" + m.posCode, "制单时间：" + m.date,
            "  收银员：" + m.userName, "会员卡号：" + m.memberCardNum, null,
            arrayOf("商品", "数量", "单价", "金额")
        )
        for (g in m.products) {
            lines.add(g.barCode + " " + g.productName + "(" + g.standardName + ")" +
                    if (!g.isJoinProject && label) "(不参与促销)" else "")
            lines.add(arrayOf(" ", g.qty, g.price, g.total))
        }
        lines.addAll(listOf(null, "实收金额: " + m.totalPrice, null))
        m.payDetails.forEach { lines.add(it.name to it.amount) }
        if (m.promotionDetails.isNotEmpty()) lines.add(null)
        m.promotionDetails.forEach { lines.add(it.name to it.amount) }
        lines.add(null)
        p.printLineFeed()
        for (line in lines) {
            when (line) {
                null -> p.printDottedLine()
                is String -> p.printLine(line)
                is Pair<*, *> -> p.printLine(line.first as String, line.second as String, 1, 1, 1, 2)
                is Array<*> -> p.printLine(
                    line[0] as String, line[1] as String, line[2] as String, line[3] as String,
                    3, 1, 1, 1, 1, 1, 1, 1
                )
            }
            p.printLineFeed()
        }
        p.printLine("打印时间", m.printDate, 1, 2, 1, 2)
        p.printLineFeed()
        if (giftCouponList.isNotEmpty()) {
            p.printLineFeed()
            p.printLine("赠送优惠券: ")
            p.printLineFeed()
            for (coupon in giftCouponList) {
                p.printQrCode(coupon.couponNo)
                p.printCenterLine(coupon.couponNo)
                p.printLineFeed()
            }
        }
        repeat(4) { p.printLineFeed() }
        p.feedPaperCutPartial()
        if (m.openCashBox) p.write(CMD_OPEN_CASH_BOX)
        p.flush()
    }
}
