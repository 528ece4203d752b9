/*
 * Posts a non-fatal report to Bugly after tagging it with data about the bound store and the
 * logged-in user. The two overloads differ only in whether they wrap a text message in a Throwable
 * or post a caller's Throwable. If there is no bind data, the store tags are skipped. Any
 * exception while reading the user is printed and ignored, so the report is still posted.
 */
package com.gm.grasp.selfshop.utils

import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.manager.DataManager
import com.tencent.bugly.crashreport.CrashReport

fun sendCrashReport(text:String){
    DataManager.getBindData()?.let { b->
        CrashReport.putUserData(PosApp.app,"ClientBindId",b.id.toString())
        CrashReport.putUserData(PosApp.app,"StoreName",b.storeName)
        CrashReport.putUserData(PosApp.app,"StoreId",b.storeId.toString())
        CrashReport.putUserData(PosApp.app,"TenantId",b.tenantId.toString())
        CrashReport.putUserData(PosApp.app,"TenancyName",b.tenancyName)
        CrashReport.putUserData(PosApp.app,"Platform",b.platform.toString())
    }

    // DataManager.user is read inside try so that a failure to get user data cannot stop the
    // report.
    try {
        val user = DataManager.user
        CrashReport.putUserData(PosApp.app,"UserId",user.id.toString())
        CrashReport.putUserData(PosApp.app,"UserName",user.userName)
    }catch (e:Exception){
        e.printStackTrace()
    }
    // The Throwable is created here, so its stack trace points into this function rather than the
    // failure site.
    CrashReport.postCatchedException(Throwable(text))
}

fun sendCrashReport(e:Throwable){
    DataManager.getBindData()?.let { b->
        CrashReport.putUserData(PosApp.app,"ClientBindId",b.id.toString())
        CrashReport.putUserData(PosApp.app,"StoreName",b.storeName)
        CrashReport.putUserData(PosApp.app,"StoreId",b.storeId.toString())
        CrashReport.putUserData(PosApp.app,"TenantId",b.tenantId.toString())
        CrashReport.putUserData(PosApp.app,"TenancyName",b.tenancyName)
        CrashReport.putUserData(PosApp.app,"Platform",b.platform.toString())
    }

    try {
        val user = DataManager.user
        CrashReport.putUserData(PosApp.app,"UserId",user.id.toString())
        CrashReport.putUserData(PosApp.app,"UserName",user.userName)
    }catch (ex:Exception){
        ex.printStackTrace()
    }
    CrashReport.postCatchedException(e)
}
