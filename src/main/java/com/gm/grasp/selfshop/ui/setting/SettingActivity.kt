/*
 * Hosts the print settings. On first creation it puts a PrintSettingFragment into
 * settingContainer; on recreation the fragment manager restores the one already there, so it is
 * not added twice.
 */
package com.gm.grasp.selfshop.ui.setting

import android.os.Bundle
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.base.BaseActivity

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settingContainer, PrintSettingFragment()).commit()
        }
    }
}
