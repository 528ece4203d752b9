/*
 * Lets the operator bind this device to a store, or skips straight on when a binding is already
 * saved. The bind request goes through BindDataSource. On success the returned BindData is stored
 * through DataManager, and the app moves to the basic-data download screen and finishes this one.
 * A failed request leaves the form on screen with the server's message as a toast, so the operator
 * can correct the fields and try again.
 */
package com.gm.grasp.pos.shop.page.bind

import android.content.Intent
import android.os.Bundle
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.base.BaseActivity
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.model.BindData
import com.gm.grasp.selfshop.net.datasource.BindDataSource
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.ui.downloadbasicdata.DownloadBasicDataActivity
import com.gm.grasp.selfshop.utils.showShortToast
import kotlinx.android.synthetic.main.activity_bind.*

/** Launcher: binds this POS to a store once, then goes on to the basic-data download. */
class BindActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before setContentView, so a bound device never inflates the form.
        if (DataManager.getBindData() != null) {
            toDownload()
            return
        }
        setContentView(R.layout.activity_bind)
        btnBind.setOnClickListener {
            showLoading()
            // Store and POS codes are trimmed, but the password is sent exactly as typed.
            BindDataSource.getInstance().bind(lifecycleOwner, etStoreCode.text.toString().trim(),
                etPosCode.text.toString().trim(), etBindPassword.text.toString(), object : HttpObserver<BindData>() {
                    override fun onResult(result: BindData) {
                        dismissLoading()
                        // Saved before leaving, so the next launch takes the early return above.
                        DataManager.saveBindData(result)
                        toDownload()
                    }

                    override fun onError(errorCode: Int, message: String) {
                        dismissLoading()
                        showShortToast(this@BindActivity, message)
                    }
                })
        }
    }

    private fun toDownload() {
        startActivity(Intent(this, DownloadBasicDataActivity::class.java))
        // Finishing removes this screen, so back does not return to the form.
        finish()
    }
}
