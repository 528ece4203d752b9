/*
 * Wraps the login calls of HttpClient.api behind one shared instance, passing each call, its
 * response type and the caller's observer to HttpClient.request.
 */
package com.gm.grasp.selfshop.net.datasource

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.net.HttpClient
import com.gm.grasp.selfshop.net.entity.AuthResult
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.net.param.ParamMap

class LoginDataSource private constructor() {

    /** Server time in epoch milliseconds. */
    fun getServerTime(owner: LifecycleOwner, observer: HttpObserver<Long>) {
        // The boxed Long class lets the parsed time fill the generic HttpObserver<Long>.
        HttpClient.request(owner, HttpClient.api.serverTime(), Long::class.javaObjectType, observer)
    }

    fun authenticate(owner: LifecycleOwner, userName: String, password: String, observer: HttpObserver<AuthResult>) {
        // The server receives the credentials under the keys "userName" and "password".
        val params = ParamMap.create().putParam("userName", userName).putParam("password", password)
        HttpClient.request(owner, HttpClient.api.authenticate(params), AuthResult::class.java, observer)
    }

    companion object {
        private val instance = LoginDataSource()
        @JvmStatic
        fun getInstance() = instance
    }
}
