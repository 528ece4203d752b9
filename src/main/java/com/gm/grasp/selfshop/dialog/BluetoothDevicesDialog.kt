/*
 * Lists the bonded Bluetooth devices for a single choice and reports the picked one, or null, to a
 * listener. deviceNames rebuilds devices each time the list is built, so a list position indexes
 * the same entry on confirm. Unlike UsbDevicesDialog, it does not dismiss itself on either button.
 */
package com.gm.grasp.selfshop.dialog

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.adapter.model.BluetoothDeviceModel

/** The bonded Bluetooth devices. */
class BluetoothDevicesDialog : DevicesDialog() {
    private var listener: ActionButtonListener? = null
    private var devices = listOf<BluetoothDeviceModel>()
    override val titleId = R.string.text11

    fun setActionButtonListener(listener: ActionButtonListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    override fun deviceNames(): List<String> {
        // No Bluetooth adapter gives an empty list, and a device without a name gets an empty
        // name.
        devices = BluetoothAdapter.getDefaultAdapter()?.bondedDevices.orEmpty()
            .map { BluetoothDeviceModel(it.name ?: "", it.address, it) }
        // Nameless devices show their address instead.
        return devices.map { it.name.ifEmpty { it.address } }
    }

    override fun onConfirm(position: Int) {
        // A position of -1, meaning nothing chosen, maps to null through getOrNull.
        listener?.onConfirm(devices.getOrNull(position))
    }

    override fun onCancel() {
        listener?.onCancel()
    }

    interface ActionButtonListener {
        fun onConfirm(model: BluetoothDeviceModel?)
        fun onCancel()
    }
}
