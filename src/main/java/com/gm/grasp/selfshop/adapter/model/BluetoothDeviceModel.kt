/*
 * One bonded Bluetooth device for the picker; device may be null.
 */
package com.gm.grasp.selfshop.adapter.model

import android.bluetooth.BluetoothDevice

class BluetoothDeviceModel(val name: String, val address: String, val device: BluetoothDevice?)
