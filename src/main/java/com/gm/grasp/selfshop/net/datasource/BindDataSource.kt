/*
 * Sends the store code, POS code and password to the bind endpoint and delivers the resulting
 * BindData through HttpClient.request, with one shared instance.
 */
package com.gm.grasp.selfshop.net.datasource

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.model.BindData
import com.gm.grasp.selfshop.net.HttpClient
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.net.param.ParamMap

class BindDataSource private constructor() {

    fun bind(owner: LifecycleOwner, storeCode: String, posCode: String, password: String, observer: HttpObserver<BindData>) {
        // These keys form the request body, and the server reads them by name.
        val params = ParamMap.create().putParam("storeCode", storeCode).putParam("posCode", posCode).putParam("password", password)
        HttpClient.request(owner, HttpClient.api.bind(params), BindData::class.java, observer)
    }

    companion object {
        private val instance = BindDataSource()
        @JvmStatic
        fun getInstance() = instance
    }
}
