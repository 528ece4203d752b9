/*
 * Posted for every status change, but only status -200 dismisses the loading indicator and shows
 * toast13; other statuses do nothing.
 */
package com.gm.grasp.selfshop.ui.setting

import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.utils.showShortToast

/**
 * 状态变化回调
 */
internal class PrintSettingFragmentStatusChangeRunnable(
    private val fragment: PrintSettingFragment,
    private val status: Int
) : Runnable {

    override fun run() {
        if (status == -200) {
            fragment.dismissLoading()
            showShortToast(fragment.requireContext(), fragment.getString(R.string.toast13))
        }
    }
}
