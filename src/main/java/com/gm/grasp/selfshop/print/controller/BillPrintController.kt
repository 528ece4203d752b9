/*
 * Gets a bill printer asynchronously from PrinterProvider and, once the listener receives it,
 * writes a sales or return receipt command by command. The receipt draws on BillPrintModel, the
 * bind data in DataManager and a database setting, and can add gift coupon QR codes and a cash
 * drawer command. The listener's status and print-result callbacks report failures as toasts
 * posted to a main-looper handler. onPrinterCallback closes the printer after doPrint has run.
 * doPrint expects an already obtained printer and ends by flushing the commands it wrote.
 */
package com.gm.grasp.selfshop.print.controller

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.net.entity.GiftCoupon
import com.gm.grasp.selfshop.print.config.PrinterProvider
import com.gm.grasp.selfshop.print.config.toastOnMain
import com.gm.grasp.selfshop.print.model.BillPrintModel
import com.gm.grasp.selfshop.print.printer.Printer
import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener
import com.gm.grasp.selfshop.utils.showShortToast
import java.io.IOException

object BillPrintController {


    /**
     * Returns nothing. All work happens when PrinterProvider calls the listener, and failures
     * surface only as toasts and log entries.
     */
    fun doPrintBill(printBillModel: BillPrintModel, giftCouponList: List<GiftCoupon>) {
        PrinterProvider.getBillPrinterAsync(object : PrinterListener {
            override fun onStatusChange(status: Int, message: String?) {
                // Only status -200 is treated as a failure; every other status is ignored. The
                // toast is posted to the main-looper handler so it runs on the main thread,
                // whatever thread delivers the callback.
                if (status == -200) {
                    handler.post {
                        showShortToast(PosApp.app,
                            "小票打印失败"
                        )
                        Log.e("BillPrintErrorCode", status.toString())
                    }
                }
            }

            override fun onPrinterCallback(printer: Printer?) {
                try {
                    // The Bluetooth delay is decided from the config read at print time. If the
                    // config or billPrintConfig is null, there is no delay.
                    val printConfigData = DataManager.printConfigData
                    printConfigData?.let {
                        it.billPrintConfig?.let { billPrintConfig ->
                            // type 2: bluetooth printer, which needs extra time
                            if (billPrintConfig.type == 2) {
                                Log.d("HR" ,"蓝牙打印机打印慢")
                                // Blocks the callback's thread for 1000 ms before any receipt
                                // command is written.
                                Thread.sleep(1000)
                            }
                        }
                    }
                    // A null printer throws here and is caught, so nothing prints and the failure
                    // toast is shown.
                    doPrint(printBillModel, printer!!, giftCouponList)
                } catch (e: Exception) {
                    e.printStackTrace()
                    toastOnMain("小票打印失败")
                    // On failure the printer is closed here, and the block below closes it again.
                    if (printer != null) {
                        try {
                            printer.close()
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }

                    }
                }
                // Runs after both success and failure. Any exception from close is printed and
                // swallowed.
                try {
                    printer?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPrintResult(result: Int, message: String?) {
                // Only result -201 counts as a print failure.
                if (result == -201) {
                    handler.post {
                        showShortToast(PosApp.app,
                            "小票打印失败"
                        )
                        Log.e("BillPrintErrorCode", result.toString())
                    }
                }
            }
        })
    }

    internal fun doPrint(
        printBillModel: BillPrintModel,
        printer: Printer,
        giftCouponList: List<GiftCoupon>
    ) {
        // The setting is read from the database on every print. A missing row or a null value
        // gives 2.
        val model =
            DbHelper.getSettingByName("IsPrintNotPromotionalLabel")
        // 1: mark products that don't take part in promotions, 2 (default): don't mark
        val isPrintNotPromotionalLabel = model?.value ?: 2
        // The store name is printed between switching size and style to 2 and switching them back
        // to 1 for the body text.
        printer.reset()
        printer.setTextSize(2)
        printer.setTextStyle(2)
        val bindData = DataManager.getBindData()
        // Falls back to the text "小票" when there is no bind data.
        val storeName = bindData?.storeName ?: "小票"
        printer.printCenterLine(storeName)
        printer.setTextSize(1)
        printer.setTextStyle(1)
        printer.printLineFeed()
        // billType 1 prints the sales heading. Any other value, 0 included, prints the return
        // heading.
        printer.printCenterLine(if (printBillModel.billType == 1) "(销售小票)" else "(退货小票)")
        printer.printLineFeed()
        printer.printDottedLine()
        printer.printLineFeed()

        printer.printLine("订单编号：" + printBillModel.billNumber)
        printer.printLineFeed()

        // With no bind data the POS number label prints with nothing after it.
        val posCode = DataManager.getBindData()?.posCode ?: ""
        printer.printLine(" POS机号：$posCode")
        printer.printLineFeed()

        printer.printLine("制单时间：" + printBillModel.date)
        printer.printLineFeed()

        printer.printLine("  收银员：" + printBillModel.userName)
        printer.printLineFeed()

        printer.printLine("会员卡号：" + printBillModel.memberCardNum)
        printer.printLineFeed()

        printer.printDottedLine()
        printer.printLineFeed()

        // Each product's quantity row below repeats these same eight integers, so it is laid out
        // like this header row.
        printer.printLine("商品", "数量", "单价", "金额", 3, 1, 1, 1, 1, 1, 1, 1)
        printer.printLineFeed()

        for (product in printBillModel.products) {
            // The no-promotion label is added only when the setting is 1 and the product has
            // isJoinProject false. For example, with setting 2 no product is ever labelled.
            if (product.isJoinProject || isPrintNotPromotionalLabel != 1) {
                printer.printLine(
                    product.barCode + " " + product.productName + "(" + product.standardName + ")"
                )
                printer.printLineFeed()
            } else {
                printer.printLine(
                    product.barCode + " " + product.productName + "(" + product.standardName + ")(不参与促销)"
                )
                printer.printLineFeed()
            }
            // The first column is a single space, so the product name is not repeated on the
            // quantity row.
            printer.printLine(
                " ",
                product.qty,
                product.price,
                product.total,
                3, 1, 1, 1,
                1, 1, 1, 1
            )
            printer.printLineFeed()
        }
        printer.printDottedLine()
        printer.printLineFeed()

        printer.printLine("实收金额: " + printBillModel.totalPrice)
        printer.printLineFeed()

        printer.printDottedLine()
        printer.printLineFeed()

        // Each payment detail gets one name and amount line. An empty list prints nothing between
        // the two dotted lines.
        for (detail in printBillModel.payDetails) {
            printer.printLine(
                detail.name,
                detail.amount,
                1,
                1,
                1,
                2
            )
            printer.printLineFeed()
        }

        // The extra separator and the promotion lines appear only when there is at least one
        // promotion detail.
        printBillModel.promotionDetails.let {
            if (it.isNotEmpty()) {
                printer.printLineFeed()
                printer.printDottedLine()
                printer.printLineFeed()
                for (detail in it) {
                    printer.printLine(
                        detail.name,
                        detail.amount,
                        1,
                        1,
                        1,
                        2
                    )
                    printer.printLineFeed()
                }
            }
        }



        printer.printDottedLine()
        printer.printLineFeed()


        // No line feed follows this line. The coupon block or the four feeds below end it.
        printer.printLine("打印时间", printBillModel.printDate, 1, 2, 1, 2)


        // For each coupon, a QR code of couponNo is printed, followed by the same number as
        // centered text.
        if (giftCouponList.isNotEmpty()) {
            printer.printLineFeed()
            printer.printLineFeed()
            printer.printLineFeed()
            printer.printLine("赠送优惠券: ")
            printer.printLineFeed()

            for (giftCoupon in giftCouponList) {
                printer.printQrCode(giftCoupon.couponNo)
                printer.printCenterLine(giftCoupon.couponNo)
                printer.printLineFeed()
                printer.printLineFeed()
            }
        }
        // Four line feeds come before the partial cut.
        printer.printLineFeed()
        printer.printLineFeed()
        printer.printLineFeed()
        printer.printLineFeed()
        printer.feedPaperCutPartial()
        // The drawer command is written after the cut, only when the model asks for it, and
        // without the money-box permission check that printOpenCashBoxCmd makes.
        if (printBillModel.openCashBox) {
            val printConfigData = DataManager.printConfigData
            val billPrintConfig = printConfigData?.billPrintConfig
            // Type 4 selects the SunMi command here whatever the device model. A null config falls
            // through to the default command.
            if (billPrintConfig?.type == 4) {
                printer.write(CMD_SUNMI_T2)
            } else {
                printer.write(CMD_DEFAULT)
            }

        }
        // Flush comes last, after every command including the drawer command has been written.
        // Closing is left to onPrinterCallback.
        printer.flush()
    }

    /**开钱箱命令*/
    private val CMD_DEFAULT = byteArrayOf(
        0x1b,
        0x70,
        0x00,
        0x3c,
        0xff.toByte()
    )

    /***商米T2的开钱箱命令*/
    private val CMD_SUNMI_T2 = byteArrayOf(
        0x10,
        0x14,
        0x00,
        0x00,
        0x00
    )

    /**
     * Bound to the main looper, and used by both the status and the print-result failure
     * callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
}
