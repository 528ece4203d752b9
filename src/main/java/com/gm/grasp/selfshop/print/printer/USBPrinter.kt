/*
 * Finds the attached USB device with the given vendor and product ids. It needs USB permission,
 * opens the device and claims the first interface that has a bulk OUT endpoint. Each buffered
 * chunk is then sent with bulkTransfer, and release closes the device connection.
 */
package com.gm.grasp.selfshop.print.printer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener
import java.io.IOException
import java.io.OutputStream

/** A USB printer written through its bulk OUT endpoint. */
class USBPrinter private constructor(
    private val connection: UsbDeviceConnection, endpoint: UsbEndpoint, is80mm: Boolean
) : Printer(object : OutputStream() {
    /**
     * A single byte goes through the same bulk transfer as an array.
     */
    override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

    override fun write(b: ByteArray, off: Int, len: Int) {
        // The transfer times out after 5000 ms. A negative result becomes an IOException, which
        // the caller sees as a print failure.
        if (connection.bulkTransfer(endpoint, b.copyOfRange(off, off + len), len, 5000) < 0) {
            throw IOException("USB write failed")
        }
    }
}, is80mm) {

    override fun release() = connection.close()

    companion object {
        fun createAsync(
            vendorId: Int, productId: Int, is80mm: Boolean, listener: PrinterListener, testPrint: Boolean = true
        ) = Printer.open(listener, testPrint) {
            val manager = PosApp.app.getSystemService(Context.USB_SERVICE) as UsbManager
            // first throws when no attached device matches, and open() reports that as -200.
            val device = manager.deviceList.values.first { it.vendorId == vendorId && it.productId == productId }
            // Without permission, the attempt requests it and fails at once with -200. A later
            // attempt, after the user grants permission, can open the device.
            if (!manager.hasPermission(device)) {
                val intent = Intent("com.gm.grasp.selfshop.USB_PERMISSION").setPackage(PosApp.app.packageName)
                manager.requestPermission(
                    device, PendingIntent.getBroadcast(PosApp.app, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                )
                throw IOException("no USB permission")
            }
            val connection = manager.openDevice(device) ?: throw IOException("USB open failed")
            // The first bulk OUT endpoint whose interface can be claimed wins. Passing true lets
            // the claim force the interface away from a kernel driver.
            for (i in 0 until device.interfaceCount) {
                val usbInterface = device.getInterface(i)
                for (j in 0 until usbInterface.endpointCount) {
                    val endpoint = usbInterface.getEndpoint(j)
                    if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.direction == UsbConstants.USB_DIR_OUT
                        && connection.claimInterface(usbInterface, true)
                    ) return@open USBPrinter(connection, endpoint, is80mm)
                }
            }
            // The opened connection is closed before failing when no usable endpoint is found.
            connection.close()
            throw IOException("no bulk OUT endpoint")
        }
    }
}
