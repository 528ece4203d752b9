/*
 * Prints member recharge or member pay receipts on the bill printer. The template's title and
 * footer frame the fields of MemberPrintModel.
 */
package com.gm.grasp.selfshop.print.controller

import com.gm.grasp.selfshop.model.ReceiptTemplateConfigData
import com.gm.grasp.selfshop.print.config.PrinterProvider
import com.gm.grasp.selfshop.print.config.printingListener
import com.gm.grasp.selfshop.print.model.MemberPrintModel

/** Member receipts on the bill printer: type 1 recharge, any other type the member pay template. */
object MemberPrintController {

    fun doPrintMemberPay(receiptConfigData: ReceiptTemplateConfigData, model: MemberPrintModel) {
        // Only type 1 counts as a recharge. The model's default type, 2, prints the pay receipt.
        val recharge = model.type == 1
        val config = if (recharge) receiptConfigData.memberRechargeReceiptConfig
        else receiptConfigData.memberPayReceiptConfig
        // The lambda runs on the printer's background thread. Any exception it throws becomes the
        // failure toast, and the printer is closed afterwards.
        PrinterProvider.getBillPrinterAsync(printingListener("会员小票打印失败") { printer ->
            printer.reset()
            // The title is printed at double size and bold, so it is centred within half the usual
            // column count, for example 24 columns on 80 mm paper.
            printer.setTextSize(2)
            printer.setTextStyle(2)
            printer.printCenterLine(config.title)
            printer.setTextSize(1)
            printer.setTextStyle(1)
            printer.printLineFeed()
            printer.printDottedLine()
            printer.printLineFeed()
            // The amount label reads "储值金额" for a recharge and "消费金额" otherwise. Every field is
            // followed by its own line feed.
            listOf(
                "单据编号：" + model.billNumber,
                "会员卡号：" + model.memberCardNum,
                "会员姓名：" + model.memberName,
                (if (recharge) "储值金额：" else "消费金额：") + model.amount,
                "账户余额：" + model.balance,
                "时间：" + model.date
            ).forEach {
                printer.printLine(it)
                printer.printLineFeed()
            }
            printer.printDottedLine()
            printer.printLineFeed()
            printer.printCenterLine(config.footer)
            // Four blank lines feed the last text past the cutter before the partial cut.
            repeat(4) { printer.printLineFeed() }
            printer.feedPaperCutPartial()
            // Without this flush the buffered bytes could stay in Printer's stream until close.
            printer.flush()
        })
    }
}
