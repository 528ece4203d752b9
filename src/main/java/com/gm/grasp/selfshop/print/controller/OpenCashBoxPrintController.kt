package com.gm.grasp.selfshop.print.controller

import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.print.config.PrinterProvider
import com.gm.grasp.selfshop.print.config.printingListener

/** Sends the drawer command to the bill printer (the SUNMI sequence for type 4, as on the receipt). */
object OpenCashBoxPrintController {
    private val CMD_DEFAULT = byteArrayOf(0x1b, 0x70, 0x00, 0x3c, 0xff.toByte())
    private val CMD_SUNMI = byteArrayOf(0x10, 0x14, 0x00, 0x00, 0x00)

    fun doOpenCashBox() {
        PrinterProvider.getBillPrinterAsync(printingListener("打开钱箱失败") { printer ->
            val type = DataManager.printConfigData?.billPrintConfig?.type
            printer.write(if (type == 4) CMD_SUNMI else CMD_DEFAULT)
            printer.flush()
        })
    }
}
