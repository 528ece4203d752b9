/*
 * Declares the calls between the basic-data download screen and its presenter: the presenter
 * starts with tryConnect, and the view reacts to each outcome.
 */
package com.gm.grasp.selfshop.ui.downloadbasicdata

import com.gm.grasp.selfshop.base.BaseView

interface DownloadBasicDataContract {
    interface View : BaseView<Presenter> {
        fun skipToLoginPage()
        fun onDownloadDataFailed(msg: String)
        fun doFinished()
        fun exitApp()
    }

    interface Presenter {
        fun tryConnect()
    }
}
