/*
 * Screen that shows basic-data download progress and acts on the outcome its presenter reports. On
 * create it asks ActivityControl to close all tracked activities, subscribes to EventBus, then
 * calls presenter.tryConnect. Progress messages arrive on the main thread and add to the bar. The
 * presenter's callbacks then lead to one of four outcomes: move to login, show a failure toast,
 * wipe local binding data and open BindActivity, or finish. The EventBus subscription lasts from
 * onCreate to onDestroy.
 */
package com.gm.grasp.selfshop.ui.downloadbasicdata

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.gm.grasp.pos.shop.page.bind.BindActivity
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.base.BaseActivity
import com.gm.grasp.selfshop.db.DbConnManager
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.message.UpdateProgressBarMessage
import com.gm.grasp.selfshop.ui.login.LoginActivity
import com.gm.grasp.selfshop.utils.ActivityControl
import com.gm.grasp.selfshop.utils.showLongToast
import com.gm.grasp.selfshop.utils.showShortToast

import kotlinx.android.synthetic.main.activity_download_basic_data.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadBasicDataActivity : BaseActivity(),DownloadBasicDataContract.View{
    override var presenter: DownloadBasicDataContract.Presenter = DownloadBasicDataPresenter(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_basic_data)
        ActivityControl.getInstance().closeAll()
        // Registered before tryConnect so that progress messages posted once the download starts
        // reach this screen.
        EventBus.getDefault().register(this)
        presenter.tryConnect()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateProgressBar(message: UpdateProgressBarMessage){
        // Adds rather than sets, so the bar shows the running sum of increments; e.g. messages of
        // 30 and 45 leave it at 75.
        downloadProgressBar.progress += message.progress
        tvDownloadContent.text = message.currentDownload.toString()
        Log.d("DownloadBasicData","progress: ${downloadProgressBar.progress}    message: ${message.currentDownload}")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun skipToLoginPage() {
        // Forced to 100 whatever the increments summed to, just before leaving for login.
        downloadProgressBar.progress = 100
        Intent(this, LoginActivity::class.java).run {
            this.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(this)
            finish()
        }
    }

    override fun onDownloadDataFailed(msg:String){
        showShortToast(this,msg)
    }

    override fun doFinished() {
        Log.i("Rebuild", "服务器已经重建，需要重新绑定")
        showLongToast(PosApp.app,resources.getString(R.string.toast3))
        // Clears the database, bind data, double-screen and print settings before opening
        // BindActivity, so binding starts from nothing.
        DbConnManager.deleteDatabase(PosApp.app)
        DataManager.clearBindData()
        DataManager.clearDoubleScreenSetting()
        DataManager.clearPrintConfig()
        Intent(this, BindActivity::class.java)
            .apply {
                // Zero drops any flags, and unlike skipToLoginPage this screen is not finished
                // here.
                flags = 0
                startActivity(this)
            }
    }

    override fun exitApp() {
        this.finish()
    }
}
