package com.gm.grasp.selfshop.utils

import com.gm.grasp.selfshop.manager.DataManager

object MerchantInfo {
    /**
     * The merchant info the face device asks for; an empty merchantId falls back to the bound pay
     * account.
     */
    fun mockInfo(merchantId: String): Map<String, Any> {
        val bindData = DataManager.getBindData()
        return mapOf(
            "merchantId" to merchantId.ifEmpty { bindData?.payAccount ?: "" },
            "storeCode" to (bindData?.storeId?.toString() ?: ""),
            "deviceNum" to DevicesUtil.getDeviceModel()
        )
    }
}
