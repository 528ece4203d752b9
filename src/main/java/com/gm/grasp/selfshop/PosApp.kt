/*
 * Keeps the running application in app for code without a Context, such as DataManager and
 * DbConnManager, and starts crash reporting.
 */
package com.gm.grasp.selfshop

import android.app.Application
import com.tencent.bugly.crashreport.CrashReport

class PosApp : Application() {
    companion object {
        lateinit var app: PosApp
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // The last argument turns the crash reporter's debug mode off.
        CrashReport.initCrashReport(this, getString(R.string.bugly_app_id), false)
    }
}
