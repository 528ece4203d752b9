/*
 * Prints on a SUNMI device's built-in printer by passing every byte of the Printer output to
 * SunmiPrinterService.sendRawData. There is no connection to release, so close only closes the
 * stream.
 */
package com.gm.grasp.selfshop.print.printer

import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener
import com.sunmi.printer.SunmiPrinterService
import java.io.IOException
import java.io.OutputStream

/** The built-in printer of a SUNMI device, written through the SUNMI printer service. */
class SunMiPrinter private constructor(is80mm: Boolean) : Printer(object : OutputStream() {
    override fun write(b: Int) = SunmiPrinterService.sendRawData(byteArrayOf(b.toByte()))

    /**
     * Sends exactly the slice from off up to off + len that the buffered stream hands down.
     */
    override fun write(b: ByteArray, off: Int, len: Int) =
        SunmiPrinterService.sendRawData(b.copyOfRange(off, off + len))
}, is80mm) {

    companion object {
        fun createAsync(is80mm: Boolean, listener: PrinterListener, testPrint: Boolean = true) =
            Printer.open(listener, testPrint) {
                // A missing service throws here, which Printer.open reports as -200.
                if (!SunmiPrinterService.isAvailable()) throw IOException("no SUNMI printer service")
                SunMiPrinter(is80mm)
            }
    }
}
