/*
 * Declares the login screen's calls: the presenter checks the server clock and authenticates, and
 * the view verifies the password, dismisses the loading state or opens the main page.
 */
package com.gm.grasp.selfshop.ui.login

import com.gm.grasp.selfshop.base.BaseView

interface LoginContract {
    interface View : BaseView<Presenter> {
        fun verifyPassword()
        fun setUpdateFlag(updateFlag: Boolean)
        fun dismissLoginLoading()
        fun skipToMainPage()
    }

    interface Presenter {
        fun judgeServerDateTime()
        fun authenticate(userName: String, password: String)
    }
}
