/*
 * Saves the bill-printer settings chosen in setup into DataManager's print config.
 */
package com.gm.grasp.selfshop.print.config

import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.model.BillPrintConfig
import com.gm.grasp.selfshop.model.PrintConfigData

object PrintConfigManager {

    fun setBillPrinterConfig(
        ip: String, port: Int, bleAddress: String, bleName: String, usbDeviceName: String,
        vendorId: Int, productId: Int, type: Int, is80mm: Boolean
    ) {
        val config = BillPrintConfig()
        config.ip = ip
        config.port = port
        config.bleAddress = bleAddress
        config.blueName = bleName
        config.usbDeviceName = usbDeviceName
        config.deviceVendorId = vendorId
        config.deviceProductId = productId
        config.type = type
        // Paper width is stored through setPaper80mm, which PrinterProvider later reads back
        // through is80mm() to size lines.
        config.setPaper80mm(is80mm)
        // Reusing the saved PrintConfigData keeps its other settings and replaces only
        // billPrintConfig.
        val data = DataManager.printConfigData ?: PrintConfigData()
        data.billPrintConfig = config
        DataManager.savePrintConfigData(data)
    }
}
