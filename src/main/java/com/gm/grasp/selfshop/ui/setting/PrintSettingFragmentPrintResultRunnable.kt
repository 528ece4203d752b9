/*
 * Runs on the UI thread after a test print: it dismisses the loading indicator, shows toast15 for
 * result 201, and for -201 shows a type-specific toast only when the current type is IP or
 * Bluetooth.
 */
package com.gm.grasp.selfshop.ui.setting

import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.utils.showShortToast

/**
 * 打印结果回调处理
 */
internal class PrintSettingFragmentPrintResultRunnable(
    private val fragment: PrintSettingFragment,
    private val result: Int
) : Runnable {

    override fun run() {
        fragment.dismissLoading()
        when {
            result == 201 -> {
                showShortToast(fragment.requireContext(), fragment.getString(R.string.toast15))
            }
            result == -201 -> {
                if (fragment.CURRENT_TYPE == fragment.PRINTER_TYPE_IP) {
                    showShortToast(fragment.requireContext(), fragment.getString(R.string.toast14))
                } else if (fragment.CURRENT_TYPE == fragment.PRINTER_TYPE_BLUETOOTH) {
                    showShortToast(fragment.requireContext(), fragment.getString(R.string.toast16))
                }
            }
        }
    }

}
