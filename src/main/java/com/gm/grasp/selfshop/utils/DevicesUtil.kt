/*
 * Gives the device's manufacturer and model as one hyphen-joined string.
 */
package com.gm.grasp.selfshop.utils

import android.os.Build

object DevicesUtil {
    fun getDeviceModel(): String = Build.MANUFACTURER + "-" + Build.MODEL
}
