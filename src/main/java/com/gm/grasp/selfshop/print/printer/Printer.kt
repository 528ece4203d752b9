/*
 * Writes ESC/POS bytes through a buffered stream. Subclasses supply the stream and a release step.
 * textSize is tracked so that centring, columns and dotted lines fit the paper width. open
 * connects on a background thread and gives the result to a PrinterListener. Output reaches the
 * device only on flush, on close, or when the buffer fills.
 */
package com.gm.grasp.selfshop.print.printer

import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.Charset
import kotlin.concurrent.thread

/**
 * ESC/POS writer; a line holds 32 columns on 58 mm paper and 48 on 80 mm (a GBK character takes two).
 */
abstract class Printer(out: OutputStream, private val is80mm: Boolean) {
    /**
     * Buffered, so bytes written are held until flush, close or a full buffer.
     */
    private val out = BufferedOutputStream(out)
    /**
     * Mirrors the last setTextSize, so layout maths matches the size the printer is using.
     */
    private var textSize = 1

    /**
     * Example: 80 mm at size 2 gives 48 / 2 = 24 columns, and 58 mm at size 2 gives 16.
     */
    private val columns get() = (if (is80mm) 48 else 32) / textSize

    fun write(bytes: ByteArray) = out.write(bytes)

    private fun text(s: String) = write(s.toByteArray(GBK))

    fun reset() {
        // textSize goes back to 1 together with the reset bytes, so columns are full width again.
        textSize = 1
        write(byteArrayOf(0x1b, 0x40))
    }

    /** 1 normal, 2 double width and height */
    fun setTextSize(size: Int) {
        textSize = size
        write(byteArrayOf(0x1d, 0x21, if (size == 2) 0x11 else 0))
    }

    /** 1 normal, 2 bold */
    fun setTextStyle(style: Int) = write(byteArrayOf(0x1b, 0x45, if (style == 2) 1 else 0))

    /**
     * Example: "打印测试" is 8 columns wide, so with 48 columns it gets (48 - 8) / 2 = 20 leading
     * spaces. Text wider than the line gets no padding.
     */
    fun printCenterLine(s: String) = text(" ".repeat(maxOf(0, (columns - width(s)) / 2)) + s)

    /**
     * No line feed is added, so callers follow this with printLineFeed.
     */
    fun printLine(s: String) = text(s)

    /** Weights share out the line's columns; alignment 2 is right, any other left. */
    fun printLine(
        t1: String, t2: String, t3: String, t4: String,
        w1: Int, w2: Int, w3: Int, w4: Int, a1: Int, a2: Int, a3: Int, a4: Int
    ) = printColumns(listOf(t1, t2, t3, t4), listOf(w1, w2, w3, w4), listOf(a1, a2, a3, a4))

    fun printLine(t1: String, t2: String, w1: Int, w2: Int, a1: Int, a2: Int) =
        printColumns(listOf(t1, t2), listOf(w1, w2), listOf(a1, a2))

    /**
     * Each column gets columns * weight / total weight, and the last column takes what is left so
     * the row fills the line exactly. Example: weights 1, 1, 1 on 32 columns give 10, 10 and 12.
     * Text wider than its column is not cut, so the row runs long.
     */
    private fun printColumns(texts: List<String>, weights: List<Int>, aligns: List<Int>) {
        var left = columns
        val sb = StringBuilder()
        texts.forEachIndexed { i, t ->
            val w = if (i == texts.lastIndex) left else columns * weights[i] / weights.sum()
            left -= w
            val pad = " ".repeat(maxOf(0, w - width(t)))
            sb.append(if (aligns[i] == 2) pad + t else t + pad)
        }
        text(sb.toString())
    }

    fun printLineFeed() = write(byteArrayOf(0x0a))

    /**
     * The dashes fill exactly the current column count.
     */
    fun printDottedLine() = text("-".repeat(columns))

    /** QR code (model 2, module size 6, error correction M), centred. */
    fun printQrCode(content: String) {
        val data = content.toByteArray(GBK)
        // The length field counts the data plus 3 and is written low byte first, then high byte.
        // For 300 bytes of data, len is 303, sent as 47 and 1.
        val len = data.size + 3
        write(byteArrayOf(0x1b, 0x61, 1))
        write(byteArrayOf(0x1d, 0x28, 0x6b, 4, 0, 0x31, 0x41, 0x32, 0))
        write(byteArrayOf(0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x43, 6))
        write(byteArrayOf(0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x45, 0x31))
        write(byteArrayOf(0x1d, 0x28, 0x6b, len.toByte(), (len shr 8).toByte(), 0x31, 0x50, 0x30) + data)
        write(byteArrayOf(0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x51, 0x30))
        write(byteArrayOf(0x1b, 0x61, 0))
    }

    fun feedPaperCutPartial() = write(byteArrayOf(0x1d, 0x56, 0x42, 0))

    /**
     * Nothing reaches the device before this call, a full buffer, or close.
     */
    fun flush() = out.flush()

    /**
     * release runs even if closing the stream throws an IOException, so the underlying connection
     * is still freed.
     */
    fun close() {
        try {
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        release()
    }

    protected open fun release() {}

    private fun printTestPage() {
        reset()
        setTextSize(2)
        printCenterLine("打印测试")
        printLineFeed()
        setTextSize(1)
        printDottedLine()
        printLineFeed()
        printLine("打印机连接正常")
        printLineFeed()
        printLineFeed()
        printLineFeed()
        feedPaperCutPartial()
        flush()
    }

    companion object {
        private val GBK = Charset.forName("GBK")

        /**
         * Counts each character above 0xff as two columns, matching GBK double-width output.
         * Example: "会员A" has width 5.
         */
        private fun width(s: String) = s.length + s.count { it.code > 0xff }

        /**
         * Connects on a background thread: no connection -> onStatusChange(-200); connected -> the
         * printer goes to onPrinterCallback, or, for a test print, a test page is printed and reported
         * through onPrintResult.
         */
        internal fun open(listener: PrinterListener, testPrint: Boolean, connect: () -> Printer) {
            // Runs the connect and any test print on a new thread, so listener callbacks also run
            // on that thread.
            thread {
                val printer = try {
                    connect()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception from connect, including a device that cannot be found, ends
                    // here as -200 with its message.
                    listener.onStatusChange(-200, e.message)
                    return@thread
                }
                if (!testPrint) {
                    // Ownership passes to the listener, which must print and then close the
                    // printer.
                    listener.onPrinterCallback(printer)
                    return@thread
                }
                try {
                    printer.printTestPage()
                    listener.onPrintResult(201, null)
                } catch (e: IOException) {
                    // Only an IOException reports -201. The printer is closed in both cases.
                    listener.onPrintResult(-201, e.message)
                } finally {
                    printer.close()
                }
            }
        }
    }
}
