/*
 * Opens the bill printer named by the saved config and supplies the shared listener that print
 * jobs use. Connection happens in Printer.open on a background thread, so printingListener posts
 * its toasts to the main thread. After printing, the listener always closes the printer.
 */
package com.gm.grasp.selfshop.print.config

import android.os.Handler
import android.os.Looper
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.model.BillPrintConfig
import com.gm.grasp.selfshop.print.printer.NormalPrinter
import com.gm.grasp.selfshop.print.printer.Printer
import com.gm.grasp.selfshop.print.printer.SunMiPrinter
import com.gm.grasp.selfshop.print.printer.USBPrinter
import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener
import com.gm.grasp.selfshop.utils.showShortToast

object PrinterProvider {

    /** Opens the printer the saved bill config names and hands it to listener.onPrinterCallback. */
    fun getBillPrinterAsync(listener: PrinterListener) {
        // With no saved config, a default BillPrintConfig is used.
        val config = DataManager.printConfigData?.billPrintConfig ?: BillPrintConfig()
        // Type 1 is network, 2 Bluetooth, 3 USB and 4 the SUNMI built-in printer. testPrint is
        // false, so the opened printer goes to onPrinterCallback. Any other type reports -200 at
        // once, on the caller's thread.
        when (config.type) {
            1 -> NormalPrinter.createAsync(config.ip, config.port, config.is80mm(), listener, false)
            2 -> NormalPrinter.createAsync(config.bleAddress ?: "", config.is80mm(), listener, false)
            3 -> USBPrinter.createAsync(config.deviceVendorId, config.deviceProductId, config.is80mm(), listener, false)
            4 -> SunMiPrinter.createAsync(config.is80mm(), listener, false)
            else -> listener.onStatusChange(-200, "未设置小票打印机")
        }
    }
}

/**
 * Bound to the main looper so toasts can be shown from the printer's background thread.
 */
private val handler = Handler(Looper.getMainLooper())

/** Shows a toast from any thread. */
internal fun toastOnMain(text: String) {
    handler.post { showShortToast(PosApp.app, text) }
}

/** Runs [print] on the opened printer and closes it; a failure to connect or to print shows [failText]. */
internal fun printingListener(failText: String, print: (Printer) -> Unit) = object : PrinterListener {
    // Only -200 (no connection) is acted on. Other statuses are ignored.
    override fun onStatusChange(status: Int, message: String?) {
        if (status == -200) toastOnMain(failText)
    }

    override fun onPrinterCallback(printer: Printer?) {
        try {
            // A null printer throws here and is handled like a print failure, so it shows
            // failText.
            print(printer!!)
        } catch (e: Exception) {
            e.printStackTrace()
            toastOnMain(failText)
        } finally {
            // Closing here is what releases the socket, USB connection or service after every job,
            // whether or not it failed.
            printer?.close()
        }
    }

    // Left empty because test prints are never requested with this listener.
    override fun onPrintResult(result: Int, message: String?) {}
}
