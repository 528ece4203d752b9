package com.gm.grasp.selfshop.utils

import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.Seed
import com.tencent.bugly.crashreport.CrashReport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    @Test
    fun aReportCarriesTheBindAndTheUser() {
        Seed.loggedIn("cashier")
        sendCrashReport("PayActivity 支付失败")
        val data = listOf("ClientBindId", "StoreName", "StoreId", "UserId", "UserName").map { CrashReport.getUserData(PosApp.app, it) }
        assertEquals(listOf("100", "测试门店", "1", "2", "cashier"), data)
    }
}
