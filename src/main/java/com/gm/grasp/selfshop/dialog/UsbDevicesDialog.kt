/*
 * Lists the USB devices currently attached, as reported by UsbManager. It reports the chosen
 * device's name, vendor ID and product ID, or null, to a listener. The list is read when the view
 * is created, so devices attached later appear only after the dialog is shown again.
 */
package com.gm.grasp.selfshop.dialog

import android.content.Context
import android.hardware.usb.UsbManager
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.adapter.model.UsbDeviceModel

/** The attached USB devices; the dialog closes itself on either button. */
class UsbDevicesDialog : DevicesDialog() {
    private var listener: ActionButtonListener? = null
    private var devices = listOf<UsbDeviceModel>()
    override val titleId = R.string.text4

    fun setActionButtonListener(listener: ActionButtonListener) {
        this.listener = listener
    }

    override fun deviceNames(): List<String> {
        val manager = requireContext().getSystemService(Context.USB_SERVICE) as UsbManager
        devices = manager.deviceList.values.map {
            // productName can be null when the device reports none, and the system device name is
            // used then.
            UsbDeviceModel(it.productName ?: it.deviceName, it.vendorId, it.productId)
        }
        return devices.map { it.name }
    }

    override fun onConfirm(position: Int) {
        // Dismissed first, then the listener is told; position -1 gives null.
        dismiss()
        listener?.onConfirm(devices.getOrNull(position))
    }

    override fun onCancel() {
        dismiss()
        listener?.onCancel()
    }

    interface ActionButtonListener {
        fun onConfirm(model: UsbDeviceModel?)
        fun onCancel()
    }
}
