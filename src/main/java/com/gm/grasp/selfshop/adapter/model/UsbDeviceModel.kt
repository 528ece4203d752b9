/*
 * One attached USB device: display name, vendor ID and product ID.
 */
package com.gm.grasp.selfshop.adapter.model

class UsbDeviceModel(val name: String, val vendorId: Int, val productId: Int)
