package com.gm.grasp.selfshop.print.printexcuteter

import com.gm.grasp.selfshop.print.printer.Printer

/**
 * status -200: no connection; result 201: printed, -201: print failed.
 */
interface PrinterListener {
    fun onStatusChange(status: Int, message: String?)

    /** The opened printer; the receiver prints and closes it. */
    fun onPrinterCallback(printer: Printer?) {}

    fun onPrintResult(result: Int, message: String?)
}
