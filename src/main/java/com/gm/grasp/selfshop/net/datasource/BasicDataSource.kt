/*
 * Checks server reachability and fetches basic-data lists and the receipt template for the saved
 * binding. Each call goes through HttpClient.request with a concrete result type for Gson.
 */
package com.gm.grasp.selfshop.net.datasource

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.model.ReceiptTemplateConfigData
import com.gm.grasp.selfshop.net.HttpClient
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.google.gson.reflect.TypeToken

class BasicDataSource private constructor() {

    /**
     * Read on each call; 0 is sent when no binding is saved.
     */
    private val bindId get() = DataManager.getBindData()?.id ?: 0L

    fun tryConnect(owner: LifecycleOwner, observer: HttpObserver<Boolean>) {
        // The object Boolean class lets Gson produce a boxed value for the generic result.
        HttpClient.request(owner, HttpClient.api.ping(), Boolean::class.javaObjectType, observer)
    }

    /** Basic-data list [name] of this bind (e.g. "users"), read into entities of [cls]. */
    fun <T> getList(owner: LifecycleOwner, name: String, cls: Class<T>, observer: HttpObserver<List<T>>) {
        // Generic types are erased, so the List-of-cls type is built at runtime for Gson.
        HttpClient.request(owner, HttpClient.api.basicList(name, bindId), TypeToken.getParameterized(List::class.java, cls).type, observer)
    }

    fun getReceiptTemplateConfig(owner: LifecycleOwner, observer: HttpObserver<ReceiptTemplateConfigData>) {
        HttpClient.request(owner, HttpClient.api.receiptTemplate(bindId), ReceiptTemplateConfigData::class.java, observer)
    }

    companion object {
        /**
         * Created eagerly as one shared instance.
         */
        private val instance = BasicDataSource()
        @JvmStatic
        fun getInstance() = instance
    }
}
