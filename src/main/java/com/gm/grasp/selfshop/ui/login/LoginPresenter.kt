/*
 * Drives the login screen's two server calls and turns their results into view calls. The clock
 * check must pass before the password is verified, and authentication opens the main page. Both
 * calls share one failure path, which toasts the message and hides the loading state. The context
 * is cast to a lifecycle owner on each call.
 */
package com.gm.grasp.selfshop.ui.login

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.net.datasource.LoginDataSource
import com.gm.grasp.selfshop.net.entity.AuthResult
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.utils.showShortToast
import kotlin.math.abs

/** The context is the login activity, which is also the lifecycle owner of the calls. */
class LoginPresenter(private val view: LoginContract.View, private val context: Context) : LoginContract.Presenter {
    private val owner get() = context as LifecycleOwner

    override fun judgeServerDateTime() {
        LoginDataSource.getInstance().getServerTime(owner, object : HttpObserver<Long>() {
            override fun onResult(result: Long) {
                // Rejects a local clock more than 300,000 ms (5 minutes) off the server time in
                // either direction; a clock 6 minutes behind gives 360,000 and fails. The result
                // is compared as epoch milliseconds.
                if (abs(System.currentTimeMillis() - result) > 5 * 60 * 1000L) {
                    showShortToast(context, context.getString(R.string.login_time_differs))
                    view.dismissLoginLoading()
                } else {
                    view.verifyPassword()
                }
            }

            override fun onError(errorCode: Int, message: String) = fail(message)
        })
    }

    override fun authenticate(userName: String, password: String) {
        LoginDataSource.getInstance().authenticate(owner, userName, password, object : HttpObserver<AuthResult>() {
            override fun onResult(result: AuthResult) {
                // The update flag is set before the page switch, so the view already holds it when
                // navigation starts.
                view.setUpdateFlag(result.needUpdate)
                view.skipToMainPage()
            }

            override fun onError(errorCode: Int, message: String) = fail(message)
        })
    }

    private fun fail(message: String) {
        showShortToast(context, message)
        view.dismissLoginLoading()
    }
}
