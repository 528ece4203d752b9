/*
 * Reads the app's own version name, or an empty string when none is set.
 */
package com.gm.grasp.selfshop.utils

import android.content.Context

object PackageUtil {
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
