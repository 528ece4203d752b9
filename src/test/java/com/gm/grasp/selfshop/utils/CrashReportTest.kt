/*
 * Logs a cashier in, sends a crash report and checks the user data set on CrashReport. It then
 * opens Bugly's local database read-only, again and again, until its t_cr table holds exactly one
 * row.
 */
package com.gm.grasp.selfshop.utils

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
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
    fun aReportIsStoredWithTheBindAndTheUser() {
        Seed.loggedIn("cashier")
        sendCrashReport("PayActivity 支付失败")
        val data = listOf("ClientBindId", "StoreName", "StoreId", "UserId", "UserName").map { CrashReport.getUserData(PosApp.app, it) }
        // These are the bind and login values that Seed.loggedIn("cashier") is expected to store.
        assertEquals(listOf("100", "测试门店", "1", "2", "cashier"), data)
        // Bugly, started by PosApp, keeps the report it cannot upload in its own database.
        val db = PosApp.app.getDatabasePath("bugly_db_")
        Seed.waitFor {
            // Any failure to open or count, as when the file or table is not there yet, counts as
            // not done.
            runCatching { SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { DatabaseUtils.queryNumEntries(it, "t_cr") } }.getOrNull() == 1L
        }
    }
}
