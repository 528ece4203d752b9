// Stand-in for the SUNMI built-in printer service (present only on SUNMI devices): it takes raw ESC/POS
// bytes and keeps them; printed() shows what it has received.
package com.sunmi.printer

import android.os.Build
import java.io.ByteArrayOutputStream

object SunmiPrinterService {
    private val received = ByteArrayOutputStream()

    fun isAvailable(): Boolean = Build.MANUFACTURER.equals("SUNMI", true)

    @Synchronized
    fun sendRawData(data: ByteArray) = received.write(data)

    @Synchronized
    fun printed(): ByteArray = received.toByteArray()
}
