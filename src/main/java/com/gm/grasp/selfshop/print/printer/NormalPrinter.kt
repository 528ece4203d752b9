/*
 * Connects to a socket or Bluetooth RFCOMM printer and wraps the connection's output stream in a
 * Printer. Each factory runs its connect inside Printer.open, so any exception thrown there is
 * reported as -200.
 */
package com.gm.grasp.selfshop.print.printer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener
import java.io.Closeable
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID

/** A network (socket) or Bluetooth (RFCOMM) ESC/POS printer. */
class NormalPrinter(out: OutputStream, is80mm: Boolean, private val connection: Closeable) :
    Printer(out, is80mm) {

    /**
     * Printer.close calls this after closing the buffered stream, so the socket is closed last.
     */
    override fun release() = connection.close()

    companion object {
        private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        fun createAsync(
            ip: String?, port: Int, is80mm: Boolean, listener: PrinterListener, testPrint: Boolean = true
        ) = Printer.open(listener, testPrint) {
            val socket = Socket()
            try {
                // The connect attempt gives up after 5000 ms.
                socket.connect(InetSocketAddress(ip, port), 5000)
            } catch (e: Exception) {
                // The socket is closed before the exception is rethrown, so a failed connect does
                // not leave it open while open() reports -200.
                socket.close()
                throw e
            }
            NormalPrinter(socket.getOutputStream(), is80mm, socket)
        }

        // A null device fails at device!! inside the connect block and is reported as -200.
        fun createAsync(
            device: BluetoothDevice?, is80mm: Boolean, listener: PrinterListener, testPrint: Boolean = true
        ) = Printer.open(listener, testPrint) { bluetooth(device!!, is80mm) }

        fun createAsync(
            address: String, is80mm: Boolean, listener: PrinterListener, testPrint: Boolean = true
        ) = Printer.open(listener, testPrint) {
            // Looks the device up on the default adapter by its address.
            bluetooth(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), is80mm)
        }

        private fun bluetooth(device: BluetoothDevice, is80mm: Boolean): Printer {
            // connect blocks, which is acceptable because Printer.open runs this block off the
            // main thread.
            val socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
            try {
                socket.connect()
            } catch (e: Exception) {
                socket.close()
                throw e
            }
            return NormalPrinter(socket.outputStream, is80mm, socket)
        }
    }
}
